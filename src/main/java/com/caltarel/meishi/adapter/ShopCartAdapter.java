/*
 * Shows shopping-cart items as list rows, each with an image, optional status icon, title,
 * options, a price panel and a quantity stepper. Rows for items whose error_status is 4 get a
 * working stepper that keeps the quantity between 1 and max_buy_num; every other item is greyed
 * under a mask with both buttons disabled. Click listeners are attached once per inflated row and
 * act on whichever item the row's holder currently points to. They change that item's num in
 * place, redraw only the stepper, and log statistics events. setItems replaces the list and
 * refreshes the view.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.netresponse.ShopCartListResult;
import com.caltarel.meishi.netresponse.ShopCartListResult.ShopCartItem;
import com.caltarel.meishi.ui.ShopCartActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCartAdapter extends BaseAdapter {

	private ShopCartActivity activity;
	/**
	 * Borrowed from the activity and used for both the product image and the status icon.
	 */
	private ImageLoaderHelper imageLoader;
	
	/**
	 * The constructor and setItems copy references into this private list, so a caller's later
	 * list changes appear only after setItems. The item objects are shared, though, so num changes
	 * made by the stepper are visible to the caller.
	 */
	private List<ShopCartItem> items = new ArrayList<ShopCartListResult.ShopCartItem>();
	/**
	 * Set once in the constructor from 4 dp through DensityUtils and applied to every inflated
	 * image view.
	 */
	private int cornerRadius = 0;
	/**
	 * statPage names the Umeng page. statEvent is the Tongji event, whose label is statPrefix
	 * followed by the action name, such as "check_item_plus".
	 */
	private String statPage;
	private String statEvent;
	private String statPrefix;
	
	public ShopCartAdapter(ShopCartActivity activity, List<ShopCartItem> items, String statPage, String statEvent, String statPrefix) {
		this.activity = activity;
		this.cornerRadius = DensityUtils.dip2px(activity, 4f);
		this.imageLoader = activity.imageLoader;
		
		// A null list leaves the adapter empty, so getCount returns 0.
		if (items != null) {
			this.items.addAll(items);
		}
		
		
		this.statPage = statPage;
		this.statEvent = statEvent;
		this.statPrefix = statPrefix;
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
	public View getView(int position, View v, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up and listeners bound only when a row is first inflated. Recycled rows
		// reuse the holder stored in the view's tag.
		if (v == null) {
			v = View.inflate(activity, R.layout.shopcart_check_item, null);

			holder = new ViewHolder();
			v.setTag(holder);

			holder.image = (RoundedCornerRecyclingImageView) v.findViewById(R.id.iv_good);
			holder.image.setDrawableRadius(cornerRadius);
			
			holder.statusIcon = (ImageView) v.findViewById(R.id.iv_status);
			holder.mask = v.findViewById(R.id.view_mask);
			// Alpha 140 out of 255 makes the mask partly see-through over the row.
			holder.mask.getBackground().setAlpha(140);
			
			holder.statusIcon.setVisibility(View.GONE);
			holder.mask.setVisibility(View.GONE);
			
			holder.title = (TextView) v.findViewById(R.id.tv_good_name);
			holder.options = (TextView) v.findViewById(R.id.tv_select_color);
			
			holder.pricePanel1 = v.findViewById(R.id.ll_price_style1);
			holder.price1 = (TextView) v.findViewById(R.id.tv_price1);
			holder.maxBuyNum = (TextView) v.findViewById(R.id.tv_max_num);
			
			holder.pricePanel2 = v.findViewById(R.id.ll_price_style2);
			holder.price2 = (TextView) v.findViewById(R.id.tv_price2);
			holder.marketPrice = (TextView) v.findViewById(R.id.tv_market_price);
			holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			holder.minusButton = (Button) v.findViewById(R.id.btn_minus);
			holder.plusButton = (Button) v.findViewById(R.id.btn_plus);
			holder.buyNum = (TextView) v.findViewById(R.id.tv_buy_num);
			
			bindListeners(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		
		final ShopCartItem item = items.get(position);
		// This must be set on every bind because the listeners from bindListeners read holder.item
		// at click time. Without it, a recycled row would change the quantity of the item it
		// showed before.
		holder.item = item;
		
		imageLoader.displayImage(item.image, holder.image);
		
		// The icon is hidden when the URL is null or empty, so a recycled row does not keep an
		// earlier item's icon.
		if (!TextUtils.isEmpty(item.status_icon)) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.status_icon, holder.statusIcon);
		}else {
			holder.statusIcon.setVisibility(View.GONE);
		}
		
		holder.title.setText(CommonUtils.nullToEmpty(item.title));
		holder.options.setText(CommonUtils.nullToEmpty(item.options));
		
		// Only status 4 counts as purchasable; any other value goes to the greyed branch.
		if (item.error_status == 4) { // 可购买
			holder.pricePanel1.setVisibility(View.VISIBLE);
			holder.pricePanel2.setVisibility(View.GONE);
			
			holder.price1.setText(formatPrice(item.price));
			holder.maxBuyNum.setText("仅剩" + item.max_buy_num + "件");
			
			holder.minusButton.setEnabled(true);
			holder.plusButton.setEnabled(true);
			
			// For example, num 5 and max 5 disable plus and turn the count red, and the minus
			// button gets the red drawable. With num 1 and max 5, plus stays enabled and minus is
			// disabled.
			if (holder.item.num >= holder.item.max_buy_num) {
				holder.plusButton.setEnabled(false);
				holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add_none);
				holder.buyNum.setTextColor(Color.parseColor("#ff4c39"));
			} else {
				holder.plusButton.setEnabled(true);
				holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add);
				holder.buyNum.setTextColor(Color.parseColor("#333333"));
			}
			
			if (holder.item.num <= 1) {
				holder.minusButton.setEnabled(false);
				holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
			} else {
				holder.minusButton.setEnabled(true);
				if (holder.item.num >= holder.item.max_buy_num) {
					holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_red);
				}else {					
					holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce);
				}
			}
			
			// These resets matter because a recycled row may come from an unavailable item that
			// showed the mask and grey title.
			holder.mask.setVisibility(View.GONE);
			holder.title.setTextColor(Color.parseColor("#333333"));
			holder.buyNum.setTextColor(Color.parseColor("#333333"));
		} else { // 不可购买
			// Unavailable items show the sale price next to the struck-through market price, and
			// both stepper buttons are disabled with their "none" drawables.
			holder.mask.setVisibility(View.VISIBLE);
			holder.title.setTextColor(Color.parseColor("#999999"));
			
			holder.pricePanel1.setVisibility(View.GONE);
			holder.pricePanel2.setVisibility(View.VISIBLE);
			
			holder.price2.setText(formatPrice(item.price));
			holder.marketPrice.setText(formatPrice(item.market_price));
			
			holder.minusButton.setEnabled(false);
			holder.plusButton.setEnabled(false);
			
			holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add_none);
			holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
			
			holder.buyNum.setTextColor(Color.parseColor("#999999"));
		}
		
		
		// The count is written in both branches from the item's current num.
		holder.buyNum.setText(String.valueOf(item.num));
		
		return v;
	}
	
	/**
	 * Uses two fixed decimals with a yuan sign, so 12.5 becomes "￥12.50" and 0 becomes "￥0.00".
	 */
	private String formatPrice(double price) {
		return "￥" + new DecimalFormat("#0.00").format(price);
    }

	/**
	 * The handlers repeat the stepper rules from getView so a click updates the row at once
	 * without calling notifyDataSetChanged.
	 */
	private void bindListeners(final ViewHolder holder) {
		
		holder.plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks at or above the limit do nothing and log nothing. For example, num 4 with
				// max 5 becomes 5, which disables plus and turns minus red.
				if (holder.item.num < holder.item.max_buy_num) {
					StatisticsHelper.logUmengEvent(activity, statPage, "check_item_plus");
					StatisticsHelper.logTongjiEvent(activity, statEvent, statPrefix + "check_item_plus");

					holder.item.num ++;
					
					if (holder.item.num >= holder.item.max_buy_num) {
						holder.plusButton.setEnabled(false);
						holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add_none);
						holder.buyNum.setTextColor(Color.parseColor("#ff4c39"));
					} else {
						holder.plusButton.setEnabled(true);
						holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add);
						holder.buyNum.setTextColor(Color.parseColor("#333333"));
					}
					
					
					if (holder.item.num <= 1) {
						holder.minusButton.setEnabled(false);
						holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
					} else {
						holder.minusButton.setEnabled(true);
						if (holder.item.num >= holder.item.max_buy_num) {
							holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_red);
						}else {					
							holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce);
						}
					}
					
					holder.buyNum.setText(String.valueOf(holder.item.num));
					
				}
				
			}
		});
		
		holder.minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This guard keeps the quantity at 1 or more. For example, num 2 becomes 1, which
				// disables minus and re-enables plus when max_buy_num is above 1.
				if (holder.item.num > 1) {
					StatisticsHelper.logUmengEvent(activity, statPage, "check_item_mimus");
					StatisticsHelper.logTongjiEvent(activity, statEvent, statPrefix + "check_item_mimus");

					holder.item.num --;
					
					// A quantity that was above max_buy_num can still be at or over the limit
					// after one decrement. For example, num 7 with max 5 becomes 6, so plus stays
					// disabled.
					if (holder.item.num >= holder.item.max_buy_num) {
						holder.plusButton.setEnabled(false);
						holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add_none);
						holder.buyNum.setTextColor(Color.parseColor("#ff4c39"));
					} else {
						holder.plusButton.setEnabled(true);
						holder.plusButton.setBackgroundResource(R.drawable.shopcart_num_add);
						holder.buyNum.setTextColor(Color.parseColor("#333333"));
					}
					
					
					if (holder.item.num <= 1) {
						holder.minusButton.setEnabled(false);
						holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
					} else {
						holder.minusButton.setEnabled(true);
						if (holder.item.num >= holder.item.max_buy_num) {
							holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_red);
						}else {					
							holder.minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce);
						}
					}
					
					holder.buyNum.setText(String.valueOf(holder.item.num));
					
				}
				
			}
		});
	}

	/**
	 * Replaces all rows; passing null empties the list. notifyDataSetChanged makes the list
	 * rebind, and visible rows pick up their new items through getView.
	 */
	public void setItems(ArrayList<ShopCartItem> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Caches one row's views along with the item that row currently shows, so the shared listeners
	 * can find it.
	 */
	static class ViewHolder {
		ShopCartItem item;
		
		RoundedCornerRecyclingImageView image;
		ImageView statusIcon;
		View mask;
		TextView title;
		TextView options;
		
		View pricePanel1;
		TextView price1;
		TextView maxBuyNum;
		
		View pricePanel2;
		TextView price2;
		TextView marketPrice;
		
		Button minusButton;
		Button plusButton;
		TextView buyNum;
	}
	
	
}
