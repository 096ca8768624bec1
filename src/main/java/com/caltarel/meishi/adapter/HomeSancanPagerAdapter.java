/*
 * Pages a list of three-meal entries, three per page, where each page is a HomeSancanView. Each
 * view is bound to the full entry and title lists together with its page index. Page views are
 * created for every page and kept in sancanViews to be reused across data updates, and that list
 * only grows. The pager adds and removes these same view instances as pages come and go.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.SancanTitleInfo;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.HomeSancanView;

import java.util.ArrayList;
import java.util.List;

public class HomeSancanPagerAdapter extends PagerAdapter{
	
	private Context context;
	public List<HomeSancanView> sancanViews = new ArrayList<HomeSancanView>();
	private ImageLoaderHelper imageLoader;
	public List<NewHomeSancanInfo> sancanInfos = new ArrayList<NewHomeSancanInfo>();
	public List<SancanTitleInfo> titleInfos = new ArrayList<SancanTitleInfo>();

	public HomeSancanPagerAdapter(Context context,ImageLoaderHelper imageLoader, List<NewHomeSancanInfo> sancanList,
			List<SancanTitleInfo> titleList) {
		this.context = context;
		this.imageLoader = imageLoader;
		if (sancanList != null) {
			sancanInfos.addAll(sancanList);
		}
		if (titleList != null) {
			titleInfos.addAll(titleList);
		}
		// Creates views only for the pages beyond those already held.
		int realCount = getCount();
		int subCount = realCount - sancanViews.size();
		for (int i = 0; i < subCount; i++) {
			HomeSancanView view = new HomeSancanView(this.context); 
			sancanViews.add(view);
		}
	}
	
	public void updateData(List<NewHomeSancanInfo> sancanList,
			List<SancanTitleInfo> titleList) {
		sancanInfos.clear();
		titleInfos.clear();
		if (sancanList != null) {
			sancanInfos.addAll(sancanList);
		}
		if (titleList != null) {
			titleInfos.addAll(titleList);
		}
		// Existing views are kept; only the shortfall for a larger page count is created.
		int realCount = getCount();
		int subCount = realCount - sancanViews.size();
		for (int i = 0; i < subCount; i++) {
			HomeSancanView view = new HomeSancanView(this.context); 
			sancanViews.add(view);
		}
	}

	@Override
	public int getCount() {
		// Rounds up: 7 entries give (7+2)/3 = 3 pages, and no entries give 0.
		return (sancanInfos.size() + 2)/3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof HomeSancanView) {
			container.removeView((HomeSancanView)object);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Relies on sancanViews holding at least getCount() views, which the constructor and
		// updateData ensure.
		HomeSancanView view = sancanViews.get(position);
		view.bindData(imageLoader, sancanInfos, titleInfos,position);
		container.addView(view);
		return view;
	}
}
