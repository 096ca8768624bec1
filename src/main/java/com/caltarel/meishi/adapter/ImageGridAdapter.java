/*
 * Shows a three-column grid of image paths that the user can tick, up to a limit. The limit counts
 * images preselected elsewhere plus those ticked here. Ticking a checkbox updates selectedPaths
 * and the done-button label, and tapping a cell opens PicturePreviewDialog3 for that image.
 * Selections made in the preview come back through selectionListener, which finds the cell's
 * checkbox by its position tag. getSelected returns the live selection list, which the preview
 * dialog also receives.
 */
package com.caltarel.meishi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.PicturePreviewDialog3;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.LocalImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    List<String> paths;
    BaseActivity activity;
    LocalImageLoader imageLoader;
    List<View> views;
    /**
     * maxCount is the total limit. preselected counts images chosen before this grid, and it is
     * added to selectedPaths.size() in every limit check and in the label.
     */
    int maxCount = 0, preselected = 0;
    ArrayList<String> selectedPaths = new ArrayList<String>();
    TextView doneButton;
    private PicturePreviewDialog3 previewer;
    boolean changed;
    GridView gridView;

    /**
     * Receives selection changes from the preview. The tag lookup uses the same string that
     * getView sets on each checkbox, so imageIndex must be a grid position. When that cell is off
     * screen, no checkbox is found and only changed is set.
     */
    PicturePreviewDialog3.SelectionListener selectionListener = new PicturePreviewDialog3.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isSelected, int imageIndex) {
            changed = true;
            // checkboxes are tagged with their position so the preview can find them
            CheckBox cBox = (CheckBox) gridView.findViewWithTag("" + imageIndex);
            if (cBox != null) {
                cBox.setChecked(isSelected);
                updateDoneText();
            }
        }
    };

    public ImageGridAdapter(BaseActivity activity, List<String> paths,
                            int preselected, TextView doneButton, int maxCount, GridView gridView) {
        this.activity = activity;
        this.paths = paths;
        this.preselected = preselected;
        imageLoader = new LocalImageLoader(activity);

        views = new ArrayList<View>();
        this.doneButton = doneButton;
        this.maxCount = maxCount;
        this.gridView = gridView;
    }

    public ArrayList<String> getSelected() {
        return selectedPaths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by every preview: it is cleared and refilled with one model on each cell tap.
     */
    ArrayList<TopicImageModel> topicImages = new ArrayList<TopicImageModel>();

    class ImageGridViewHolder {
        ImageView image;
        CheckBox checkBox;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ImageGridViewHolder holder;
        final String path = paths.get(position);

        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.imgsitem, null);
            // The cell side is the screen width minus 40dp of spacing, split into three. For
            // example, a 1080 px width where 40dp is 120 px gives 320 px square cells.
            int width = (activity.displayWidth - DensityUtils.dipToPx(activity,
                    40.0F)) / 3;
            v.setLayoutParams(new AbsListView.LayoutParams(width, width));

            holder = new ImageGridViewHolder();

            holder.image = (ImageView) v.findViewById(R.id.imageView1);
            holder.image.getLayoutParams().width = width;
            holder.image.getLayoutParams().height = width;

            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            v.setTag(holder);

        } else {
            holder = (ImageGridViewHolder) v.getTag();
        }

        // The old listener is removed first. Otherwise, setting the checked state of a recycled
        // checkbox would run the previous cell's listener and change selectedPaths for the wrong
        // path.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectedPaths.contains(path)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // This string tag is what selectionListener searches for, so it must be reset on every
        // bind as cells are recycled.
        holder.checkBox.setTag("" + position);
        holder.position = position;

        activity.imageLoader.loadImage(path,
                holder.image, ImageCacheHelper.getAvatarOptions(R.drawable.imgbg));

        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        StatisticsHelper.logEvent(activity, "ImgSelect1",
                                "item_click");
                        if (isChecked) {
                            // Example with maxCount 9 and preselected 2: with six paths ticked, 8
                            // < 9, so a seventh is added. With seven ticked, 9 is not below 9, so
                            // the box is unchecked again. That fires this listener with isChecked
                            // false, which removes nothing and only refreshes the label.
                            if (preselected + selectedPaths.size() < maxCount
                                    &&
                                    !selectedPaths.contains(path)) {
                                selectedPaths.add(path);
                            } else {
                                // A path that is already in selectedPaths and within the limit is
                                // left as it is; it is not added twice and the label is not
                                // updated.
                                if (preselected + selectedPaths.size() <= maxCount
                                        && selectedPaths.contains(path)) {
                                    return;
                                }
                                buttonView.setChecked(false);
                            }
                        } else {
                            selectedPaths.remove(path);
                        }
                        updateDoneText();
                    }
                });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGridViewHolder imageGridViewHolder = (ImageGridViewHolder) v
                        .getTag();
                // big and small both name this cell's path, because holder.position was set to
                // position in the same bind. The dialog opens at index 0 of the one-item list and
                // also receives selectedPaths and the grid position.
                TopicImageModel topicImage = new TopicImageModel();
                topicImages.clear();
                topicImage.big = paths.get(imageGridViewHolder.position);
                topicImage.small = path;
                topicImages.add(topicImage);
                new PicturePreviewDialog3(activity,
                        selectedPaths, preselected, maxCount,
                        activity.imageLoader, selectionListener, position)
                        .show(topicImages, 0);
            }
        });
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void updateDoneText() {

        // With a limit above one, the label adds the running total including preselected. For
        // example, preselected 1 with two ticked gives 完成[3]. A limit of one or less shows the
        // bare label.
        if (maxCount > 1) {
            doneButton.setText("完成" + "[" + (preselected + selectedPaths.size())
                    + "]");
        } else {
            doneButton.setText("完成");
        }
    }
}
