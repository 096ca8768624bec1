/*
 * Lists image folders described by maps with filename, filecount and imgpath keys, showing each
 * folder's name, image count and a preview from LocalImageLoader. It does not use convertView;
 * instead it keeps every row it builds in views and every decoded preview in bitmaps, both indexed
 * by position. As a result, each row and its image are created once and reused afterwards. The
 * data list is held by reference, and bitmaps is sized from it at construction.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.listeners.ImageBitmapCallback;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.LocalImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileFolderAdapter extends BaseAdapter {

    List<HashMap<String, String>> data;
    String nameKey = "filename", countKey = "filecount", pathKey = "imgpath";
    BaseActivity activity;
    LocalImageLoader imageLoader;
    List<View> views;
    /**
     * The highest position a row has been built for; -1 means no row has been built yet.
     */
    private int lastPosition = -1;
    /**
     * One slot per folder, filled by the load callback. It is sized once, so it matches data only
     * while data keeps its size from construction.
     */
    Bitmap[] bitmaps;

    public FileFolderAdapter(BaseActivity activity,
                             List<HashMap<String, String>> list) {
        this.activity = activity;
        data = list;
        bitmaps = new Bitmap[list.size()];
        imageLoader = new LocalImageLoader(activity);
        views = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FileFolderViewHolder {
        public TextView name;
        public TextView count;
        public ImageView photo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;

        FileFolderViewHolder holder;
        // A row is built only for a position above lastPosition. Any other position reads
        // views.get(position), which matches only while positions are first requested in ascending
        // order without gaps. For example, after 0, 1, 2 a request for 1 returns the row built for
        // 1.
        if (position != lastPosition && position > lastPosition) {
            holder = new FileFolderViewHolder();

            v = LayoutInflater.from(activity).inflate(
                    R.layout.imgfileadapter, null);

            holder.photo = (ImageView) v.findViewById(R.id.filephoto_imgview);
            holder.count = (TextView) v.findViewById(R.id.filecount_textview);
            holder.name = (TextView) v.findViewById(R.id.filename_textview);
            v.setTag(holder);
            views.add(v);
            lastPosition = position;
        } else {
            FileFolderViewHolder fileViewHolder = (FileFolderViewHolder) views
                    .get(position).getTag();
            v = views.get(position);
            holder = fileViewHolder;
        }


        holder.name.setText(data.get(position).get(nameKey));
        holder.count.setText(data.get(position).get(countKey));

        // cache the loaded bitmap so it is only decoded once per folder
        if (bitmaps[position] == null) {
            imageLoader.loadImageInto(holder.photo, new ImageBitmapCallback() {
                @Override
                public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
                    // The bitmap is stored before it is shown, so the next getView for this
                    // position skips the loader.
                    bitmaps[position] = bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }, data.get(position).get(pathKey));
        } else {
            holder.photo.setImageBitmap(bitmaps[position]);
        }

        return v;
    }
}
