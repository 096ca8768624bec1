/*
 * Lists published topics mixed with time separator rows, choosing each row's layout by the item's
 * type. Type 1 items are disabled separators that show create_time. Every other type shows
 * summary, like count, reply count, source and a picture group. The constructor keeps the caller's
 * list itself, and addTopics appends to it without notifying, so callers need to call
 * notifyDataSetChanged for new rows to appear.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicData;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.SHListPicGroupView;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
	private ArrayList<TopicData> topics;
	private Context context;
	private ImageLoaderHelper imageLoader;

	public TopicAdapter(Context context, ArrayList<TopicData> topics, ImageLoaderHelper imageLoader) {
		this.topics = topics;
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void addTopics(ArrayList<TopicData> topics) {
		this.topics.addAll(topics);
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public boolean isEnabled(int position) {
		if (topics.get(position).type == 1) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycling within one layout, so the tag cast in getView always
		// matches the row's holder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 maps to view type 0 and any other type to 1, e.g. type 2 gives 1.
		if (topics.get(position).type == 1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicData item = topics.get(position);
		if (item.type == 1) {
			TimeSeparatorViewHolder holder;
			if (convertView == null) {
				holder = new TimeSeparatorViewHolder();
				convertView = View.inflate(context, R.layout.list_time_separater, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (TimeSeparatorViewHolder) convertView.getTag();
			}
			holder.time.setText(item.create_time);
		} else {
			TopicViewHolder holder;
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(context, R.layout.item_published_topic, null);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.zanCount = (TextView) convertView.findViewById(R.id.tv_zan_count);
				holder.picGroupView = (SHListPicGroupView) convertView.findViewById(R.id.picGroupView);
				holder.from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
				// The picture group is configured once at inflation; later binds only rebind its
				// images.
				holder.picGroupView.configure(false, null);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			holder.content.setText(item.summary);
			holder.zanCount.setText(item.ding_num);
			// e.g. comment_num 5 is shown as "5回复".
			holder.follow.setText(item.comment_num + "回复");
			// from may be null. The icon and source name are cleared when it is absent.
			if (item.from != null) {
				imageLoader.loadImage(item.from.img, holder.typeIcon);
				holder.from.setText(item.from.name);
			} else {
				holder.typeIcon.setImageDrawable(null);
				holder.from.setText("");
			}
			// Images are rebound on every bind, so a recycled row shows only this topic's
			// pictures.
			holder.picGroupView.bindImageList(imageLoader, item.imgs, false);
		}
		return convertView;
	}

	private class TopicViewHolder {
		public TextView content;
		public TextView zanCount;
		public SHListPicGroupView picGroupView;
		public TextView from;
		public ImageView typeIcon;
		public TextView follow;
	}

	private class TimeSeparatorViewHolder {
		public TextView time;
	}
}
