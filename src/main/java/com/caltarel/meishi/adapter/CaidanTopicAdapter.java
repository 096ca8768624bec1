/*
 * Fills a list with topic menu cards. Each card shows one photo, a favourite count, a title, a
 * description and an optional author. getView reuses row views through a holder stored in the tag,
 * and the first row hides its top divider. addItems appends and refreshes.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.CaidanInfo;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class CaidanTopicAdapter extends BaseAdapter {

	Context context;
	ImageLoaderHelper imageLoader;
	public ArrayList<CaidanInfo> items = new ArrayList<CaidanInfo>();
	int imageHeight;

	public CaidanTopicAdapter(ImageLoaderHelper imageLoader, Context context,
			List<CaidanInfo> items, int imageHeight) {
		this.imageLoader = imageLoader;
		this.context = context;
		// Null or empty input leaves the list empty.
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		this.imageHeight = imageHeight;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId return no data; rows come from items by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Null or empty input adds nothing, but the list is still refreshed.
	 */
	public void addItems(List<CaidanInfo> list) {
		if (list != null && list.size() > 0) {
			this.items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CaidanTopicHolder holder;
		if (convertView == null) {
			holder = new CaidanTopicHolder();
			convertView = View.inflate(context,
					R.layout.item_caidan_list_topic_menu_nodelete, null);
			holder.topLine = convertView.findViewById(R.id.topline);
			holder.imagesContainer = (View) convertView
					.findViewById(R.id.ll_ivs);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_11);
			holder.favContainer = (View) convertView
					.findViewById(R.id.ll_fav_num);
			holder.favCount = (TextView) holder.favContainer
					.findViewById(R.id.tv_fav_num);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.descr = (TextView) convertView.findViewById(R.id.tv_descr);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.authorName = (TextView) convertView
					.findViewById(R.id.tv_name);

			// The photo height is set once, when the row view is created.
			holder.photo.getLayoutParams().height = imageHeight;

			convertView.setTag(holder);
		} else {
			holder = (CaidanTopicHolder) convertView.getTag();
		}
		holder.imagesContainer
				.setBackgroundColor(Color.WHITE);
		CaidanInfo info = items.get(position);
		// Row 0 hides its top line so no divider shows above the first card.
		if (position == 0) {
			// 是第一个menu
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		// A missing photo makes the view INVISIBLE, keeping its space, so rows line up.
		if (info.photo != null) {
			holder.photo.setVisibility(View.VISIBLE);
			imageLoader.loadImage(info.photo, holder.photo);
		} else {
			holder.photo.setVisibility(View.INVISIBLE);
		}
		// Concatenating with an empty string turns fav_num into text before setText.
		holder.favCount.setText(info.fav_num + "");
		holder.title.setText(info.title);
		holder.descr.setText(info.descr);
		// Without user_info, the name and avatar are cleared as well as hidden, so a recycled row
		// shows nothing of its previous author.
		if (info.user_info != null) {
			holder.authorName.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.authorName.setText(info.user_info.n);
			imageLoader.loadImage(info.user_info.avatar, holder.avatar);
			BitmapUtils.setUserVerified(holder.avatar, info.user_info);
		} else {
			holder.authorName.setText("");
			holder.authorName.setVisibility(View.GONE);
			holder.avatar.setImageDrawable(null);
			holder.avatar.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Views looked up once per row view and kept in its tag.
	 */
	class CaidanTopicHolder {

		String photoUrl;
		View topLine, shareIcon, favContainer, imagesContainer, overlayView;
		TextView title, shareCount, commentCount, likeCount, descr,
				favCount, collectCount, dateLabel, badgeView,
				authorName;
		ImageView photo, avatar;
	}
}
