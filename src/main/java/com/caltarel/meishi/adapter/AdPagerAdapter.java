/*
 * Shows advertisement entries in a ViewPager that pages endlessly. Each entry is paired with the
 * view at the same index in the views list. Positions map back to an index with position modulo
 * the entry count, so one view serves many positions. instantiateItem and destroyItem share the
 * removePending flag to keep a reused view attached. Images are loaded through the activity's
 * imageLoader as pages are built.
 */
package com.caltarel.meishi.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NewADEntry;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter{

    public ArrayList<NewADEntry> entries = new ArrayList<>();
    public ArrayList<View> views = new ArrayList<View>();
    String title;

    ArrayList<View> recycled = new ArrayList<View>();
    ArrayList<View> detached = new ArrayList<View>();
    ViewPager viewPager;
    BaseActivity activity;
    boolean removePending;

    /**
     * Copies the given entries and views into this adapter's own lists. Both lists are read with
     * the same modulo index, so the views list needs at least as many items as there are entries.
     */
    public AdPagerAdapter(BaseActivity activity,List<View> views, List<NewADEntry> newADEntries, ViewPager viewPager) {
        this.activity = activity;
        this.entries.addAll(newADEntries);
        this.viewPager = viewPager;
        this.views.clear();
        this.views.addAll(views);
        this.title = title;
    }

    @Override
    public int getCount() {
        // More than one entry pages endlessly
        if(entries.size() == 0)
            return 0;
        // With three entries the count is Integer.MAX_VALUE and position 7 maps to index 7 % 3 =
        // 1; a single entry gives one fixed page.
        return entries.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused cyclically, so a view may still be attached
        View view = views.get(position % entries.size());

        // A view that already has a parent is taken out of the container before it is added again,
        // because addView rejects a child that has a parent. The flag records that this view was
        // moved.
        if(view.getParent() != null) {
            container.removeView(view);
            removePending = true;
        }

        NewADEntry entry = entries.get(position % entries.size());
        // Entries whose click_type is 10 get no image loaded into R.id.img.
        if(entry.click_type!=10) {
            ImageView img = (ImageView) view.findViewById(R.id.img);
            activity.imageLoader.loadImage(entry.photo,img);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skip one removal after instantiateItem already detached the reused view
        if(!removePending) {
            // Both branches clear the flag, so only the one destroyItem call that follows a move
            // skips its removal.
            container.removeView(views.get(position % entries.size()));
            removePending = false;
        } else {
            removePending = false;
        }
    }
}
