/*
 * Supplies a Gallery with image views for a list of activities. It reports a count of 3,900,000 so
 * scrolling seems endless, and wraps each position onto the list by modulo. Item size is computed
 * once from the screen width. Every view, new or reused, is resized and handed to a shared image
 * loader.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicInfo;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	public GalleryAdapter(Context context,List<TopicInfo.ActivitieInfo> items) {
		this.context = context;
		
		this.items = items;
		// Only the first attribute of the styleable is read, defaulting to 0; recycling releases
		// the array.
		TypedArray typedArray = this.context.obtainStyledAttributes(R.styleable.HelloGallery);
		styleResId = typedArray.getResourceId(0, 0);
		typedArray.recycle();
		

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new  DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// Both sizes scale with screen width at 2:1, e.g. a 1080 px wide screen gives 792 by 396.
		itemWidth = (int) (metrics.widthPixels*550/750f);
		itemHeight = (int) (metrics.widthPixels*275/750f);
	}

	private Context context;
	int styleResId;

	private List<TopicInfo.ActivitieInfo> items;
	public int getCount() {
		
		// large count so the gallery appears to scroll endlessly
		return 1950*2000;
	}
	
	public int getDataCount(){
		return items == null ? 0 : items.size();
	}

	private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	public Object getItem(int i) {

		// Wraps the position, e.g. position 7 with 3 items returns item 1.
		return items.get(i%items.size());
	}

	public long getItemId(int i) {
		return i;
	}
	private int itemWidth = 0;
	private int itemHeight = 0;
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		ImageView imageView = null;
		if (view == null) {
			imageView = new ImageView(context);
			
			
			
		} else {
			imageView = (ImageView) view;
		}

		// Id and layout are reset on reused views too, so the id always matches the current
		// position.
		imageView.setId(i);
		imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(items.get(i%items.size()).img, imageView,ImageCacheHelper.getCornerOptions(context,R.drawable.loading_common_img));
		
		
		
		return imageView;
	}

}
