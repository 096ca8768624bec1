/*
 * Lays out a grid of work thumbnails three per row, where the first cell of the whole grid is an
 * add button instead of a work. The constructor puts a sentinel entry with id ADD_FLAG at index 0
 * of the works list and stores the square cell size in static fields. The static WorksViewHolder
 * reads those fields when a row is inflated. getView maps a row to three consecutive indexes; the
 * holder binds them and sends taps to the optional WorksClickCallback with each work's index in
 * the list. Since the add entry counts as index 0, the first real work has index 1.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.HuodongWorksListResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItemBase;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class WorksGridAdapter extends BaseTopicAdapter {

    /**
     * Shared by all instances and rewritten by each constructor, so the sizes in use come from the
     * most recently created adapter.
     */
    static int spacing = 0;
    static int itemWidth = 0;
    static int reserved1 = 0, reserved2 = 0;

    public ArrayList<HuodongWorksListResult.WorksSimpleInfo> works;

    LayoutInflater inflater;

    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    public WorksGridAdapter(Context ctx, ArrayList<HuodongWorksListResult.WorksSimpleInfo> works, int totalWidth) {
        inflater = LayoutInflater.from(ctx);

        spacing = DensityUtils.dip2px(ctx, 2);
        // With totalWidth 1080 and spacing 6 (2dp at 3x density), each cell is (1080 - 12) / 3 =
        // 356 pixels.
        itemWidth = (int) ((totalWidth - spacing * 2) * 1f / 3);

        // The caller's list is kept, not copied, so the add entry inserted below also appears in
        // that list.
        this.works = works;

        // 添加一个添加按钮
        if (this.works == null) {
            this.works = new ArrayList<HuodongWorksListResult.WorksSimpleInfo>();
        }
        this.works.add(0, new HuodongWorksListResult.WorksSimpleInfo(ADD_FLAG));
    }

    WorksClickCallback callback;

    public void setCallback(WorksClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Counts rows of three, rounding up, with the add entry included: 7 entries give (7 - 1) /
        // 3 + 1 = 3 rows. After construction the list always holds at least the add entry, so the
        // count is at least 1.
        return works.size() > 0 ? ((works.size() - 1) / 3 + 1) : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        WorksViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.huo_dong_item_small, null);
            holder = new WorksViewHolder(convertView, imageLoader);
        } else {
            holder = (WorksViewHolder) convertView.getTag();
        }

        // For any row below getCount, position * 3 is at most size - 1, so the first slot always
        // gets an item; only the second and third slots can be null.
        holder.bind(
                position * 3, position * 3 < works.size() ? works.get(position * 3) : null,
                position * 3 + 1, position * 3 + 1 < works.size() ? works.get(position * 3 + 1) : null,
                position * 3 + 2, position * 3 + 2 < works.size() ? works.get(position * 3 + 2) : null,
                callback);
        return convertView;
    }

    /**
     * Sentinel id that marks the add-button entry in works.
     */
    private static final String ADD_FLAG = "add_flag";

    static class WorksViewHolder {
        ImageLoaderHelper imageLoader;
        ImageView pic1, pic2, pic3, addIcon;
        RelativeLayout addContainer;

        public WorksViewHolder(View convertView, ImageLoaderHelper imageLoader) {
            this.imageLoader = imageLoader;
            convertView.setTag(this);

            pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
            pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
            pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);

            addContainer = (RelativeLayout) convertView.findViewById(R.id.rl_add);
            addIcon = (ImageView) convertView.findViewById(R.id.iv_add);

            // Sizes are applied once, when a row is inflated, since itemWidth is the same for
            // every row.
            sizeViews(convertView);
        }

        private void sizeViews(View convertView) {
            // 添加按钮
            addContainer.getLayoutParams().width = itemWidth;
            addContainer.getLayoutParams().height = itemWidth;

            pic1.getLayoutParams().width = itemWidth;
            pic1.getLayoutParams().height = itemWidth;

            pic2.getLayoutParams().width = itemWidth;
            pic2.getLayoutParams().height = itemWidth;

            pic3.getLayoutParams().width = itemWidth;
            pic3.getLayoutParams().height = itemWidth;
        }

        /**
         * Only the id is compared, so any entry whose id equals ADD_FLAG is shown as the add
         * button.
         */
        private boolean isAddFlag(HuodongWorksListResult.WorksSimpleInfo item) {
            return item.id != null && item.id.equals(ADD_FLAG);
        }

        public void bind(final int index1, final HuodongWorksListResult.WorksSimpleInfo item,
                         final int index2, final HuodongWorksListResult.WorksSimpleInfo item2,
                         final int index3, final HuodongWorksListResult.WorksSimpleInfo item3,
                         final WorksClickCallback callback) {
            if (item != null) {
                // The add entry is only looked for in the first slot, which works because it sits
                // at index 0, a multiple of three.
                if (isAddFlag(item)) {
                    addContainer.setVisibility(View.VISIBLE);
                    pic1.setVisibility(View.GONE);
                } else {
                    addContainer.setVisibility(View.GONE);
                    pic1.setVisibility(View.VISIBLE);

                    // Clearing first removes the picture a recycled row showed, so an item with no
                    // small picture address stays blank.
                    pic1.setImageDrawable(null);
                    if (item.img != null && !TextUtils.isEmpty(item.img.small)) {
                        imageLoader.loadImage(item.img.small, pic1);
                    }
                }
            }

            if (item2 != null) {
                pic2.setVisibility(View.VISIBLE);
                pic2.setImageDrawable(null);
                if (item2.img != null && !TextUtils.isEmpty(item2.img.small)) {
                    imageLoader.loadImage(item2.img.small, pic2);
                }
            } else {
                // GONE removes an empty cell from the layout in a last row with fewer than three
                // works.
                pic2.setVisibility(View.GONE);
            }

            if (item3 != null) {
                pic3.setVisibility(View.VISIBLE);
                pic3.setImageDrawable(null);
                if (item3.img != null && !TextUtils.isEmpty(item3.img.small)) {
                    imageLoader.loadImage(item3.img.small, pic3);
                }
            } else {
                pic3.setVisibility(View.GONE);
            }

            // A new listener made on each bind captures this row's items and indexes, so a
            // recycled row reports what it currently shows; the indexes count the add entry.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.rl_add:
                            if (callback != null) callback.onAddClick();
                            break;

                        case R.id.iv_pic1:
                            if (callback != null) callback.onWorkClick(item, index1);
                            break;

                        case R.id.iv_pic2:
                            if (callback != null) callback.onWorkClick(item2, index2);
                            break;

                        case R.id.iv_pic3:
                            if (callback != null) callback.onWorkClick(item3, index3);
                            break;

                        default:
                            break;
                    }
                }
            };
            addContainer.setOnClickListener(listener);
            pic1.setOnClickListener(listener);
            pic2.setOnClickListener(listener);
            pic3.setOnClickListener(listener);
        }
    }

    public interface WorksClickCallback {

        void onAddClick();

        void onWorkClick(HuodongWorksListResult.WorksSimpleInfo selectedItem, int pos);
    }

    @Override
    public void replaceItems(List<? extends TopicItemBase> items, boolean hasMore) {
        // With hasMore false everything is cleared and the add entry is put back before the new
        // items; with hasMore true the new items are added after the current ones.
        if (!hasMore) {
            works.clear();
            works.add(new HuodongWorksListResult.WorksSimpleInfo(ADD_FLAG));
        }
        if (items != null) {
            for (TopicItemBase u : items) {
                works.add((HuodongWorksListResult.WorksSimpleInfo) u);
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public void appendItems(List<? extends TopicItemBase> items, boolean hasMore) {

        // Adds after the current entries without clearing them, without reading hasMore and
        // without notifying the list.
        for (TopicItemBase u : items) {
            works.add((HuodongWorksListResult.WorksSimpleInfo) u);
        }
    }
}
