/*
 * Backs a text-only ranked list of HotInfo entries, where each row shows an order badge, a title
 * and a right-hand text, with no image loading. The constructor copies the given entries, and
 * addItems appends more and refreshes. getView reuses recycled rows through a holder stored as the
 * view tag and restyles the badge by position each time.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.HotInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchRankAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter's own copy of the entries; the caller's list is read only once, in the
     * constructor.
     */
    List<HotInfo> hotList = new ArrayList<HotInfo>();

    class SearchRankViewHolder {
        TextView orderView, titleView, rightText;
        ImageView rightIcon;
    }

    public SearchRankAdapter(Context aContext, List<HotInfo> aHotList) {
        context = aContext;
        this.hotList.addAll(aHotList);
    }

    @Override
    public int getCount() {
        return hotList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * New entries go to the end, and notifyDataSetChanged makes the list rebind its visible rows.
     */
    public void addItems(List<HotInfo> moreHots) {
        this.hotList.addAll(moreHots);
        SearchRankAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchRankViewHolder viewHolder;
        // Child views are looked up only when a new row is inflated; recycled rows get them from
        // the holder in the tag.
        if (convertView == null) {
            viewHolder = new SearchRankViewHolder();
            convertView = View.inflate(context, R.layout.item_zuiresousuo_hot_list, null);
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.rightText = (TextView) convertView.findViewById(R.id.tv_right_w);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchRankViewHolder) convertView.getTag();
        }

        HotInfo hotinfo = hotList.get(position);
        viewHolder.orderView.setText(hotinfo.order);
        viewHolder.titleView.setText(hotinfo.title);
        viewHolder.rightText.setText(hotinfo.right_w);

        // Both background and text colour are set in every branch, because a recycled row keeps
        // its old style. For example, position 0 gets phb_one with white text, and position 5 gets
        // phb_other with gray text.
        if (position == 0) {
            viewHolder.orderView.setBackgroundResource(R.drawable.phb_one);
            viewHolder.orderView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (position == 1) {
            viewHolder.orderView.setBackgroundResource(R.drawable.phb_two);
            viewHolder.orderView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (position == 2) {
            viewHolder.orderView.setBackgroundResource(R.drawable.phb_three);
            viewHolder.orderView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.orderView.setBackgroundResource(R.drawable.phb_other);
            viewHolder.orderView.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return convertView;
    }
}
