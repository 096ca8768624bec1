/*
 * Shows a caller-supplied list of views as pager pages, adding and removing each view by position
 * and giving the pages fixed tab titles.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TitledPagerAdapter extends PagerAdapter{

	ArrayList<View> views;
	/**
	 * getPageTitle indexes this array directly, so only positions 0 to 2 have titles.
	 */
	String[] titles = {"商品详情", "用户晒单", "用户咨询"};
	Context context;
	  
	public TitledPagerAdapter(Context context, ArrayList<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
	
	public CharSequence getPageTitle(int position){
	    return titles[position];
	}
	
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	};
	
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

}
