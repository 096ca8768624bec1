/*
 * Shows a list of names, each in a square cell of a given pixel size. Names in a fixed set of nine
 * get light_red text and all others words_gray. The names are copied in at construction, and a
 * ViewHolder tag caches each row's TextView so that recycled rows skip findViewById.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    /**
     * Public so callers can change it, but changes only appear after notifyDataSetChanged.
     */
    public ArrayList<String> items = new ArrayList<String>();
    Context context;
    /**
     * Pixel size used for both the width and height of every cell.
     */
    int itemSize;
    /**
     * Names matched exactly against this list, with String.equals, are drawn in light_red.
     */
    ArrayList<String> highlighted = new ArrayList<String>();

    public NavigationAdapter(Context context, List<String> items, int width) {
        this.context = context;
        // items must not be null, since addAll throws on null.
        this.items.addAll(items);
        this.itemSize = width;
        highlighted.add("樱桃");
        highlighted.add("芦柑");
        highlighted.add("菠萝");
        highlighted.add("荔枝");
        highlighted.add("椰子");
        highlighted.add("枇杷");
        highlighted.add("香瓜");
        highlighted.add("哈密瓜");
        highlighted.add("油桃");
    }

    class ViewHolder {
        public TextView nameView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers must read names
        // from items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_difficulty_navigation, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // The size is set only when a view is first inflated, and recycled views keep it.
            if (holder.nameView.getLayoutParams() != null) {
                holder.nameView.getLayoutParams().width = itemSize;
                holder.nameView.getLayoutParams().height = itemSize;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position));
        // Both branches set a color on every bind, so a recycled row never keeps the color of the
        // row it showed before.
        if (highlighted.contains(items.get(position))) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.light_red));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.words_gray));
        }

        return convertView;
    }

}
