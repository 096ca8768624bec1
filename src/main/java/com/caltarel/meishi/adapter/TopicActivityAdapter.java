/*
 * Shows one image per topic-page activity and opens a detail screen when an image is tapped. The
 * list is kept by reference, so the adapter shows the caller's own list object. The click listener
 * is attached once per inflated view. It reads the row position from a view tag that every bind
 * refreshes, so a recycled image opens the activity it currently shows.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicInfo.ActivitieInfo;
import com.caltarel.meishi.ui.HuodongDetailActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.List;

public class TopicActivityAdapter extends BaseAdapter{
	
	/**
	 * Each adapter has its own loader, which uses loading_common_img as its placeholder drawable.
	 */
	private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	
	private Context context;
	private List<ActivitieInfo> activities;
	
	public TopicActivityAdapter(Context context, List<ActivitieInfo> activities) {
		this.context = context;
		this.activities = activities;
	}
	
	@Override
	public int getCount() {
		
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ActivityViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ActivityViewHolder();
			// Passing parent with false gives the row layout params from the list without
			// attaching it to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_current_hot, parent, false);
			viewHolder.hotImage = (ImageView) convertView.findViewById(R.id.iv_current_hot);
			viewHolder.hotImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type "1" opens TopicDetailActivity with gid and tid, and type "2" opens
					// HuodongDetailActivity with huodong_type and hid. Both pass "食话" as the
					// previous title; any other type does nothing.
					ActivitieInfo dataItem = activities.get((Integer) v.getTag(R.id.iv_current_hot));
					if(dataItem!=null){
						if("1".equals(dataItem.type)){
							Intent intent = new Intent(context, TopicDetailActivity.class);
							intent.putExtra("gid", dataItem.gid);
							intent.putExtra("tid", dataItem.tid);
							intent.putExtra("pre_title", "食话");
							
							context.startActivity(intent);
						}else if("2".equals(dataItem.type)){
							HuodongDetailActivity.start(context, dataItem.huodong_type,
									dataItem.hid, "食话");
						}
					}
				}
			});
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ActivityViewHolder) convertView.getTag();
		}
		// Refreshed on every bind because the click listener above looks up the item by this tag.
		viewHolder.hotImage.setTag(R.id.iv_current_hot, position);
		imageLoader.loadImage(activities.get(position).img, viewHolder.hotImage);
		return convertView;
	}
	
	class ActivityViewHolder{
		ImageView hotImage;
	}

}
