/*
 * Pages through shop banners, reporting Integer.MAX_VALUE pages for two or more shops so swiping
 * wraps, while each position maps to a shop by modulo. Every page is inflated anew, sized, loaded
 * through the activity's image loader and given a click listener, and destroyItem removes it
 * again. The SelectionState methods expose the loop flag and the real shop count.
 */
package com.caltarel.meishi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.ShopInfo;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.List;

public class ShopBannerAdapter extends PagerAdapter implements SelectionState{

	List<ShopInfo> shops;

	BaseActivity activity;
	boolean loopEnabled;

	private int itemHeight;
	
	String source;
	public ShopBannerAdapter(
			BaseActivity activity,List<ShopInfo> shops,boolean loopEnable ,String source){
		this.activity = activity;
		this.shops = shops;
		this.loopEnabled = loopEnable;
		
		// Banner height keeps a 640:148 ratio to display width, e.g. 1080 px gives 249 after
		// integer division.
		itemHeight = activity.displayWidth*148/640;
		
		this.source = source;
	}
	@Override
	public int getCount() {
		int defaultCount = shops.size() == 0 ? 0 : (shops.size() == 1 ? 1 : Integer.MAX_VALUE);
		
		return defaultCount;
	}



	@Override
	public boolean isSelected() {
	
		return loopEnabled;
	}
	@Override
	public int getSelectionCount() {
	
		return shops.size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		final ShopInfo info = shops.get(position % shops.size());
		View v = View.inflate(activity, R.layout.item_pager_adv_, null);
		ImageView image = (ImageView) v.findViewById(R.id.img);
		image.getLayoutParams().height = itemHeight;
		activity.imageLoader.loadImage(info.photo, image);
				// The tracking label uses the wrapped index, e.g. position 5 with 3 shops ends in
				// 2.
				v.setOnClickListener(new ClickInfoListener(activity,source,info.jump,"CookDetail","cook_center_ads_item_click_"+ position % shops.size() ,info.click_trackingURL));
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
