/*
 * Supplies an endlessly countable pager whose page views are pooled by item type in the shared
 * recycledViews array. destroyItem returns a removed page to the pool for its type, and
 * getPageView takes a view back from that pool or inflates a new one. The item and tag lists are
 * copied at construction.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NewHomeTuijianTop2Info;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShicaiPagerAdapter extends PagerAdapter {
	
	public HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	boolean enabled;
	public ArrayList<NewHomeTuijianTop2Info> items = new ArrayList<>();
	public ArrayList<String> tags = new ArrayList<>();
	private boolean looping;
	Activity activity;
	ViewPager viewPager;
	public SparseArray<ArrayList<View>> recycledViews;
	public ImageLoaderHelper imageLoader;

	public ShicaiPagerAdapter(ImageLoaderHelper imageLoader,Activity activity, SparseArray<ArrayList<View>> recycledViews,
			List<NewHomeTuijianTop2Info> items,List<String> tags,ViewPager vp,boolean looping) {
		this.activity = activity;
		this.items.addAll(items);
		this.tags.addAll(tags);
		this.viewPager = vp;
		this.looping = looping;
		this.recycledViews = recycledViews;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	 @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		    // Maps the pager position to one of three page slots and takes the type of that slot's
		    // first item, at three items per slot.
		    int realPosition = position % 3;
	        View view = (View) object;
	        container.removeView((View) object);
	        int type = items.get(realPosition*3).type;
	        ArrayList<View> grid = recycledViews.get(type);
	        // Views of a type with no pool are simply dropped.
	        if (grid != null) {
	            grid.add(view);
	        }
	    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return null;
	}

	/**
	 * Returns the oldest pooled view for the type, or a freshly inflated one when the pool is
	 * empty; types 1 to 3 share one layout. Null comes back when the type has no pool, or when the
	 * pool is empty and the type is outside 1 to 3.
	 */
	public View getPageView(int type) {
		View view = null;
        ArrayList<View> grid = recycledViews.get(type);
        if (grid != null) {
            if (grid.size() > 0) {
                view = grid.remove(0);
            } else {
            	switch (type) {
				case 1:
					 view = View.inflate(activity, R.layout.item_pager_home_shicai, null);
					 break;
				case 2:
					 view = View.inflate(activity, R.layout.item_pager_home_shicai, null);
					break;
				case 3:
					 view = View.inflate(activity, R.layout.item_pager_home_shicai, null);
					break;
				default:
					break;
				}
            }
        }
        return view;
	}
	
}
