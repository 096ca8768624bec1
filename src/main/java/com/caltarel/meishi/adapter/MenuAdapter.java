/*
 * Backs a ranked list of menu entries built from HotInfo. Each row shows an order badge, up to
 * three preview images, the author's photo, a title and a like count. The constructor copies the
 * entries and measures the screen through WindowManager to work out the height of the
 * preview-image strip, and addItems appends later pages and refreshes. getView recycles rows
 * through a holder kept as the view tag and rebinds every field on each call, since recycled rows
 * carry the previous entry's state.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.HotInfo;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    protected WindowManager windowManager;

    /**
     * The display size in pixels and its density in dots per inch, read once in the constructor.
     */
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;

    Context context;
    List<HotInfo> items = new ArrayList<HotInfo>();
    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    /**
     * The height in pixels given to each row's preview-image strip, computed once in the
     * constructor.
     */
    int itemHeight;

    class MenuViewHolder {
        TextView orderView, zanCount, titleView;
        ImageView icon1, icon2, icon3, authorIcon;
        View iconsLayout, middleLayout;
    }

    public MenuAdapter(Context aContext, List<HotInfo> aItems) {
        context = aContext;
        this.items.addAll(aItems);

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        // 66dp is turned into pixels by multiplying by densityDpi / 160, subtracted from the
        // width, and the rest is split in three. For example, width 1080 and densityDpi 480 give
        // 66 * 3 = 198, then (1080 - 198) / 3 = 294 px.
        itemHeight = (int) ((float)(screenWidth - (float) 66 * (float) densityDpi / 160) / 3);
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
     * Appends to the end and asks the list to rebind the visible rows.
     */
    public void addItems(List<HotInfo> moreHots) {
        this.items.addAll(moreHots);
        MenuAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MenuViewHolder();
            convertView = View.inflate(context, R.layout.item_zuiaicaidan_hot_list, null);
            viewHolder.iconsLayout = convertView.findViewById(R.id.ll_ivs);
            viewHolder.middleLayout = convertView.findViewById(R.id.ll_middle);
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.iv_11);
            viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.iv_12);
            viewHolder.icon3 = (ImageView) convertView.findViewById(R.id.iv_13);
            viewHolder.authorIcon = (ImageView) convertView.findViewById(R.id.iv_author);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_caidan_title);
            viewHolder.zanCount = (TextView) convertView.findViewById(R.id.tv_fav_num);
            // Set only when the row is inflated, so every row uses the same height computed in the
            // constructor.
            viewHolder.iconsLayout.getLayoutParams().height = itemHeight;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }

        HotInfo hotinfo = items.get(position);
        viewHolder.orderView.setText(hotinfo.order);

        // Every branch sets both the background and the text colour, because recycled rows keep
        // the previous style. Positions 0 to 2 get their own badges with white text, and the rest
        // get phb_other with gray text.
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

        // Each preview slot is shown only when icons has an image for it. INVISIBLE keeps the
        // slot's space so rows line up, and a null list hides all three slots. For example, two
        // icons show slots one and two and hide slot three.
        if (hotinfo.icons != null) {
            if (hotinfo.icons.size() > 0) {
                viewHolder.icon1.setVisibility(View.VISIBLE);
                imageLoader.loadImage(hotinfo.icons.get(0), viewHolder.icon1);
            } else {
                viewHolder.icon1.setVisibility(View.INVISIBLE);
            }
            if (hotinfo.icons.size() > 1) {
                viewHolder.icon2.setVisibility(View.VISIBLE);
                imageLoader.loadImage(hotinfo.icons.get(1), viewHolder.icon2);
            } else {
                viewHolder.icon2.setVisibility(View.INVISIBLE);
            }
            if (hotinfo.icons.size() > 2) {
                viewHolder.icon3.setVisibility(View.VISIBLE);
                imageLoader.loadImage(hotinfo.icons.get(2), viewHolder.icon3);
            } else {
                viewHolder.icon3.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.icon1.setVisibility(View.INVISIBLE);
            viewHolder.icon2.setVisibility(View.INVISIBLE);
            viewHolder.icon3.setVisibility(View.INVISIBLE);
        }
        // The author photo, title and like count are bound for every row whether or not preview
        // icons exist.
        imageLoader.loadImage(hotinfo.owner_photo, viewHolder.authorIcon);
        viewHolder.titleView.setText(hotinfo.title);
        viewHolder.zanCount.setText(hotinfo.zan_num);

        return convertView;
    }
}
