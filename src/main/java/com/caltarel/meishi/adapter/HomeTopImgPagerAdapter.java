/*
 * Drives an endlessly swipeable banner of top images. With two or more images the pager count is
 * Integer.MAX_VALUE and each position maps to image position % size, so swiping never reaches an
 * end. Only four inflated page views exist, reused by position % 4. Each page loads its image
 * through the activity's image loader and opens its jump target through ClickInfoListener, while
 * isSelected and getSelectionCount report whether looping is on and the real image count.
 */
package com.caltarel.meishi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.HomeTopImgInfo;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeTopImgPagerAdapter extends PagerAdapter implements SelectionState {
	
	BaseActivity activity;
	public ArrayList<HomeTopImgInfo> imgInfos = new ArrayList<HomeTopImgInfo>();
	//缓存view ,滑动时避免反复生成
	ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Set when instantiateItem has to pull a still-attached view out of the container, so that the
	 * next destroyItem leaves it in place.
	 */
	boolean skipRemove;
	String sourceTag;

	public HomeTopImgPagerAdapter(BaseActivity activity,String sourceTag,List<HomeTopImgInfo> imgInfos) {
		this.activity = activity;
		this.imgInfos.addAll(imgInfos);
		this.sourceTag = sourceTag;
		pageViews.add(View.inflate(activity, R.layout.item_pager_home_topimg, null));
		pageViews.add(View.inflate(activity, R.layout.item_pager_home_topimg, null));
		pageViews.add(View.inflate(activity, R.layout.item_pager_home_topimg, null));
		pageViews.add(View.inflate(activity, R.layout.item_pager_home_topimg, null));

	}
	
	@Override
	public int getCount() {
		if (imgInfos.size() == 0) {
			return 0;
		}else if (imgInfos.size() !=1 ){
			return Integer.MAX_VALUE;
		}else{
			return 1;
		}
	}

	@Override
	public boolean isSelected() {
		return imgInfos.size() > 1;
	}

	@Override
	public int getSelectionCount() {
		return imgInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	 @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        if (!skipRemove) {
	        	 // Positions 1 and 5 share view 1, so removing by position % 4 could detach a view
	        	 // that was just re-added for another page; skipRemove lets one such removal pass.
	        	 container.removeView(pageViews.get(position%4));
			}else{
				skipRemove = false;
			}
	    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		//获得缓存中的图片view
		View view = pageViews.get(position%4);
		// A view can have only one parent, so a view still attached for an older position is
		// detached before it is added again.
		if (view.getParent() != null) {
			container.removeView(view);
			skipRemove = true;
		}
		RoundedCornerRecyclingImageView img = (RoundedCornerRecyclingImageView) view.findViewById(R.id.img);
		img.setDrawableRadius(0);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			Integer.parseInt(imgInfos.get(position%imgInfos.size()).click_type);
		} catch (NumberFormatException e) {
		}
		final HomeTopImgInfo info = imgInfos.get(position%imgInfos.size());
		img.setOnClickListener(new ClickInfoListener(activity,"饮食新闻",info.jump,sourceTag,
				"healthPage_clickTopImage_" + position%imgInfos.size(),info.click_trackingURL));
		activity.imageLoader.loadImage(imgInfos.get(position%imgInfos.size()).photo, img);
		container.addView(view);
		return view;
	}
}
