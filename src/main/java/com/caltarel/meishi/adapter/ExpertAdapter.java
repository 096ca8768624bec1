/*
 * Backs a ranked list of HotInfo entries, where each row shows an order label, an icon loaded
 * through ImageLoaderHelper, a title and a right-hand text. The constructor copies the given
 * entries into the adapter's own list, and addItems appends later pages and refreshes the list.
 * getView recycles rows through a holder stored as the view tag, and it styles the order label by
 * row position so that the first three rows get their own badges.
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
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter's own copy of the entries. Later changes to the list passed to the constructor
     * are not seen here; only additions made through addItems are.
     */
    List<HotInfo> hotList = new ArrayList<HotInfo>();
    /**
     * The loading_common_img drawable is the placeholder shown while each icon loads.
     */
    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    class ExpertViewHolder {
        TextView orderView, titleView, rightText;
        ImageView darenIcon, rightIcon;
    }

    public ExpertAdapter(Context aContext, List<HotInfo> aHotList) {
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
     * Appends to the end, so existing rows keep their positions and badges. notifyDataSetChanged
     * makes the list call getView again for the visible rows.
     */
    public void addItems(List<HotInfo> moreHots) {
        this.hotList.addAll(moreHots);
        ExpertAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertViewHolder viewHolder;
        // A null convertView means no row is available for recycling. A new row is inflated, and
        // its child views are looked up once and cached in the holder.
        if (convertView == null) {
            viewHolder = new ExpertViewHolder();
            convertView = View.inflate(context, R.layout.item_zuiredaren_hot_list, null);
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            viewHolder.darenIcon = (ImageView) convertView.findViewById(R.id.iv_daren_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.rightText = (TextView) convertView.findViewById(R.id.tv_right_w);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExpertViewHolder) convertView.getTag();
        }

        HotInfo hotinfo = hotList.get(position);
        viewHolder.orderView.setText(hotinfo.order);
        imageLoader.loadImage(hotinfo.icon, viewHolder.darenIcon);
        viewHolder.titleView.setText(hotinfo.title);
        viewHolder.rightText.setText(hotinfo.right_w);

        // The badge and text colour depend on the list position, not on hotinfo.order. Every
        // branch sets both because a recycled row still carries the previous row's style. For
        // example, position 2 gets phb_three with white text, and position 3 gets phb_other with
        // gray text.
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
