package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class TopBannerAdapter extends PagerAdapter {

	public ArrayList<NewHomeTop3Info> infos = new ArrayList<NewHomeTop3Info>();

	
	public ArrayList<View> views = new ArrayList<View>();
	ArrayList<View> spareViews = new ArrayList<View>();
	ArrayList<View> scrapViews = new ArrayList<View>();
	Activity activity;
	ViewPager viewPager ;
    private boolean loadImages ;
	public TopBannerAdapter(ImageLoaderHelper imageLoader,Activity activity, ArrayList<View> views,
			List<NewHomeTop3Info> infos, ViewPager viewPager, boolean loadImages) {
		super();
		this.activity = activity;
		// Copies the infos, so later changes to the caller's list do not affect the count.
		this.infos.addAll(infos);
		this.viewPager = viewPager;
		this.loadImages = loadImages;

		this.views.clear();
		this.views.addAll(views);

		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		
		
		// Empty gives no pages and a single item gives one non-looping page. Otherwise the count
		// is effectively endless, and positions wrap by modulo.
		int defaultCount = infos.size() == 0 ? 0 : (infos.size() == 1 ? 1 : Integer.MAX_VALUE);
		
		return defaultCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view for the wrapped position rather than the passed object. The views list
		// must hold an entry for every info index. A view that instantiateItem has since moved to
		// another position stays for that position.
		if (!scrapViews.remove(views.get(position%infos.size())))
			container.removeView(views.get(position%infos.size()));
	};

	ImageLoaderHelper imageLoader ;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = views.get(position % infos.size());

		final NewHomeTop3Info info = infos.get(position % infos.size());

		// -1 stays when click_type is missing or not a number.
		int type = -1;
		try {
			type = Integer.parseInt(info.click_type);
		} catch (Exception e) {
			// an unparsable click type keeps -1
		}
		// Type 10 pages are added without loading an image or setting a click listener.
		if (type != 10) {
			ImageView image = (ImageView) view.findViewById(R.id.img);
			if(loadImages && image != null)
				imageLoader.loadImage(info.photo, image);
			image.setOnClickListener(AdConfigManager.getInstance(activity)
					.new AdClickListener(activity, type, info.click_obj,
							"home_nav", info.click_trackingURL, "返回"));
		}

		// With few entries the view may still be shown for a neighbouring position: it is moved
		// here, and that position's removal is skipped.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
			scrapViews.add(view);
		}
		container.addView(view);

		return view;

	}

}
