/*
 * Pages through shop entries in a ViewPager using a fixed set of page views supplied by the
 * caller, and loops endlessly when there are two or more shops. Each pager position maps to a shop
 * and a view by position modulo the shop count, so one View serves many positions. instantiateItem
 * detaches a view from any parent before adding it, and the ignoreDestroy flag, which both methods
 * set, decides whether destroyItem actually removes a view. A click on a page's image opens
 * MyWebView for the shop and, when the shop has a tracking URL, hands a request for it to
 * TaskExecutor.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tracking.preload.UrlPreloader;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.netresponse.ShopEntry;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.util.TaskExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShopPagerAdapter extends PagerAdapter {

	BaseActivity activity;

	ViewPager pager;
	
	public String preTitle;

	/**
	 * views must hold at least as many entries as shops, since both are indexed by the same
	 * position modulo shops.size().
	 */
	public ShopPagerAdapter(BaseActivity activity, ArrayList<View> recipeCreateShopViewPagerAreas,List<ShopEntry> shops, ViewPager pager,String preTitle) {
		super();
		this.activity = activity;
		this.shops.addAll(shops);
		this.pager = pager;
		this.preTitle = preTitle;
		this.views.clear();
		this.views.addAll(recipeCreateShopViewPagerAreas);
	}

	public ArrayList<ShopEntry> shops = new ArrayList<ShopEntry>();

	public ArrayList<View> views = new ArrayList<View>();

	ArrayList<View> pendingViews = new ArrayList<View>();

	ArrayList<View> cachedViews = new ArrayList<View>();

	// more than one shop pages endlessly
	@Override
	public int getCount() {
		return shops.size() == 0 ? 0 : (shops.size() == 1 ? 1 : Integer.MAX_VALUE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	boolean ignoreDestroy;

	// views are reused, so every second removal is skipped
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (ignoreDestroy == false) {
			// Example with two shops: destroying position 5 removes views.get(1) and sets the
			// flag, so the next destroyItem call removes nothing and clears it.
			container.removeView(views.get(position % shops.size()));
			ignoreDestroy = true;
		} else {
			ignoreDestroy = false;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position % shops.size());
		if (view.getParent() != null) {
			container.removeView(view);
			// The next destroyItem call is skipped, since this view was just detached here and is
			// about to be re-added.
			ignoreDestroy = true;
		}

		final ShopEntry shop = shops.get(position % shops.size());
		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		// Only the page that is current when it is instantiated loads its photo; pages built ahead
		// of time keep whatever image their view already holds.
		if (pager.getCurrentItem() == position) {
			activity.imageLoader.loadImage(shop.photo, imgView);
		}

		imgView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position is the one captured when the page was built, so the logged index is its
				// shop index, for example 1 for position 5 of two shops.
				StatisticsHelper.logEvent(activity, "msj4_materialDetail", "midScrollClick_" + position % shops.size());
				Intent intent = new Intent(activity, MyWebView.class);
				intent.putExtra("title", shop.title);
				intent.putExtra("pre_title", preTitle);
				intent.putExtra("url", shop.url);
				activity.startActivity(intent);
				if(shop.click_trackingURL != null && !"".equals(shop.click_trackingURL)){
					// report the click to the tracking URL
					Runnable task = new Runnable(){

						@Override
						public void run() {
							HttpURLConnection conn = null;
							try {
								// conn is assigned only on the fallback path, so the finally block
								// disconnects only a connection opened after preload threw.
								UrlPreloader.preload(activity, shop.click_trackingURL);
							} catch (Exception ex) {
								// fall back to a plain request
								URL url = null;
								try {
									url = new URL(shop.click_trackingURL);
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
								}
								if (url != null) {
									try {
										conn = (HttpURLConnection)url.openConnection();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
								if(conn != null){
									conn.setUseCaches(false);
									conn.setInstanceFollowRedirects(true);
									try {
										// Failures at any step are printed and dropped; the web
										// view has already been started, so the click itself is
										// unaffected.
										conn.connect();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
							}finally{
								if(conn != null){
									conn.disconnect();
								}
							}
						}};
					TaskExecutor.getInstance().execute(task);
				}
			}
		});

		container.addView(view);
		return view;
	}
}
