/*
 * Feeds a ListView with dish comments and draws each entry with one of two row layouts, chosen by
 * its type field: 0 is a plain comment and 1 is a comment shown with the entry it answers. The
 * adapter keeps its own list, which the constructor fills and appendComments extends, and getView
 * reads that list by position. Each row is built once, with a holder kept in the view tag, and is
 * refilled when the list reuses it. Tapping an avatar opens that user's space and logs an
 * analytics event.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.DishCommentListInfo;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * Holds the adapter's own entries; the constructor and appendComments add to it, and getCount
	 * and getView read it by the same position.
	 */
	public ArrayList<DishCommentListInfo> comments = new ArrayList<DishCommentListInfo>();
	/**
	 * Supplies the context for inflating rows, the imageLoader used for avatars, and the context
	 * passed to Navigator and StatisticsHelper.
	 */
	BaseActivity activity;

	public CommentListAdapter(BaseActivity activity,List<DishCommentListInfo> comments) {
		this.comments.addAll(comments);
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return comments.size();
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
		// The type field drives both the layout choice and recycling; since getViewTypeCount is 2,
		// the ListView expects it to be 0 or 1.
		return comments.get(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Adds the new entries after the current ones, so existing positions keep their rows, then
	 * asks the list to redraw.
	 */
	public void appendComments(List<DishCommentListInfo> lis){
		comments.addAll(lis);
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the views of a plain comment row so that a reused row is refilled without repeated
	 * findViewById calls.
	 */
	class CommonViewHolder {
		//评论用户
		public TextView userName;
		//楼层
		public TextView floorNumber;
		//评论内容
		public TextView content;
		//评论时间
		public TextView time;
		//用户头像
		public CircleRecyclingImageView userIcon;
		
	}
	
	/**
	 * Same fields as CommonViewHolder plus the text that quotes the comment being answered.
	 */
	class ReplyViewHolder {
		//评论用户
		public TextView userName;
		//楼层
		public TextView floorNumber;
		//评论内容
		public TextView content;
		//评论时间
		public TextView time;
		//用户头像
		public CircleRecyclingImageView userIcon;
		//回复内容
		public TextView replyToContent;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder commonViewHolder = null;
		ReplyViewHolder replyViewHolder = null;
		// A new row is inflated for the position's type and its holder stored in the tag; a reused
		// row only has its holder read back, which matches the type because the ListView recycles
		// views by type.
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 0:
					commonViewHolder = new CommonViewHolder();
					convertView = View.inflate(activity, R.layout.item_comment_common_cookdetail, null);
					commonViewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
					commonViewHolder.floorNumber = (TextView) convertView.findViewById(R.id.tv_floor_number);
					commonViewHolder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
					commonViewHolder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
					commonViewHolder.userIcon = (CircleRecyclingImageView) convertView.findViewById(R.id.iv_user_icon);
					convertView.setTag(commonViewHolder);
					break;
				case 1:
					replyViewHolder = new ReplyViewHolder();
					convertView = View.inflate(activity, R.layout.item_comment_reply_cookdetail, null);
					replyViewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
					replyViewHolder.floorNumber = (TextView) convertView.findViewById(R.id.tv_floor_number);
					replyViewHolder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
					replyViewHolder.replyToContent = (TextView) convertView.findViewById(R.id.tv_comment_reply_to_content);
					replyViewHolder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
					replyViewHolder.userIcon = (CircleRecyclingImageView) convertView.findViewById(R.id.iv_user_icon);
					convertView.setTag(replyViewHolder);
					break;
			}
			
		} else {
			switch (getItemViewType(position)) {
				case 0:
					commonViewHolder = (CommonViewHolder) convertView.getTag();
					break;
				case 1:
					replyViewHolder = (ReplyViewHolder) convertView.getTag();
					break;
			}
		}
		
		switch (getItemViewType(position)) {
			case 0:
				if (comments.get(position).user_info != null) {
					commonViewHolder.userName.setText(comments.get(position).user_info.n);
					activity.imageLoader.displayImage(comments.get(position).user_info.p, commonViewHolder.userIcon);
					// The user id is captured as a final local so the listener opens the user
					// shown when the row was bound; the listener is replaced on every bind, so a
					// reused row does not keep a previous user's id.
					final String userId = comments.get(position).user_info.i;
					commonViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Navigator.openOthersSpace(activity, userId, "评论", "");
							StatisticsHelper.logEvent(activity, "msj4_commentList", "gotoUserZone");
						}
					});
				}
				
				commonViewHolder.floorNumber.setText(comments.get(position).floor);
				commonViewHolder.content.setText(comments.get(position).content);
				commonViewHolder.time.setText(comments.get(position).create_time);
				break;
			case 1:
				if (comments.get(position).user_info != null) {
					replyViewHolder.userName.setText(comments.get(position).user_info.n);
					activity.imageLoader.displayImage(comments.get(position).user_info.p, replyViewHolder.userIcon);
					final String userId = comments.get(position).user_info.i;
					replyViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Navigator.openOthersSpace(activity, userId, "评论", "");
							StatisticsHelper.logEvent(activity, "msj4_commentList", "gotoUserZone");
						}
					});
				}
				
				replyViewHolder.floorNumber.setText(comments.get(position).floor);
				
				replyViewHolder.content.setText(comments.get(position).content);
				if (comments.get(position).reply_info != null && comments.get(position).reply_info.user_info != null) {
					// Builds the quote as the reply user's n, a bar, the replied floor, a
					// full-width colon and the replied content, e.g. n "A", floor 3 and content
					// "ok" give "A|3：ok"; String.valueOf turns a null n into the text "null".
					replyViewHolder.replyToContent.setText(new StringBuilder(String.valueOf(comments.get(position).reply_info.user_info.n)).append("|").append(comments.get(position).reply_info.floor).append("：").append(comments.get(position).reply_info.content));
				} else {
					// Cleared explicitly so a reused row does not show the quote from the comment
					// it held before.
					replyViewHolder.replyToContent.setText("");
				}
				
				
				replyViewHolder.time.setText(comments.get(position).create_time);
				break;
		}
		return convertView;
	}

}
