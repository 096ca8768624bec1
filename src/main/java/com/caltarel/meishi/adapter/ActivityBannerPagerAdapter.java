/*
 * Supplies the pages of a looping image banner from a list of activity entries. Each page is
 * inflated fresh and shows the image of the entry picked by position modulo the list size. Tapping
 * the image opens a screen chosen by the entry's type, then logs a click event. instantiateItem
 * adds the page to the container and returns the page itself, which isViewFromObject compares by
 * identity; destroyItem removes it again.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.mode.TopicInfo;
import com.caltarel.meishi.ui.HuodongDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityBannerPagerAdapter extends PagerAdapter{

	/**
	 * Own copy of the caller's list, so later changes to that list don't reach the banner; it
	 * stays empty when null is passed.
	 */
	public List<TopicInfo.ActivitieInfo> activities = new ArrayList<>();
	Activity activity;
	ImageLoaderHelper imageLoader;

	public ActivityBannerPagerAdapter(ImageLoaderHelper imageLoader, Activity activity,
			List<TopicInfo.ActivitieInfo> activities,ViewPager pager) {
		super();
		this.activity = activity;
		this.imageLoader = imageLoader;
		if(activities!=null){
			this.activities.addAll(activities);
		}
	}

	@Override
	public int getCount() {
		// Zero or one entry gives a fixed count, so a single image doesn't scroll. Two or more
		// give an effectively endless count that instantiateItem wraps: position 7 with 3 entries
		// shows entry 1.
		return activities.size() == 0 ? 0 : activities.size() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View v = (View) object;
		container.removeView(v);
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final TopicInfo.ActivitieInfo info = activities.get(position% activities.size());
		View view = View.inflate(activity, R.layout.item_pager_home_topimg, null);
		RoundedCornerRecyclingImageView imageView = (RoundedCornerRecyclingImageView) view.findViewById(R.id.img);
		imageView.setDrawableRadius(0);
		imageLoader.loadImage(info.img, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info != null) {
					// Type "1" opens a topic, "2" an event detail and "3" a web page; any other
					// type only logs the click.
					if("1".equals(info.type)){
						Intent intent = new Intent(activity, TopicDetailActivity.class);
						intent.putExtra("gid", info.gid);
						intent.putExtra("tid", info.tid);
						intent.putExtra("pre_title","食话");
						activity.startActivity(intent);
					}else if("2".equals(info.type)){
						HuodongDetailActivity.start(activity, info.huodong_type, info.hid, "食话");
					}else if("3".equals(info.type)){
						Intent intent = new Intent(activity, MyWebView.class);
						intent.putExtra("url", info.url);
						activity.startActivity(intent);
					}
					StatisticsHelper.logEvent(activity, "main2_TopicPage", "top_pic_click"+(position % activities.size()));
				}
			}
		});
		container.addView(view);
		return view;
	}

}
