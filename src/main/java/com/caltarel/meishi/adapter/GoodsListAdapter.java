/*
 * Lays goods out two per row in a list, with an optional full-width banner image as the first row.
 * getCount and getView turn a row position into the index of its left item, fill the left cell
 * and, when one exists, the right cell. On the last row of an odd-sized list the right cell is
 * hidden. Each cell shows a priced layout or a title-and-description layout depending on the
 * item's type, and a click logs an event and goes to the OnGoodsClickListener. Views are recycled
 * through one holder class per view type.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.mode.ImgInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {

	/**
	 * The adapter's own list: the constructor copies the caller's items into it and appendGoods
	 * adds to it.
	 */
	ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();

	BaseActivity activity;
	ImageLoaderHelper imageLoader;

	int imageWidth;
	OnGoodsClickListener clickListener;
	boolean hasBanner;
	ImgInfo banner;
	String pageName;
	String source;
	
	public interface OnGoodsClickListener {
		void onGoodsClick(GoodsItem item);
	}

	public GoodsListAdapter(BaseActivity activity, ArrayList<GoodsItem> goods, ImageLoaderHelper imageLoader, boolean hasBanner,ImgInfo banner,
			String pageName, String source, OnGoodsClickListener clickListener) {
		this.activity = activity;
		// Each cell image is a square half the screen width after a 4dp gap; if 4dp is 12px on a
		// 1080px screen, the side is (1080 - 12) / 2 = 534px.
		imageWidth = (activity.displayWidth - DensityUtils.dpToPx(activity, 4.0F)) / 2;
		this.goods.clear();
		this.goods.addAll(goods);
		this.imageLoader = imageLoader;
		this.hasBanner = hasBanner;
		this.banner = banner;
		this.pageName = pageName;
		this.source = source;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// Rows are half the item count rounded up, plus one for the banner: 5 goods give 3 rows,
		// or 4 with a banner, and 0 goods with a banner still give the banner row.
		return hasBanner ? goods.size() / 2 + goods.size() % 2 + 1 : goods.size() / 2 + goods.size() % 2;
	}

	@Override
	public Object getItem(int position) {
		// A row holds two items, so no single item is returned here; items reach callers through
		// the click listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 is the banner row and type 0 a goods row, so a recycled view is always handed
		// back with the holder class it was built with.
		return position == 0 && hasBanner ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		GoodsRowHolder holder = null;
		BannerHolder banHolder = null;
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				banHolder = new BannerHolder();
				view = new ImageView(activity);
				banHolder.bannerImage = (ImageView) view;
				// The height keeps the banner's aspect ratio at its display width; for example, a
				// 720x240 banner shown 1080 wide gets 1080 * 240 / 720 = 360.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(banner.displayWidth, (int) (banner.displayWidth * banner.height * 1.0 / banner.width));
				banHolder.bannerImage.setLayoutParams(layoutParams);
				banHolder.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(banHolder);
			} else {
				view = convertView;
				banHolder = (BannerHolder) view.getTag();
			}
		}else {
			if (convertView == null) {
				view = View.inflate(activity, R.layout.item_goods, null);
				holder = new GoodsRowHolder();
				holder.rowLeft = (LinearLayout) view.findViewById(R.id.ll_goods_l);
				holder.rowRight = (LinearLayout) view.findViewById(R.id.ll_goods_r);
				holder.commonLeft = (LinearLayout) view.findViewById(R.id.ll_common_l);
				holder.commonRight = (LinearLayout) view.findViewById(R.id.ll_common_r);
				holder.zhuangchanLeft = (LinearLayout) view.findViewById(R.id.ll_zhuangchan_l);
				holder.zhuangchanRight = (LinearLayout) view.findViewById(R.id.ll_zhuangchan_r);
				holder.iconLeft = (ImageView) view.findViewById(R.id.iv_icon_l);
				// Both cell images are squared to imageWidth once, when the row view is first
				// inflated.
				holder.iconLeft.getLayoutParams().width = imageWidth;
				holder.iconLeft.getLayoutParams().height = imageWidth;
				holder.iconRight = (ImageView) view.findViewById(R.id.iv_icon_r);
				holder.iconRight.getLayoutParams().width = imageWidth;
				holder.iconRight.getLayoutParams().height = imageWidth;
				holder.zhuangchanIconLeft = (ImageView) view.findViewById(R.id.iv_zhuangchan_l);
				holder.zhuangchanIconRight = (ImageView) view.findViewById(R.id.iv_zhuangchan_r);
				holder.nameLeft = (TextView) view.findViewById(R.id.tv_name_l);
				holder.nameRight = (TextView) view.findViewById(R.id.tv_name_r);
				holder.priceLeft = (TextView) view.findViewById(R.id.tv_price_l);
				holder.priceRight = (TextView) view.findViewById(R.id.tv_price_r);
				holder.marketPriceLeft = (TextView) view.findViewById(R.id.tv_m_price_l);
				holder.marketPriceRight = (TextView) view.findViewById(R.id.tv_m_price_r);
				holder.titleLeft = (TextView) view.findViewById(R.id.tv_title_l);
				holder.titleRight = (TextView) view.findViewById(R.id.tv_title_r);
				holder.descLeft = (TextView) view.findViewById(R.id.tv_desc_l);
				holder.descRight = (TextView) view.findViewById(R.id.tv_desc_r);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GoodsRowHolder) view.getTag();
			}
		}
		
		// The left item index is twice the goods-row number. Without a banner, row 3 maps to index
		// 6; with a banner, row 3 is goods row 2 and maps to index 4. The banner row's index is
		// never used.
		int index;
		//如果有banner，减掉1。
		if (position == 0) {
			if(!hasBanner){
				index = position * 2;
			}else {
				index = 0;
			}
		}else {
			if(hasBanner){
				index = (position-1) * 2;
			}else {
				index = position * 2;
			}
		}
		if (position == 0 && hasBanner) {
			imageLoader.loadImage(banner.img, banHolder.bannerImage);
		}else {
			final GoodsItem item = goods.get(index);
			if (item != null) {
				// The item's place in goods is written back into the model object.
				item.index=index;
				holder.rowLeft.setBackgroundColor(Color.WHITE);
				imageLoader.loadImage(item.image, holder.iconLeft);
				// Type null or "0" shows the priced layout; "1" shows the title, the description
				// and the extra icon.
				if (item.type == null || "0".equals(item.type)) {
					holder.commonLeft.setVisibility(View.VISIBLE);
					holder.zhuangchanLeft.setVisibility(View.GONE);
					holder.zhuangchanIconLeft.setVisibility(View.GONE);
					holder.nameLeft.setText(item.title);
					holder.priceLeft.setText("￥" + item.price);
					holder.marketPriceLeft.setText("￥" + item.market_price);
					holder.marketPriceLeft.getPaint().setAntiAlias(true);
					// These flags strike the market price through while keeping anti-aliasing.
					holder.marketPriceLeft.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				} else if ("1".equals(item.type)) {
					holder.commonLeft.setVisibility(View.GONE);
					holder.zhuangchanLeft.setVisibility(View.VISIBLE);
					holder.zhuangchanIconLeft.setVisibility(View.VISIBLE);
					holder.titleLeft.setText(item.title);
					holder.descLeft.setText(item.desc);
				}
				// Each bind creates a listener that captures this row's item. The event name is
				// item_click, then the row position (banner included), then _0 for left or _1 for
				// right.
				holder.rowLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(activity, pageName, "item_click" + position + "_0");
						if (clickListener != null) {
							clickListener.onGoodsClick(item);
						}
					}
				});
			}

			// A right item exists only when index + 1 is in range; with 5 goods the third row has
			// index 4 and no partner.
			if (goods.size() > index + 1) {
				final GoodsItem right = goods.get(index + 1);
				if (right != null) {
					index++;
					right.index = index;
					holder.rowRight.setBackgroundColor(Color.WHITE);
					// Visibility and clickability are set again because a recycled row may have
					// been an odd last row.
					holder.rowRight.setVisibility(View.VISIBLE);
					holder.rowRight.setClickable(true);
					imageLoader.loadImage(right.image, holder.iconRight);
					if (right.type == null || "0".equals(right.type)) {
						holder.commonRight.setVisibility(View.VISIBLE);
						holder.zhuangchanRight.setVisibility(View.GONE);
						holder.zhuangchanIconRight.setVisibility(View.GONE);
						holder.nameRight.setText(right.title);
						holder.priceRight.setText("￥" + right.price);
						holder.marketPriceRight.setText("￥" + right.market_price);
						holder.marketPriceRight.getPaint().setAntiAlias(true);
						holder.marketPriceRight.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					} else if ("1".equals(right.type)) {
						holder.commonRight.setVisibility(View.GONE);
						holder.zhuangchanRight.setVisibility(View.VISIBLE);
						holder.zhuangchanIconRight.setVisibility(View.VISIBLE);
						holder.titleRight.setText(right.title);
						holder.descRight.setText(right.desc);
					}
					holder.rowRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(activity, pageName, "item_click" + position + "_1");
							if (clickListener != null) {
								clickListener.onGoodsClick(right);
							}
						}
					});
				}
			} else {
				// INVISIBLE keeps the empty cell's space in the row layout, and turning off
				// clickability stops a stale listener from firing.
				holder.rowRight.setVisibility(View.INVISIBLE);
				holder.rowRight.setClickable(false);
			}
		}
		return view;
	}

	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged for the new rows to
	 * appear.
	 */
	public void appendGoods(ArrayList<GoodsItem> goods) {
		this.goods.addAll(goods);
	}

	/**
	 * Holds both cells of a goods row; each side has a priced layout and a title-and-description
	 * layout, and the item type picks which one shows.
	 */
	class GoodsRowHolder {
		LinearLayout rowLeft;
		LinearLayout rowRight;
		LinearLayout commonLeft;
		LinearLayout commonRight;
		LinearLayout zhuangchanLeft;
		LinearLayout zhuangchanRight;
		ImageView iconLeft;
		ImageView iconRight;
		ImageView zhuangchanIconLeft;
		ImageView zhuangchanIconRight;
		TextView nameLeft;
		TextView nameRight;
		TextView priceLeft;
		TextView priceRight;
		TextView marketPriceLeft;
		TextView marketPriceRight;
		TextView titleLeft;
		TextView titleRight;
		TextView descLeft;
		TextView descRight;
	}
	
	class BannerHolder{
		ImageView bannerImage;
	}

}
