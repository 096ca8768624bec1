/*
 * Feeds a pinned-section list with two kinds of rows built from RecommendSoftInfo entries. Type 0
 * rows show an icon, a name and a description. Type 1 rows show a section title that the list can
 * keep pinned at the top while scrolling. The adapter holds its own copy of the entries, and
 * appendItems adds more and refreshes the list. getView reads each entry's type, inflates a row or
 * reuses one through a view holder kept in the view tag, and hands icon loading to the image
 * loader of the given fragment.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.discover.MySpaceFragment;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RecommendSoftAdapter2 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    Context context;
    Executor executor;
    /**
     * getView reads loader.imageLoader for every type 0 row, so this must be non-null before the
     * first such row is drawn.
     */
    MySpaceFragment loader;

    /**
     * Filled by addAll, so the adapter keeps its own list: adding to or removing from the caller's
     * list later does not change these rows.
     */
    ArrayList<RecommendSoftInfo> items = new ArrayList<RecommendSoftInfo>();

    /**
     * items must be non-null, because addAll is called on it without a check.
     */
    public RecommendSoftAdapter2(Context context, List<RecommendSoftInfo> items, MySpaceFragment loader) {
        this.executor = executor;
        this.context = context;
        this.items.addAll(items);
        this.loader = loader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section rows (type 1) are pinned; the pinned-section list asks this for each view
        // type to decide which rows stick.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's type must be 0 or 1. getViewTypeCount reports two types, and the list uses
        // this value as an index into its per-type pools of recycled rows.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Adds the entries at the end and calls notifyDataSetChanged so the list redraws with the new
     * rows; a null list throws.
     */
    public void appendItems(List<RecommendSoftInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        RecommendSoftHolder recommendSoftHolder = null;
        RecommendSectionHolder recommendSectionHolder = null;

        // The list only hands back a recycled row from the pool of the same view type, so its tag
        // holds the holder class that the cast in the else branch expects.
        if (convertView == null) {
            switch (viewType) {
                case 0://list item type
                    recommendSoftHolder = new RecommendSoftHolder();
                    convertView = View.inflate(context, R.layout.item_common_item_recommend_soft2, null);
                    recommendSoftHolder.icon = (ImageView) convertView.findViewById(R.id.iv_soft_icon);
                    recommendSoftHolder.name = (TextView) convertView.findViewById(R.id.tv_soft_name);
                    recommendSoftHolder.desc = (TextView) convertView.findViewById(R.id.tv_soft_desc);
                    recommendSoftHolder.download = (TextView) convertView.findViewById(R.id.iv_download);
                    convertView.setTag(recommendSoftHolder);
                    break;
                case 1://divider type
                    recommendSectionHolder = new RecommendSectionHolder();
                    convertView = View.inflate(context, R.layout.item_section_item_recommend_soft, null);
                    recommendSectionHolder.title = (TextView) convertView.findViewById(R.id.tv_section_title);
                    convertView.setTag(recommendSectionHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case 0:
                    recommendSoftHolder = (RecommendSoftHolder) convertView.getTag();
                    break;
                case 1:
                    recommendSectionHolder = (RecommendSectionHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs for both new and reused rows, so a recycled row shows the current entry's
        // text and icon, not the previous one's.
        switch (viewType) {
            case 0:
                recommendSoftHolder.name.setText(items.get(position).name);
                recommendSoftHolder.desc.setText(items.get(position).desc);
                loader.imageLoader.loadImage(items.get(position).icon, recommendSoftHolder.icon);
                break;
            case 1:
                recommendSectionHolder.title.setText(items.get(position).name);
                break;
        }

        return convertView;
    }

    /**
     * Cached child views of a type 0 row; download is looked up when the row is created but is not
     * given any value in getView.
     */
    class RecommendSoftHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        TextView download;
    }

    class RecommendSectionHolder {
        TextView title;
    }


}
