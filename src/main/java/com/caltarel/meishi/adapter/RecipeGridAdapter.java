/*
 * Shows a list of items two per row as square pictures, each with the author's head and name
 * beneath it, turning each row index into a pair of list indexes. getView inflates a row layout
 * once, sizes its two cells from the width given to the constructor, and keeps the views in a
 * holder for reuse. bindItems then fills both cells and hides any cell that has no item. Taps on a
 * picture or head go to an optional RecipeClickCallback, which only takes effect for rows bound
 * after it is set. The constructor copies the given list, so later changes to the caller's list
 * are not seen.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.HuodongWorksListResult.WorksSimpleInfo;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItemBase;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class RecipeGridAdapter extends BaseTopicAdapter {

    /**
     * Full row width in pixels, from which both cell widths are derived.
     */
    int width = 0;
    /**
     * 10dp converted to pixels; it is used three times across a row: to the left of each cell and
     * to the right of the second.
     */
    int margin = 0;
    /**
     * Private copy of the constructor's list; row r shows entries 2r and 2r+1.
     */
    ArrayList<TopicItemBase> items;

    RecipeClickCallback clickCallback;

    public void setClickCallback(RecipeClickCallback c) {
        this.clickCallback = c;
    }

    LayoutInflater inflater;

    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
    private ImageLoaderHelper headLoader = new ImageLoaderHelper(R.drawable.imgbg);

    public RecipeGridAdapter(Context ctx, ArrayList<TopicItemBase> recipeList, int width) {
        inflater = LayoutInflater.from(ctx);
        this.width = width;
        margin = DensityUtils.dip2px(ctx, 10);
        items = new ArrayList<TopicItemBase>();
        if (recipeList != null) {
            items.addAll(recipeList);
        }
    }

    @Override
    public int getCount() {
        // Rows needed for two items per row, rounding up: 5 items give (5 - 1) / 2 + 1 = 3 rows, 4
        // items give 2, and an empty list gives 0.
        if (items.size() <= 0) return 0;
        return (items.size() - 1) / 2 + 1;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RecipeViewHolder holder = null;
        // View lookup and sizing happen only for a newly inflated row, since a recycled view
        // already carries its holder in its tag with the sizes set.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.huo_dong_item_recipe, null);

            holder = new RecipeViewHolder();
            holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_recipe1);
            holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_recipe2);

            holder.pic1 = (ImageView) convertView.findViewById(R.id.iv_recipe1);
            holder.pic2 = (ImageView) convertView.findViewById(R.id.iv_recipe2);

            holder.head1 = (ImageView) convertView.findViewById(R.id.iv_user_head1);
            holder.head2 = (ImageView) convertView.findViewById(R.id.iv_user_head2);

            holder.name1 = (TextView) convertView.findViewById(R.id.tv_user_name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_user_name2);

            layoutItemViews(holder);
            convertView.setTag(holder);
        } else {
            holder = (RecipeViewHolder) convertView.getTag();
        }

        // Row 2 of a 5-item list asks for indexes 4 and 5; index 5 is past the end, so null is
        // passed and the second cell is hidden.
        bindItems(
                position * 2 < items.size() ? items.get(position * 2) : null,
                position * 2 + 1 < items.size() ? items.get(position * 2 + 1) : null,
                holder);

        return convertView;
    }

    private void layoutItemViews(RecipeViewHolder holder) {
        // With width 1080 and margin 30 (10dp at 3x density), each cell is (1080 - 90) / 2 = 495
        // pixels wide; the pictures use the same value for their height, so they are square.
        int itemWidth = (int) ((width - margin * 3) / 2f);

        // The containers' layout params are cast to LinearLayout.LayoutParams, so the row layout
        // must place both containers directly inside a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.container1.getLayoutParams();
        lp.leftMargin = margin;
        lp.width = itemWidth;

        lp = (LinearLayout.LayoutParams) holder.container2.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.width = itemWidth;

        holder.pic1.getLayoutParams().width = itemWidth;
        holder.pic1.getLayoutParams().height = itemWidth;
        holder.pic2.getLayoutParams().width = itemWidth;
        holder.pic2.getLayoutParams().height = itemWidth;
    }


    private void bindItems(TopicItemBase item1, TopicItemBase item2, RecipeViewHolder holder) {
        // Both cells start INVISIBLE rather than GONE, so an empty second cell still takes up its
        // space and a lone first cell keeps its position and width.
        holder.container1.setVisibility(View.INVISIBLE);
        holder.container2.setVisibility(View.INVISIBLE);
        if (item1 != null) {
            holder.container1.setVisibility(View.VISIBLE);
            // Items are cast to WorksSimpleInfo here, so every entry in the list must be of that
            // type.
            bindItem((WorksSimpleInfo) item1, holder.pic1, holder.head1, holder.name1);
        }
        if (item2 != null) {
            holder.container2.setVisibility(View.VISIBLE);
            bindItem((WorksSimpleInfo) item2, holder.pic2, holder.head2, holder.name2);
        }

        if (clickCallback != null) {
            // One listener serves both cells and tells them apart by the id of the clicked view.
            RecipeClickListener listener = new RecipeClickListener(item1, item2, clickCallback);

            holder.container1.setOnClickListener(listener);
            holder.container2.setOnClickListener(listener);

            holder.pic1.setOnClickListener(listener);
            holder.pic2.setOnClickListener(listener);

            holder.head1.setOnClickListener(listener);
            holder.head2.setOnClickListener(listener);
        }
    }

    // The loaders set their placeholder first, so a recycled row never keeps the previous picture or head.
    private void bindItem(WorksSimpleInfo item, ImageView pic, ImageView head, TextView name) {
        // A missing image or missing user info passes a null address to the loader, and missing
        // user info sets an empty name instead of failing.
        imageLoader.loadImage(item.img != null ? item.img.small : null, pic);
        headLoader.loadImage(item.user_info != null ? item.user_info.avatar : null, head);
        name.setText(item.user_info != null ? item.user_info.user_name : "");
    }

    static class RecipeViewHolder {
        RelativeLayout container1;
        RelativeLayout container2;

        ImageView pic1, pic2;

        ImageView head1, head2;
        TextView name1, name2;
    }


    /**
     * Holds the two items of the row it was made for; because a new listener is made on each bind,
     * a recycled row reports the items it currently shows.
     */
    static class RecipeClickListener implements View.OnClickListener {

        TopicItemBase item1;
        TopicItemBase item2;
        RecipeClickCallback callback;

        RecipeClickListener(TopicItemBase item1, TopicItemBase item2, RecipeClickCallback callback) {
            this.item1 = item1;
            this.item2 = item2;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Only the two pictures and the two heads are matched; clicks on the containers reach
            // the default branch and do nothing.
            switch (v.getId()) {
                case R.id.iv_recipe1:
                    if (callback != null) {
                        callback.onItemClick(item1);
                    }
                    break;

                case R.id.iv_recipe2:
                    if (callback != null) {
                        callback.onItemClick(item2);
                    }
                    break;

                case R.id.iv_user_head1:
                    if (callback != null) {
                        callback.onUserHeadClick(item1);
                    }
                    break;

                case R.id.iv_user_head2:
                    if (callback != null) {
                        callback.onUserHeadClick(item2);
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Receives the WorksSimpleInfo whose picture or head was tapped, typed as Object.
     */
    public static interface RecipeClickCallback {
        void onItemClick(Object selectedItem);

        void onUserHeadClick(Object selectedItem);
    }

    @Override
    public void replaceItems(List<? extends TopicItemBase> items, boolean hasMore) {

    }

    @Override
    public void appendItems(List<? extends TopicItemBase> items, boolean hasMore) {

    }
}
