/*
 * Binds a list of VideoItem entries to item_video_list rows. Each row shows an optional author
 * header, a 16:9 cover image with a dark overlay, a play count and a description. Rows are
 * recycled through VideoViewHolder, so getView resets every shown property on each bind. setItems
 * replaces the internal copy of the items and appendItems extends it, and both refresh the list.
 * Clicks on the author icon and on the row log an event, named from statsPage and statsPrefix,
 * before opening another screen.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.VideoItem;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.view.ColorOverlayDrawable;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * The adapter's own list: callers' elements are added into it with addAll, so later changes to
     * the caller's list do not reach the adapter.
     */
    List<VideoItem> items = new ArrayList<VideoItem>();

    BaseActivity activity;

    /**
     * Pixel height shared by the cover image, its two overlays and their container; computed once
     * in the constructor and never changed afterwards.
     */
    int imageHeight;

    boolean showDivider = true;

    /**
     * Divider rule for position 0 only; showDivider governs every other row.
     */
    boolean showFirstDivider = true;

    /**
     * When false, the author header row is hidden and no icon click listener is attached.
     */
    boolean showHeader = true;
    
    /**
     * Page name for StatisticsHelper; statsPrefix is joined directly to event suffixes such as
     * Header_click.
     */
    String statsPage;
    
    String statsPrefix;

    public VideoListAdapter(BaseActivity activity, List<VideoItem> items,
            boolean showDivider, boolean showFirstDivider, boolean showHeader, String statsPage, String statsPrefix) {
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }
        // The height below divides before it multiplies, so it rounds down to a multiple of 9:
        // with displayWidth 1080 and 20dp as 60 px, (1080 - 60) / 16 = 63, and 63 * 9 = 567.
        this.activity = activity;
        // 16:9 image height for the available width
        imageHeight = (activity.displayWidth - DensityUtils.dipToPx(activity,
                20)) / 16 * 9;
        
        this.showDivider = showDivider;
        this.showFirstDivider = showFirstDivider;
        this.showHeader = showHeader;
        this.statsPage = statsPage;
        this.statsPrefix = statsPrefix;
    }

    /**
     * Adds to the end, then notifies the list; a null argument still triggers a redraw.
     */
    public void appendItems(List<VideoItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Clears first, so passing null empties the adapter.
     */
    public void setItems(List<VideoItem> items) {
        this.items.clear();
        appendItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not item identities.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class VideoViewHolder {

        View divider;

        View titleView;

        ImageView userIcon;

        TextView userName;

        TextView updateTime;

        TextView playTimesText;

        TextView descriptionText;

        RelativeLayout videoLayout;

        ImageView videoImage;

        ImageView videoIcon;

        public ImageView backBlur;

        public ImageView backFilter;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        VideoViewHolder viewHolder;
        final VideoItem item = items.get(position);
        if (contentView == null) {
            viewHolder = new VideoViewHolder();
            contentView = View
                    .inflate(activity, R.layout.item_video_list, null);
            contentView.setTag(viewHolder);
            viewHolder.divider = contentView.findViewById(R.id.line);
            viewHolder.titleView = contentView.findViewById(R.id.title);
            viewHolder.userIcon = (ImageView) contentView
                    .findViewById(R.id.iv_user_icon);
            viewHolder.userName = (TextView) contentView
                    .findViewById(R.id.tv_user_name);
            viewHolder.updateTime = (TextView) contentView
                    .findViewById(R.id.tv_update_time);
            viewHolder.playTimesText = (TextView) contentView
                    .findViewById(R.id.tv_video_text_2);
            viewHolder.descriptionText = (TextView) contentView
                    .findViewById(R.id.tv_video_text_1);
            viewHolder.videoLayout = (RelativeLayout) contentView
                    .findViewById(R.id.rl_video);
            viewHolder.videoImage = (ImageView) contentView
                    .findViewById(R.id.iv_video_img);
            viewHolder.videoIcon = (ImageView) contentView
                    .findViewById(R.id.iv_video_icon);
            viewHolder.backBlur = (ImageView) contentView
                    .findViewById(R.id.back1);
            viewHolder.backFilter = (ImageView) contentView
                    .findViewById(R.id.back_filter);

            // Heights are set once per inflated row; recycled rows keep them, which is correct
            // because imageHeight is fixed.
            viewHolder.videoImage.getLayoutParams().height = imageHeight;
            viewHolder.backFilter.getLayoutParams().height = imageHeight;
            viewHolder.backBlur.getLayoutParams().height = imageHeight;
            viewHolder.videoLayout.getLayoutParams().height = imageHeight;

        } else {
            viewHolder = (VideoViewHolder) contentView.getTag();
        }

        // Every branch sets visibility explicitly, because a recycled row may still carry the
        // divider state of another position.
        if (position == 0 && showFirstDivider) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else if (position == 0 && !showFirstDivider) {
            viewHolder.divider.setVisibility(View.GONE);
        } else if (position != 0) {
            if (showDivider) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
        }
        if (showHeader) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            activity.imageLoader.displayImage(item.img, viewHolder.userIcon);
            // A new listener is attached on every bind, so it captures the current item and not
            // the one this recycled row showed before.
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, statsPage, statsPrefix + "Header_click");
                    Intent i = new Intent(activity, VideoAlbumActivity.class);
                    i.putExtra("id", item.id);
                    activity.startActivity(i);
                }
            });
            
            viewHolder.userName.setText(item.name);
            viewHolder.updateTime.setText(item.time);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }

        // The cover loads with rounded display options from ImageCacheHelper, built with the
        // meishiji_log_icon drawable.
        activity.imageLoader.displayImage(item.img_video, viewHolder.videoImage, ImageCacheHelper.getRoundedOptions(R.drawable.meishiji_log_icon));
        
        // A fresh overlay drawable is created on each bind; rows do not share one.
        viewHolder.backBlur
                .setImageDrawable(new ColorOverlayDrawable(10, Color.parseColor("#30000000")));

        viewHolder.playTimesText.setText(item.play_times);
        viewHolder.descriptionText.setText(item.describtion);
        // The row click picks its target by show_type: "1" opens vurl in MyWebView, "2" passes
        // vurl as dish_id to CookDetailActivity, and any other value only logs the event.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, statsPage, statsPrefix + "Video_click");
                if ("1".equals(item.show_type)) {
                    Intent i = new Intent(activity, MyWebView.class);
                    i.putExtra("url", item.vurl);
                    activity.startActivity(i);
                } else if ("2".equals(item.show_type)) {
                    Intent i = new Intent(activity, CookDetailActivity.class);
                    i.putExtra("dish_id", item.vurl);
                    activity.startActivity(i);
                }
            }
        });
        return contentView;
    }
}
