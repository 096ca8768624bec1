/*
 * Shows a list of users with avatar, verified flag, name, an optional description and a follow
 * button whose icon depends on the entry's type (0, 1 or 2). Every follow button shares one
 * listener supplied by the caller, and each bind stores the current UserFollowInfo as the button's
 * tag so the listener can tell which user was tapped. Entries are appended through addFollows or
 * the public follows list. getItem and getItemId return null and 0, so the entries are reached
 * only through follows.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.UserSession;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends BaseAdapter {
	/**
	 * Public and changed in place; changes made outside addFollows show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<UserFollowInfo> follows = new ArrayList<UserFollowInfo>();
	BaseActivity activity;
	View.OnClickListener followClickListener; 

	public UserFollowAdapter(BaseActivity activity, List<UserFollowInfo> list,View.OnClickListener listener) {
		super();
		this.activity = activity;
		if (list != null) {
			this.follows.addAll(list);
		}
		this.followClickListener = listener;
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * A null list adds nothing but still refreshes the view.
	 */
	public void addFollows(List<UserFollowInfo> list) {
		if (list != null) {
			follows.addAll(list);
		}
		notifyDataSetChanged();
	}

	class FollowViewHolder {
		CircleRecyclingImageView avatarView;
		TextView nameText;
		TextView descriptionText;
		ImageView followButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FollowViewHolder holder = null;
		if (convertView == null) {
			holder = new FollowViewHolder();
			convertView = View.inflate(activity,  R.layout.item_user_follow_list, null);
			holder.avatarView = (CircleRecyclingImageView) convertView.findViewById(R.id.iv_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_descr);
			holder.followButton = ((ImageView)convertView.findViewById(R.id.iv_follow));
			// Attached once at inflation because the listener is shared; which user it acts on
			// comes from the tag set on each bind.
			holder.followButton.setOnClickListener(followClickListener);
			convertView.setTag(holder);
		} else {
			holder = (FollowViewHolder) convertView.getTag();
		}
		
		activity.imageLoader.loadImage(follows.get(position).user_photo,holder.avatarView);
		// The verified mark on the avatar follows the entry's if_v value.
		BitmapUtils.setUserVerifiedFlag(holder.avatarView, follows.get(position).if_v);
		
		holder.nameText.setText(follows.get(position).user_name);
		if (follows.get(position).description != null && !"".equals(follows.get(position).description) && !"null".equals(follows.get(position).description)) {
			holder.descriptionText.setText(follows.get(position).description);
		}
		// Blank descriptions, as judged by CommonUtils.isBlank, hide the text view; both branches
		// set visibility because recycled rows keep the previous state.
		if(CommonUtils.isBlank(follows.get(position).description)){
			holder.descriptionText.setVisibility(View.GONE);
		}else{
			holder.descriptionText.setVisibility(View.VISIBLE);
			holder.descriptionText.setText(follows.get(position).description);
		}
		// Refreshed on every bind so the shared listener sees the user now shown in this row.
		holder.followButton.setTag(follows.get(position));
		
		// no follow button on the current user's own entry
		if (UserSession.getInstance().userInfo == null || !follows.get(position).user_id.equals(UserSession.getInstance().userInfo.user_id)) {
			holder.followButton.setVisibility(View.VISIBLE);
		} else {
			holder.followButton.setVisibility(View.GONE);
		}
		// Types 0, 1 and 2 each pick an icon; any other value leaves whatever icon the recycled
		// button already had.
		switch(follows.get(position).type){
		case 0:
			holder.followButton.setImageResource(R.drawable.guanzhu_icon);
			break;
		case 1:
			holder.followButton.setImageResource(R.drawable.yiguanzhu_icon);
			break;
		case 2:
			holder.followButton.setImageResource(R.drawable.huxiang_icon);
			break;
		}
		return convertView;
	}
}
