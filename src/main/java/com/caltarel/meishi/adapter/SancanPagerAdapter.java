/*
 * Supplies the pages of a ViewPager, one page per NewHomeSancanInfo, each with a big picture, a
 * title and a description. Pages removed by destroyItem go into recycledViews, and instantiateItem
 * takes pages back from that pool, inflating a new page only when the pool is empty. Every page
 * gets the same click listener and carries a SancanHolder in its tag that points at the entry it
 * shows. setItems replaces all entries and refreshes the pager.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SancanPagerAdapter extends PagerAdapter {

    Activity activity;
    List<NewHomeSancanInfo> items = new ArrayList<NewHomeSancanInfo>();
    List<View> recycledViews = new ArrayList<View>();

    ImageLoaderHelper imageLoader;

    View.OnClickListener clickListener;

    public SancanPagerAdapter(Activity context, List<NewHomeSancanInfo> items, ImageLoaderHelper imageLoader, View.OnClickListener clickListener) {
        if (items != null)
            this.items.addAll(items);
        this.imageLoader = imageLoader;
        this.activity = context;
        this.clickListener = clickListener;
    }

    public void setItems(List<NewHomeSancanInfo> items){
        this.items.clear();
        if (items!=null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild the pages on
        // screen, so new data shows up even where a position's page already exists.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A newly inflated page is put into the pool and then taken out again at once, so new and
        // reused pages follow one path.
        if (recycledViews.size() == 0) {
            View view = createView();
            recycledViews.add(view);
        }
        View view = recycledViews.remove(0);
        bindView((SancanHolder) view.getTag(), items.get(position));
        view.setOnClickListener(clickListener);
        container.addView(view);
        return view;
    }

    private View createView() {
        View convertView = View.inflate(activity, R.layout.item_home_sancan_big, null);
        SancanHolder sancanHolder = new SancanHolder();
        sancanHolder.image = (ImageView) convertView.findViewById(R.id.iv_sancan_big);
        sancanHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
        sancanHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
        convertView.setTag(sancanHolder);
        return convertView;
    }

    private void bindView(SancanHolder holder, NewHomeSancanInfo item) {
        // Keeps the entry with the page, so code that gets the view, such as the click listener,
        // can reach the entry through the tag.
        holder.info = item;
        imageLoader.loadImage(item.titlepic, holder.image);
        holder.name.setText(CommonUtils.nullToEmpty(item.title));
        holder.desc.setText(CommonUtils.nullToEmpty(item.descr));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The removed page goes back to the pool for the next instantiateItem call. The pool grows
        // only by pages destroyed and not yet reused.
        recycledViews.add(view);
    }

    public static class SancanHolder {
        ImageView image;
        TextView desc;
        TextView name;
        public NewHomeSancanInfo info;
    }
}
