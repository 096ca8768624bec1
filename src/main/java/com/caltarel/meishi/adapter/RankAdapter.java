/*
 * Backs a ranked list of HotInfo entries, each row showing an order badge, a title and up to three
 * images. The constructor copies the given entries, and addItems appends more and refreshes the
 * list. getView recycles rows through a holder kept as the view tag, styles the badge by position
 * and fills or clears each image slot on every call.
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

public class RankAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter's own copy of the entries, filled in the constructor and extended only by
     * addItems.
     */
    List<HotInfo> hotList = new ArrayList<HotInfo>();
    /**
     * loading_common_img is the placeholder shown while each image loads.
     */
    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    class RankViewHolder {
        TextView orderView, titleView;
        ImageView icon1, icon2, icon3;
    }

    public RankAdapter(Context aContext, List<HotInfo> aHotList) {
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
     * Appends to the end, so earlier rows keep their positions, and triggers a rebind of the
     * visible rows.
     */
    public void addItems(List<HotInfo> moreHots) {
        this.hotList.addAll(moreHots);
        RankAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder viewHolder;
        // Inflates a new row only when none is offered for reuse, caching its child views in the
        // holder.
        if (convertView == null) {
            viewHolder = new RankViewHolder();
            convertView = View.inflate(context, R.layout.item_zuireshicai_hot_list, null);
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.iv_icon_01);
            viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.iv_icon_02);
            viewHolder.icon3 = (ImageView) convertView.findViewById(R.id.iv_icon_03);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }

        HotInfo hotinfo = hotList.get(position);
        viewHolder.orderView.setText(hotinfo.order);
        viewHolder.titleView.setText(hotinfo.title);

        // The style is picked by position and fully reset in each branch, since recycled rows keep
        // the last style. Positions 0 to 2 get distinct badges with white text, and others get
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

        // icons must be non-null here, since size() is called without a check. A slot without an
        // image is cleared with a null drawable so a recycled row does not keep the previous
        // entry's picture. For example, one icon loads slot one and clears slots two and three.
        if (hotinfo.icons.size() > 0) {
            imageLoader.loadImage(hotinfo.icons.get(0), viewHolder.icon1);
        } else {
            viewHolder.icon1.setImageDrawable(null);
        }
        if (hotinfo.icons.size() > 1) {
            imageLoader.loadImage(hotinfo.icons.get(1), viewHolder.icon2);
        } else {
            viewHolder.icon2.setImageDrawable(null);
        }
        if (hotinfo.icons.size() > 2) {
            imageLoader.loadImage(hotinfo.icons.get(2), viewHolder.icon3);
        } else {
            viewHolder.icon3.setImageDrawable(null);
        }

        return convertView;
    }
}
