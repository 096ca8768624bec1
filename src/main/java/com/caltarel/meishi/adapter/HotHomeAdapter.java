/*
 * Fills a list view with rows from a copy of HotHomeListInfo entries, each row showing a title, a
 * description and an image. The constructor copies the given entries into the adapter's own list
 * and keeps the image loader helper it is passed. getView inflates a new row or reuses a recycled
 * one, keeping the row's child views in a holder stored as the view's tag, and then binds the
 * entry at that position.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.HotHomeListInfo;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class HotHomeAdapter extends BaseAdapter {

    public ArrayList<HotHomeListInfo> items = new ArrayList<HotHomeListInfo>();
    Context context;


    public HotHomeAdapter(ImageLoaderHelper imageLoader, Context context, List<HotHomeListInfo> items) {

        this.context = context;
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not change what is shown; a null list makes addAll throw.
        this.items.addAll(items);
        this.imageLoader = imageLoader;
    }

    ImageLoaderHelper imageLoader ;
    Executor executor;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotHomeViewHolder holder = null;

        // Only a new row is inflated and searched with findViewById; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new HotHomeViewHolder();

            convertView = View.inflate(context, R.layout.item_hot_home_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.title = (TextView) convertView.findViewById(R.id.tv_hot_title);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_hot_desc);
            convertView.setTag(holder);
        } else {
            holder = (HotHomeViewHolder) convertView.getTag();

        }

        holder.title.setText(items.get(position).title);
        holder.desc.setText(items.get(position).d);


        // The image request is made on every bind, so a recycled row is pointed at the current
        // entry's image address.
        imageLoader.loadImage(items.get(position).ip, holder.icon);

        return convertView;

    }

    class HotHomeViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
    }
}
