/*
 * Feeds a list of user activity entries, each drawn by a UserTrackItemView built for one of nine
 * track types. getItemViewType maps the item's t field (1 to 9) to view types 0 to 8 so the list
 * recycles views only among rows of the same type; getView adds one back before building a view.
 * The image loader comes from the hosting BaseActivity when there is one, otherwise a new helper
 * with a placeholder drawable. setItems appends a batch or, with refresh, replaces the contents.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.UserTrackResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.UserTrackItemView;

import java.util.ArrayList;
import java.util.List;

public class UserTrackAdapter extends BaseAdapter {
	
	public static final int TRACK_TYPE_1 = 1;
	public static final int TRACK_TYPE_2 = 2;
	public static final int TRACK_TYPE_3 = 3;
	public static final int TRACK_TYPE_4 = 4;
	public static final int TRACK_TYPE_5 = 5;
	public static final int TRACK_TYPE_6 = 6;
	public static final int TRACK_TYPE_7 = 7;
	public static final int TRACK_TYPE_8 = 8;
	public static final int TRACK_TYPE_9 = 9;
	
	
	private ImageLoaderHelper imageLoader;
	private Context context;
	private List<UserTrackResult.ListItem> items = new ArrayList<UserTrackResult.ListItem>();
	private SHListItemView.OnItemClickListener listener;

	public UserTrackAdapter(Context context, List<UserTrackResult.ListItem> items,SHListItemView.OnItemClickListener listener) {
		this.listener = listener;
		this.context = context;
		// Uses the activity's shared loader when the context is a BaseActivity with one; otherwise
		// a local helper with the common loading image.
		if (context instanceof BaseActivity) {
			imageLoader = ((BaseActivity) context).imageLoader;
		}
		if (imageLoader == null) {
			imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
		}
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * With refresh false the batch goes after the existing entries; with true the list is cleared
	 * first. A null batch adds nothing but still redraws.
	 */
	public void setItems(List<UserTrackResult.ListItem> items, boolean refresh) {
		if (refresh) {
			this.items.clear();
		}
		
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	// unknown track types fall back to view type 7
	@Override
	public int getItemViewType(int position) {
		UserTrackResult.ListItem item = items.get(position);
		// t of 4 gives view type 3; t of 0 or 12 gives 7, which renders as track type 8.
		if (item.t >= TRACK_TYPE_1 && item.t <= TRACK_TYPE_9) {
			return item.t - 1;
		}
		return 7;
	}
	
	@Override
	public int getViewTypeCount() {
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Adding one turns the view type back into a track number, so an unknown t builds a type-8
		// view.
		int type = getItemViewType(position) + 1;
		UserTrackItemView v;
		if (convertView == null) {
			v = new UserTrackItemView(context,type);
			// The listener is set only on new views; a reused view keeps the one it got when
			// created.
			v.setSHListItemListener(listener);
		} else {
			// A reused view came from the same view type, so it is already built for this track
			// type and only needs binding.
			v = (UserTrackItemView) convertView;
		}
		UserTrackResult.ListItem item = items.get(position);
		v.bind(imageLoader, item, position);
		return v;
	}

}
