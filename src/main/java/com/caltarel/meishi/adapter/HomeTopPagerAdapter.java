/*
 * Supplies a ViewPager with banner pages built from a copied list of NewHomeTop3Info entries, and
 * repeats them endlessly when there is more than one. getCount reports Integer.MAX_VALUE in that
 * case, and instantiateItem maps each pager position back to an entry with position modulo the
 * list size. Each call inflates a fresh page, loads the entry's photo into it and attaches a
 * ClickInfoListener. destroyItem only detaches the page, so no page is reused between positions.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeTopPagerAdapter extends PagerAdapter implements SelectionState {

	Activity activity;
	
	ImageLoaderHelper imageLoader;

	ViewPager pager;

	private boolean roundCorners;
	
	boolean skipRadius;

	/**
	 * Field initializers, including the pageTag and clickPrefix defaults, run before this body, so
	 * the arguments always replace those defaults, even when they are null.
	 */
	public HomeTopPagerAdapter(ImageLoaderHelper imageLoader,Activity activity, List<NewHomeTop3Info> tops, ViewPager pager,
			boolean roundCorners,String pageTag,String clickPrefix,boolean skipRadius) {
		super();
		this.activity = activity;
		this.items.addAll(tops);
		this.pager = pager;
		this.roundCorners = roundCorners;
		this.skipRadius = skipRadius;
		this.imageLoader = imageLoader;
		this.pageTag = pageTag;
		this.clickPrefix = clickPrefix;
	}

	public HomeTopPagerAdapter(ImageLoaderHelper imageLoader,Activity activity, List<NewHomeTop3Info> tops, ViewPager pager,
			boolean roundCorners,String pageTag,String clickPrefix) {
		// Passes skipRadius as true, so pages built through this constructor never reach the
		// setDrawableRadius call.
		this(imageLoader,activity, tops, pager, roundCorners,pageTag,clickPrefix,true);
	}
	
	private String pageTag = "main3_HomePage";
	
	private String clickPrefix = "clickAdv_";

	public ArrayList<NewHomeTop3Info> items = new ArrayList<NewHomeTop3Info>();

	ArrayList<View> views = new ArrayList<View>();

	@Override
	public int getCount() {
		// With three items, a position such as 7 resolves to index 7 % 3 = 1 in instantiateItem.
		return items.size() == 0 ? 0 : (items.size() == 1 ? 1 : Integer.MAX_VALUE);
	}

	@Override
	public boolean isSelected() {
		// True only when the pager is looping, that is, with two or more items.
		return items.size() > 1;
	}

	@Override
	public int getSelectionCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		NewHomeTop3Info info = items.get(position % items.size());
		View view = View.inflate(activity, R.layout.item_pager_home_topimg, null);
		// Stays -1 when click_type is null or not a number, so such entries still get an image.
		int clickType = -1;
		try {
			clickType = Integer.parseInt(info.click_type);
		} catch (Exception e) {
		}
		// click type 10 gets no image
		if (clickType != 10) {
			RoundedCornerRecyclingImageView img = (RoundedCornerRecyclingImageView) view.findViewById(R.id.img);
			if (roundCorners && img != null&&!skipRadius) {
				img.setDrawableRadius(0);
			}
			imageLoader.loadImage(info.photo, img);
			// The tracking label joins clickPrefix, the item index and the aid; with the default
			// prefix, position 7 of three items gives "clickAdv_1_" followed by the aid.
			img.setOnClickListener(new ClickInfoListener(activity, "返回", info.jump,pageTag,clickPrefix+ position % items.size()+"_"+info.aid,info.click_trackingURL));
		}
		container.addView(view);
		return view;
	}
}
