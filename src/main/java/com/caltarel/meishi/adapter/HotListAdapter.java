/*
 * Fills a ranked recipe list. Each row shows the rank badge, a dish image, the title, a star
 * rating rounded from the stored rate, a video marker, step and time text, flavor and craft text,
 * and for some entries an up, down or flat trend. The list starts as a copy of the constructor's
 * items and grows through addItems. getView reuses rows through a holder kept in the view's tag
 * and rebinds each field on every call.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.HotInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter {
    public List<HotInfo> items = new ArrayList<HotInfo>();
    Context context;
    /**
     * Each adapter builds its own loader helper and passes it the loading drawable as its
     * constructor argument.
     */
    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    public HotListAdapter(Context context, List<HotInfo> items) {
        this.context = context;
        this.items.addAll(items);
    }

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

    /**
     * Appends after the existing rows, and notifyDataSetChanged makes the list view query getCount
     * again and rebind. Without that call the view would keep showing the old row count.
     */
    public void addItems(List<HotInfo> items2) {
        items.addAll(items2);
        this.notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotListViewHolder holder = null;

        // Only a new row is inflated and searched; a recycled row gets its views back from the
        // holder in its tag.
        if (convertView == null) {
            holder = new HotListViewHolder();
            convertView = View.inflate(context, R.layout.item_zuiaicaipu_hot_list, null);
            holder.order = (TextView) convertView.findViewById(R.id.tv_order);
            holder.dishIcon = (ImageView) convertView.findViewById(R.id.iv_dish_icon);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.stepTime = (TextView) convertView.findViewById(R.id.tv_step_and_time);
            holder.flavorCraft = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
            holder.trendIcon = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.trendText = (TextView) convertView.findViewById(R.id.tv_right_w);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rb_dish_rate);
            convertView.setTag(holder);
        } else {
            holder = (HotListViewHolder) convertView.getTag();
        }

        HotInfo item = items.get(position);


        holder.order.setText(item.order);
        // Each branch sets both the background and the text color, because rows are recycled. A
        // row that showed rank one and is reused further down would otherwise keep the first-place
        // badge and white text.
        if (position == 0) {
            holder.order.setBackgroundResource(R.drawable.phb_one);
            holder.order.setTextColor(context.getResources().getColor(R.color.white));
        } else if (position == 1) {
            holder.order.setBackgroundResource(R.drawable.phb_two);
            holder.order.setTextColor(context.getResources().getColor(R.color.white));
        } else if (position == 2) {
            holder.order.setBackgroundResource(R.drawable.phb_three);
            holder.order.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.order.setBackgroundResource(R.drawable.phb_other);
            holder.order.setTextColor(context.getResources().getColor(R.color.gray));
        }

        imageLoader.loadImage(item.icon, holder.dishIcon);
        holder.title.setText(item.title);
        // Rounds half up to a whole number of stars: a rate of 3.5 becomes 4.0 and then 4, and
        // 3.49 becomes 3.99 and then 3.
        holder.rating.setRating((int) (item.rate + 0.5f));

        // Visibility is set in both branches so that a recycled row does not keep the previous
        // entry's video marker.
        if (item.is_video == 1) holder.videoIcon.setVisibility(View.VISIBLE);
        else holder.videoIcon.setVisibility(View.GONE);


        holder.stepTime.setText(CommonUtils.formatSteps(item.step, item.cook_time));
        holder.flavorCraft.setText(CommonUtils.joinOrDefault(item.kouwei, item.gongyi));

        // The value of t chooses the trend display. 1 shows the trend and fills it in, 7 hides it,
        // and any other value changes nothing here.
        switch (item.t) {
            case 1:
                holder.trendIcon.setVisibility(View.VISIBLE);
                holder.trendText.setVisibility(View.VISIBLE);
                // The sign prefix chooses the icon. "+12" shows the up icon with "12", "-3" shows
                // the down icon with "3", and "5" shows the flat icon with "5" unchanged. A null
                // value skips setting the icon and the text.
                if (item.right_w != null) {
                    if (item.right_w.startsWith("+")) {
                        holder.trendIcon.setImageResource(R.drawable.up_46);
                        holder.trendText.setText(item.right_w.substring(1));
                    } else if (item.right_w.startsWith("-")) {
                        holder.trendIcon.setImageResource(R.drawable.down_46);
                        holder.trendText.setText(item.right_w.substring(1));
                    } else {
                        holder.trendIcon.setImageResource(R.drawable.ping_46);
                        holder.trendText.setText(item.right_w);
                    }
                }

                break;
            case 7:
                // INVISIBLE rather than GONE keeps the trend views' space, so the row layout does
                // not shift.
                holder.trendIcon.setVisibility(View.INVISIBLE);
                holder.trendText.setVisibility(View.INVISIBLE);

                break;

            default:
                break;
        }

        return convertView;
    }

    class HotListViewHolder {
        TextView order;
        ImageView dishIcon;
        public ImageView videoIcon;
        TextView title;
        public RatingBar rating;
        TextView stepTime;
        TextView flavorCraft;
        ImageView trendIcon;
        TextView trendText;
    }
}
