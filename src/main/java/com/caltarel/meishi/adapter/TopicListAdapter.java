/*
 * Mixes two kinds of entries in one list: each input item is wrapped in a ListRow, a TopicRow for
 * TopicItem and an ActivityRow for HuodongListItem, and getView hands the work to the row at that
 * position. Each row reports its RowType ordinal as its view type, so recycled views only come
 * back to rows of the same kind. The static sizing helpers read totalWidth, gap, padding and
 * maxImageWidth, which must be set from outside before use, and the constructor sets the shared
 * itemImageWidth used for activity pictures. The top row may hold a topic with a non-null mode,
 * which insertItem places there and which updatePendingStatus and removePendingTopic update or
 * drop.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.HuodongListResult.HuodongListItem;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItem;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItemBase;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.HuodongDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.SHListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子与活动的混合列表
 */
public class TopicListAdapter extends BaseTopicAdapter {

    private static final String TAG = "TopicListAdapter";
    private Context context;

    /**
     * Width for activity pictures, shared by all instances and overwritten by each new adapter;
     * the static ActivityViewHolder reads it.
     */
    private static int itemImageWidth = 0;
    public static int totalWidth; // 总宽度, 外部必须设置
    public static int gap; // Grid View的gap, 外部必须设置
    public static int padding; // 外部必须设置
    public static int maxImageWidth; // 图片最大宽度, 外部必须设置

    private SHListItemView.OnItemClickListener itemListener;

    /**
     * 计算列的宽度
     */
    private static int computeColumnWidth() {
        // 一行3列等宽 : (总宽度 - 间距*3 - padding)/3
        int columnWidth = (int) ((totalWidth - gap * 3 - padding) / 3.0f);
        // With totalWidth 1080, gap 10 and padding 30, each column is (1080 - 30 - 30) / 3 = 340
        // pixels.
        return columnWidth;
    }

    /**
     * One entry per shown list row in display order; index 0 is the top of the list.
     */
    private ArrayList<ListRow<? extends TopicItemBase>> rows;

    /**
     * 大图显示，按比例缩放
     *
     * @param image 要显示的图
     * @param width 原始图宽
     * @param height 原始图高
     */
    public static void sizeImageByRatio(ImageView image, int width, int height) {
        // The width limit is the smaller of totalWidth minus padding and maxImageWidth.
        int maxWidth = totalWidth - padding;
        if (maxImageWidth < maxWidth) {
            maxWidth = maxImageWidth;
        }
        // With a limit of 800, a 1200 by 900 image gets width 800 and height 800 * 900 / 1200 =
        // 600. A 400 by 2000 image keeps width 400, but its height of 2000 is capped at 1.5 times
        // the limit, 1200, and CENTER_CROP trims the rest.
        int imageWidth = width >= maxWidth ? maxWidth : width;

        // A zero source width throws ArithmeticException in the division below; the catch then
        // falls back to wrap-content sizing bounded by the same limits.
        try {
            int imageHeight = imageWidth * height / width;
            if (imageHeight >= maxWidth * 1.5) {
                imageHeight = (int) (maxWidth * 1.5);
            }
            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            image.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            image.setMaxWidth(maxWidth);
            image.setMaxHeight((int) (maxWidth * 1.5));
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            e.printStackTrace();
        }
    }

    /**
     * 按列宽显示为正方形
     *
     * @param image 要显示的图
     */
    public static void sizeSquareImage(ImageView image) {
        // Both sides take the column width, so the image fills one of three equal columns as a
        // square.
        int imageWidth = computeColumnWidth();
        image.getLayoutParams().width = imageWidth;
        image.getLayoutParams().height = imageWidth;
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public TopicListAdapter(Context ctx, List<? extends TopicItemBase> items, String refer,
                            SHListItemView.OnItemClickListener listener) {
        // ctx must be a BaseActivity because its displayWidth is read here; the picture width is
        // that width less 16dp on each side.
        itemImageWidth = ((BaseActivity) ctx).displayWidth - DensityUtils.dip2px(ctx, 16) * 2;
        context = ctx;
        this.itemListener = listener;
        rows = new ArrayList<ListRow<? extends TopicItemBase>>();

        if (rows != null) {
            addRows(items);
        }
    }

    private ListRow<? extends TopicItemBase> createRow(TopicItemBase topic) {
        // 数据组合到rows中
        ListRow<? extends TopicItemBase> row = null;

        // Anything that is not a HuodongListItem maps to ROW_TOPIC and is cast to TopicItem below.
        RowType t = rowTypeOf(topic);
        switch (t) {
            case ROW_TOPIC:
                row = new TopicRow((TopicItem) topic);
                break;

            case ROW_ACTIVITY:
                row = new ActivityRow((HuodongListItem) topic);
                break;

            default:
                break;
        }
        return row;
    }

    /**
     * A null list adds nothing; otherwise rows are added in input order.
     */
    private void addRows(List<? extends TopicItemBase> items) {
        if (items != null) {
            ListRow<? extends TopicItemBase> row;
            for (TopicItemBase topic : items) {
                row = createRow(topic);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
    }

    /**
     * The private constructor means only classes nested in this adapter can extend ListRow.
     */
    public static abstract class ListRow<T extends TopicItemBase> {
        public T item;

        private ListRow(T item) {
            this.item = item;
        }
        public abstract int getViewType();
        public abstract View createView(Context ctx, View convertView, int position,
                                        ImageLoaderHelper imageLoader, SHListItemView.OnItemClickListener itemListener);
    }

    private RowType rowTypeOf(TopicItemBase topic) {
        if (topic instanceof TopicItem) {
            return RowType.ROW_TOPIC;
        } else if (topic instanceof HuodongListItem) {
            return RowType.ROW_ACTIVITY;
        } else {
            return RowType.ROW_TOPIC;
        }
    }

    @Override
    public void replaceItems(List<? extends TopicItemBase> items, boolean hasMore) {
        // With hasMore false, the current rows are dropped first; with hasMore true, the new rows
        // go below the existing ones.
        if (!hasMore) {
            this.rows.clear();
        }
        addRows(items);
        super.notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<? extends TopicItemBase> items, boolean hasMore) {
        // Same clearing rule as replaceItems, but no change notification is sent here, so the list
        // updates only on a later notify.
        if (!hasMore) {
            this.rows.clear();
        }
        addRows(items);
    }

    public void insertItem(TopicItemBase topic_and_hmedia, boolean fireDataChange) {
        ListRow<? extends TopicItemBase> row = createRow(topic_and_hmedia);
        if (row != null) {
            // Index 0 puts the new row at the top, where removePendingTopic and
            // updatePendingStatus look for it.
            this.rows.add(0, row);
            if (fireDataChange) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * @return 是否删除
     */
    public boolean removePendingTopic(boolean fireDataChange) {
        if (rows != null && rows.size() > 0) {
            ListRow<? extends TopicItemBase> s = rows.get(0);
            // Only the top row is checked, and it is removed only when it is a TopicItem with a
            // non-null mode; the list is refreshed whenever such a row is removed.
            if (s.item instanceof TopicItem && ((TopicItem) s.item).mode != null) {
                boolean removed = rows.remove(s);
                TopicListAdapter.this.notifyDataSetChanged();
                return removed;
            }
        }
        return false;
    }

    public void updatePendingStatus(SendResponseMode mode) {
        try {
            if (rows != null && rows.size() > 0) {
                ListRow<? extends TopicItemBase> s = rows.get(0);
                if (s.item != null) {
                    // The cast throws when the top row is an activity; that case and a null
                    // mode.time both end in the catch below and leave the rows unchanged.
                    TopicItem pendingTopic = (TopicItem) s.item;
                    if (pendingTopic.mode != null) {
                        // Rows are matched by mode.time: only when the given time equals the top
                        // topic's time is its last value copied over and the list refreshed.
                        if (mode != null && mode.time.equals(pendingTopic.mode.time)) {
                            pendingTopic.mode.last = mode.last;
                            TopicListAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeRow(ListRow<? extends TopicItemBase> row) {
        // ListRow does not override equals, so the exact row object must be passed; nothing is
        // refreshed when that row is not in the list.
        if (row != null && rows != null && rows.remove(row)) {
            TopicListAdapter.this.notifyDataSetChanged();
        }
    }

    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ListRow wrapper, not the item; callers reach the item through its item
        // field.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RowType ordinals are 0 and 1, which match getViewTypeCount below, as the list's view
        // recycling needs type values from 0 up to the count minus 1.
        return rows.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Adding a RowType constant adds a view type.
        return RowType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return rows.get(position).createView(context, convertView, position, imageLoader, itemListener);
    }

    public static class TopicRow extends ListRow<TopicItem> {

        public TopicRow(TopicItem item) {
            super(item);
            // Links the wrapped item back to the row that holds it.
            item.relateRow = this;
        }

        @Override
        public View createView(Context ctx, View convertView, int position,
                               ImageLoaderHelper imageLoader, SHListItemView.OnItemClickListener itemListener) {
            final SHListItemView itemView;

            // A recycled view can be cast directly, because only topic rows receive views of this
            // type.
            if (convertView == null) {
                itemView = new SHListItemView(ctx);
            } else {
                itemView = (SHListItemView) convertView;
            }

            itemView.bind(imageLoader, item instanceof TopicItem ? (TopicItem) item : null, itemListener);

            return itemView;
        }

        @Override
        public int getViewType() {
            return RowType.ROW_TOPIC.ordinal();
        }
    }

    public static class ActivityRow extends ListRow<HuodongListItem> {

        public ActivityRow(HuodongListItem item) {
            super(item);
        }

        /**
         * The field is initialized after super(item) has run, so item is set when the listener
         * reads it at click time; an activity with an empty id ignores clicks.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null && !TextUtils.isEmpty(item.huodong_id)) {
                    HuodongDetailActivity.start(view.getContext(), String.valueOf(item.huodong_type), item.huodong_id, "新鲜活动");
                }
            }
        };

        @Override
        public View createView(Context ctx, View convertView, int position,
                               ImageLoaderHelper imageLoader, SHListItemView.OnItemClickListener itemListener) {
            ActivityViewHolder holder = null;
            if (convertView == null) {
                holder = new ActivityViewHolder();

                convertView = View.inflate(ctx, R.layout.topic_list_item_activity, null);
                holder.divider = (View) convertView.findViewById(R.id.top_divider);

                holder.bigPic = (ImageView) convertView.findViewById(R.id.iv_big_pic);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);

                convertView.setTag(holder);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }

            // Listeners and content are set on every bind, because a recycled view may come from
            // another activity row.
            holder.bigPic.setOnClickListener(clickListener);
            holder.desc.setOnClickListener(clickListener);
            // The position is passed so that the first list row hides its top divider.
            holder.bind(imageLoader, item, position);

            return convertView;
        }

        @Override
        public int getViewType() {
            return RowType.ROW_ACTIVITY.ordinal();
        }
    }

    private static class ActivityViewHolder {
        private View divider;

        private ImageView bigPic;
        private TextView date;
        private TextView desc;
        private TextView count;

        public void bind(ImageLoaderHelper imageLoader, HuodongListItem item, int pos) {
            // The divider separates this row from the one above, so it is hidden only at position
            // 0.
            if (pos > 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            date.setText(CommonUtils.nullToEmpty(item.end_date));
            if (TextUtils.isEmpty(item.smalltext)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(CommonUtils.toHalfWidth(CommonUtils.nullToEmpty(item.smalltext)));
            }
            count.setText(CommonUtils.fromIntToMoney(item.post_num) + "个作品");

            if (item.img != null) {
                int height = 0;
                try {
                    // The picture keeps the source aspect ratio at itemImageWidth wide: with
                    // itemImageWidth 1000 and an image 600 wide and 400 high, the height is 1000 *
                    // 400 / 600, truncated to 666.
                    height = (int) (itemImageWidth * item.img.height * 1f / item.img.width);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A negative height is not applied, so the view keeps the height it already had.
                if (height >= 0) {
                    bigPic.getLayoutParams().height = height;
                }

                if (!TextUtils.isEmpty(item.img.small)) {
                    imageLoader.loadImage(item.img.small, bigPic);
                }
            }
        }
    }

    public static enum RowType {
        ROW_TOPIC("帖子", 0), ROW_ACTIVITY("活动", 1);

        private String label;
        private int typeId;
        RowType(String l, int type) {
            label = l;
            typeId = type;
        }
    };

}
