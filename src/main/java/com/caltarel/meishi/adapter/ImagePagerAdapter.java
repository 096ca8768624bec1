/*
 * Pages through image entries endlessly in a ViewPager, mapping each position to an entry and view
 * index with position modulo the entry count. It keeps the caller's entries and views lists
 * themselves, not copies, and takes its ImageLoaderHelper from the caller. Through SelectionState
 * it reports the multiSelect flag given at construction and the number of entries.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NewADEntry;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements SelectionState {

    ArrayList<View> cachedViews = new ArrayList<View>();
    ArrayList<View> spareViews = new ArrayList<View>();
    Activity activity;
    public List<NewADEntry> entries;
    public List<View> views;

    String title;
    ViewPager viewPager;
    boolean pendingRemoval;
    public boolean multiSelect = false;
    public ImageLoaderHelper imageLoader;

    public ImagePagerAdapter(Activity activity,List<View> views,List<NewADEntry> newADEntries,boolean multiSelect,ImageLoaderHelper imageLoader) {
        this.imageLoader = imageLoader;
        this.activity = activity;
        // The lists are stored by reference, so changes to the caller's lists show here.
        // PagerAdapter expects notifyDataSetChanged after such changes.
        this.entries = newADEntries;
        this.multiSelect = multiSelect;
        this.views = views;
    }

    @Override
    public int getCount() {
        if(entries.size() == 0)
            return 0;
        // Two entries give Integer.MAX_VALUE pages, and position 5 uses index 5 % 2 = 1.
        return entries.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % entries.size());

        NewADEntry entry = entries.get(position % entries.size());
        // The image is loaded before the view is attached; entries with click_type 10 are skipped.
        if(entry.click_type!=10) {
            ImageView img = (ImageView) view.findViewById(R.id.img);
            imageLoader.loadImage(entry.photo, img);
        }
        // The view is detached only when it already sits in this same container, so a view held by
        // another parent is left where it is.
        if(view.getParent() != null && view.getParent() == container){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes whichever view the position maps to, found by the same modulo rather than taken
        // from object.
        container.removeView(views.get(position % entries.size()));
    }

    @Override
    public boolean isSelected() {
        return multiSelect;
    }

    @Override
    public int getSelectionCount() {
        return entries.size();
    }
}
