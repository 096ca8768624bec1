/*
 * Shows the items of a shopping-cart order on the checkout screen, one row per item: image, title,
 * options, unit price, quantity, freight, subtotal and the buyer's remark. Rows are recycled
 * through an OrderItemHolder kept in the view's tag. Tapping a row's remark logs a statistics
 * event and passes that row's current item to the activity's editOrderRemark, which does the
 * editing.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult.OrderItem;
import com.caltarel.meishi.ui.CompleteShopCartOrderActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CompleteOrderAdapter extends BaseAdapter {
	/**
	 * Own list filled from the constructor argument, so later add or remove calls on the caller's
	 * list do not reach the adapter; the item objects themselves are shared.
	 */
	private List<OrderItem> items = new ArrayList();
	private CompleteShopCartOrderActivity activity;
	private ImageLoaderHelper imageLoader;

	private int radius = 0;

	private String statPageId;

	public CompleteOrderAdapter(CompleteShopCartOrderActivity activity,
			String statPageId, List<OrderItem> items) {
		this.activity = activity;
		this.imageLoader = activity.imageLoader;
		this.statPageId = statPageId;
		// Corner radius is converted from 4dp to pixels once here and reused for every inflated
		// row.
		this.radius = DensityUtils.dip2px(activity, 4.0F);
		if (items != null)
			this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderItemHolder holder = null;
		// A new row is inflated and its views looked up only when ListView has no view to recycle;
		// otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.shopcart_pay_item,
					null);

			holder = new OrderItemHolder();
			holder.image = (RoundedCornerRecyclingImageView) convertView
					.findViewById(R.id.iv_good);
			holder.image.setDrawableRadius(radius);
			holder.image.setBorderColor(Color.parseColor("#3d4245"));
			holder.image.setBorderWidth(1);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.style = (TextView) convertView.findViewById(R.id.tv_style);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_good_price);
			holder.buyCount = (TextView) convertView
					.findViewById(R.id.tv_buy_count);
			holder.expressInfo = (TextView) convertView
					.findViewById(R.id.tv_express_info);
			holder.remark = (TextView) convertView.findViewById(R.id.et_remark);

			holder.subAmount = (TextView) convertView
					.findViewById(R.id.tv_sub_amount);
			holder.subBuyCount = (TextView) convertView
					.findViewById(R.id.tv_sub_buy_num);
			RemarkClickListener remarkListener = new RemarkClickListener(holder);
			holder.remark.setOnClickListener(remarkListener);

			convertView.setTag(holder);
		} else {
			holder = (OrderItemHolder) convertView.getTag();
		}
		OrderItem item = items.get(position);
		// Must be set on every bind, even for recycled rows, or a remark tap would open the item
		// previously shown in this view.
		holder.orderItem = item;
		imageLoader.loadImage(item.image, holder.image);
		holder.title.setText(CommonUtils.nullToEmpty(item.title));
		holder.style.setText(CommonUtils.nullToEmpty(item.options));
		holder.price.setText(formatPrice(item.price));
		holder.buyCount.setText("x" + item.num);
		// Freight is shown as text after the currency sign, so a null freight shows the sign
		// alone.
		holder.expressInfo.setText("￥" + CommonUtils.nullToEmpty(item.freight));

		// Footer line repeats the quantity inside a fixed label.
		holder.subBuyCount.setText("共" + item.num + "件商品");
		holder.subAmount.setText(formatPrice(item.sub_total));

		holder.remark.setText(CommonUtils.nullToEmpty(item.mark));
		return convertView;
	}

	static class OrderItemHolder {
		OrderItem orderItem;
		RoundedCornerRecyclingImageView image;
		TextView title;
		TextView style;
		TextView price;
		TextView buyCount;
		TextView expressInfo;
		TextView remark;

		TextView subAmount;

		TextView subBuyCount;
	}

	/**
	 * Two decimals with at least one integer digit, after the currency sign: 3.456 gives "￥3.46",
	 * 0.5 gives "￥0.50".
	 */
	private String formatPrice(double priceValue) {
		String strPrice = new DecimalFormat("#0.00").format(priceValue);
		return '￥' + strPrice;
	}

	class RemarkClickListener implements View.OnClickListener {
		OrderItemHolder holder;

		public RemarkClickListener(OrderItemHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			StatisticsHelper.logEvent(activity, statPageId, "edit_remak");
			activity.editOrderRemark(holder.orderItem);
		}
	}
}
