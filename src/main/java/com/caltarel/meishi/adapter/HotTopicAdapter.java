/*
 * Shows hot topics as SHListItemView rows, each bound with the shared image loader and the click
 * listener passed in. The list starts from a TopicInfo's hot_topic, grows through appendHotTopics
 * and is replaced through setHotTopics.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicInfo;
import com.caltarel.meishi.netresponse.MoreHotTopicResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.SHListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多热门话题列表所需Adapter
 * 
 */
public class HotTopicAdapter extends BaseAdapter{

	private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

	private List<TopicColumnNetResult.TopicItem> topics = new ArrayList<TopicColumnNetResult.TopicItem>();

	private Activity activity;
	private SHListItemView.OnItemClickListener listener;
	
	/**
	 * @param activity
	 * @param topicInfo
	 * 热门话题消息
	 * @param listener
	 * 点击响应
	 */
	public HotTopicAdapter(Activity activity, TopicInfo topicInfo, SHListItemView.OnItemClickListener listener){
		this.activity = activity;
		this.listener = listener;
		if(topicInfo != null && topicInfo.hot_topic != null){
			topics.addAll(topicInfo.hot_topic);
		}
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; topics cannot be reached through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is an SHListItemView, so a recycled convertView can be rebound directly.
		if(convertView == null){
			convertView = new SHListItemView(activity);
		}
		TopicColumnNetResult.TopicItem item = topics.get(position);
		((SHListItemView)convertView).bind(imageLoader, item, listener);
		return convertView;
	}
	
	public void appendHotTopics(MoreHotTopicResult more){
		// A null result or a null list is ignored and nothing is redrawn; otherwise the new topics
		// go after the current ones.
		if(more != null && more.hot_topic != null){
			topics.addAll(more.hot_topic);
			this.notifyDataSetChanged();
		}
	}
	
	public void setHotTopics(TopicInfo topicInfo){
		// The list is cleared first, so a null TopicInfo leaves it empty. notifyDataSetChanged is
		// always called, so the cleared state is drawn too.
		topics.clear();
		if(topicInfo != null && topicInfo.hot_topic != null){
			topics.addAll(topicInfo.hot_topic);
		}
		this.notifyDataSetChanged();
	}

}
