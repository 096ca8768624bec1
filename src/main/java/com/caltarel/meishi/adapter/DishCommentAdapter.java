/*
 * Backs a list view with dish comment rows, each drawn by a DishCommentView that is created or
 * recycled and then bound with the shared image loader, the item, its position and the caller's
 * action listener. The constructor and replaceItems copy items into the adapter's own list, so
 * changes made later to the caller's list are not seen. Row types come from each item's image
 * count, capped at 4, so rows with different picture layouts are recycled separately.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.DishCommentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论Adapder
 */
public class DishCommentAdapter extends BaseAdapter {

	/**
	 * Holds the rows in display order; getCount and getView index straight into it.
	 */
	private List<DishCommentModel> items = new ArrayList<DishCommentModel>();
	private Context context;

	private ImageLoaderHelper imageLoader;

	public interface ItemActionListener<T> {
		int CODE_1 = 1;
		int CODE_2 = 2;
		int CODE_3 = 3;
		int CODE_4 = 4;
		int CODE_5 = 5;
		int CODE_6 = 6;
		int CODE_7 = 7;
		int CODE_8 = 8;
		int CODE_9 = 9;

		void onItemAction(int action, T t, int position);
	}

	private DishCommentView.ActionListener listener;

	public DishCommentAdapter(Context context, List<DishCommentModel> items, DishCommentView.ActionListener listener) {
		this.context = context;
		this.listener = listener;
		// One loader is shared by every row bound here, using the common loading image as
		// placeholder.
		this.imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * With isclear true this replaces the rows and with false it appends; null items with isclear
	 * true leaves the list empty.
	 */
	public void replaceItems(ArrayList<DishCommentModel> items, boolean isclear) {
		if (isclear) {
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

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Counts 0 to 3 get their own type and 4 or more share type 4, e.g. img_num 7 gives 4; the
		// result must stay within the 5 types declared below.
		int img_num = items.get(position).img_num;
		return img_num < 4 ? img_num : 4;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DishCommentView view = null;

		if (convertView == null) {
			view = new DishCommentView(context);
		} else {
			// The cast holds because every row this adapter returns is a DishCommentView.
			view = (DishCommentView) convertView;
		}

		DishCommentModel item = items.get(position);

		view.bind(imageLoader, item, position, listener);

		return view;
	}

	/**
	 * Builds and binds a standalone row with no recycling, for callers that lay out a comment
	 * outside this list.
	 */
	public static View createView(Context context, ImageLoaderHelper imageLoader, DishCommentModel item, int position, DishCommentView.ActionListener listener) {
		DishCommentView view = new DishCommentView(context);
		view.bind(imageLoader, item, position, listener);
		return view;
	}

}
