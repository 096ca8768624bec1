/*
 * Binds topic-detail comments to recycled list rows and passes taps on them to a CommentListener.
 * The constructor builds one list with the latest comments first and the regular ones after.
 * getView inflates or reuses a row and caches its views in a CommentHolder tag. It then calls
 * bindClickListeners and bindComment for that position. bindComment casts each item to
 * TopicDetailNetResult.Comment, so T has to be that type when rows are drawn.
 */
package com.caltarel.meishi.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.listeners.TapTouchListener;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 话题详情页所需评论Adapter
 * 
 */
public class CommentAdapter<T> extends BaseAdapter{
	
	/**
	 * Callbacks for one comment row, each given the row's item and position. onItemTouch fires on
	 * a long press and also gets the touch type. onItemClick fires on a plain tap, onRightClick on
	 * the right-hand area and onAvatarClick on the user head.
	 */
	public interface CommentListener<T>{
		public void onItemTouch(View item, int touchType, T data, int position);
		public void onItemClick(T data, int position);
		public void onRightClick(T data, View clickedView, int position);
		public void onAvatarClick(T data, int position);
	}
	
	/** 评论列表 */
	public ArrayList<T> items;
	
	ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	
	CommentListener<T> listener;
	
	Resources resources;
	LayoutInflater inflater;
	/**
	 * Holds only the latest comments passed to the constructor; addItems leaves it unchanged.
	 */
	private ArrayList<T> originalItems;
	
	/** 列表显示方式，是否紧凑 */
	boolean compact = false;
	
	/** 左边的缩进 */
	int leftIndent = 0;
	
	/** 显示风格 */
	int style = 0;
	
	/** 灰色 */
	private int grayColor = Color.parseColor("#999999");
	
	/** 红色 */
	private int redColor = Color.parseColor("#FF5151");
	
	/**
	 * Either list may be null. items and originalItems have no initializer, so the null checks
	 * always create fresh lists here. latestComments go into both lists and comments only into
	 * items: with 2 latest and 5 regular comments, getCount() is 7 and originalItems holds 2.
	 * compact also picks the left indent, 33dp instead of 8dp.
	 */
	public CommentAdapter(LayoutInflater inflater, ArrayList<T> comments, ArrayList<T> latestComments, boolean compact, int style){
		this.style = style;
		this.compact = compact;
		this.inflater = inflater;
		resources = inflater.getContext().getResources();
		
		if(compact){
			leftIndent = DensityUtils.dpToPx(inflater.getContext(), 33);
		} else{
			leftIndent = DensityUtils.dpToPx(inflater.getContext(), 8);
		}
		
		if(items == null){
			items = new ArrayList<T>();
		}
		if(originalItems == null){
			originalItems = new ArrayList<T>();
		}
		if(latestComments != null){
			items.addAll(latestComments);
			originalItems.addAll(latestComments);
		}
		if(comments != null){
			items.addAll(comments);
		}
	}
	

	/**
	 * Only stores the listener. Row listeners read this field when an event fires, so a later call
	 * also reaches rows already on screen.
	 */
	public void setListener(CommentListener<T> listener) {
		this.listener = listener;
	}
	
	/**
	 * 添加评语
	 * 
	 * @param items
	 */
	public void addItems(ArrayList<T> items){
		// The argument must not be null, since addAll throws on null. New comments go after the
		// existing rows, and notifyDataSetChanged redraws the list.
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Child views of one inflated comment row, kept in the row's tag so a recycled row skips
	 * findViewById. data and container are set again on every bind.
	 */
	static class CommentHolder<T>{
		T data;
		
		View container;
		
		ImageView avatar;
		View rightArea;
		ImageView zanIcon;
		TextView zanNum;
		TextView userName;
		TextView timeView;
		TextView contentView;
		LinearLayout replyLayout;
		TextView replyUserName;
		TextView replyContent;
		ImageView bestIcon;
		View topLine;
	}
	
	/**
	 * 单列的ViewHolder模板类
	 */
	static class CommentViewHolder<T>{
		public CommentViewHolder(T data){
			this.data = data;
		}
		
		T data;
		
		/** 头像 */
		public ImageView avatar;
		
		/** 列表条目 */
		public View container;
		
		/** 赞 */
		public ImageView zanIcon;
		public TextView zanNum;
		
		/** 用户名 */
		public TextView userName;
		
		/** 评论时间 */
		public TextView timeView;
		
		/** 评论内容 */
		public TextView contentView;
		
		/** 底线 */
		public View divider;
		
		/** 徽章 */
		public ImageView bestIcon;

		/** 回复词 */
		public TextView replyUserName;
		
		/** 回复内容 */
		public TextView replyContent;
		
		/** Footer显示文本 */
		public TextView footerText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentHolder<T> holder;
		// A new row is inflated and its views are looked up once; a recycled convertView already
		// carries a CommentHolder in its tag.
		if(convertView == null){
			// 没有convertView前，创建View
			convertView = inflater.inflate(R.layout.topic_detail_comment_item2, null);
			holder = new CommentHolder<T>();
			
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_head);
			holder.rightArea = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.container = convertView;
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
			holder.replyUserName = (TextView) convertView.findViewById(R.id.tv_reply_user_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.zanNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
			
			// The right area is shown or hidden only when the row is inflated. compact is set only
			// in the constructor here, so recycled rows keep the right state.
			if(compact){
				convertView.findViewById(R.id.ll_right).setVisibility(View.GONE);
			} else{
				convertView.findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
			}
			
			holder.bestIcon = (ImageView) convertView.findViewById(R.id.iv_best);
			
			convertView.setTag(holder);
		}
		else{
			holder = (CommentHolder<T>) convertView.getTag();
		}
		// The holder points at the current item before the listeners are rebuilt, because the
		// listeners read holder.data when an event fires.
		holder.data = items.get(position);
		holder.container = convertView;
		bindClickListeners(holder, position);
		
		bindComment(holder, items.get(position));
		// The first row hides its top separator. INVISIBLE still keeps the separator's space, so
		// all rows have the same height.
		if(position == 0){
			holder.topLine.setVisibility(View.INVISIBLE);
		} else{
			holder.topLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}


	private void bindClickListeners(final CommentHolder<T> holder, final int position) {
		// One listener serves both the avatar and the right area and tells them apart by view id;
		// clicks on any other view are ignored.
		View.OnClickListener listener = new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
                switch (v.getId()) {
					case R.id.iv_user_head:
						if(CommentAdapter.this.listener != null){
		                    CommentAdapter.this.listener.onAvatarClick(holder.data, position);
						}
						break;
						
					case R.id.ll_right:
						if(CommentAdapter.this.listener != null){
							CommentAdapter.this.listener.onRightClick(holder.data, v, position);
						}
						break;
				}
            }
        };
        holder.rightArea.setEnabled(true);
        holder.rightArea.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);
        // A TapTouchListener on the whole row splits touches into long presses, passed on with
        // their touch type, and plain taps. The position captured is the one from this bind.
        holder.container.setOnTouchListener(new TapTouchListener() {

			@Override
			public void onLongPress(View view, int touchType) {
				if(CommentAdapter.this.listener != null){
					CommentAdapter.this.listener.onItemTouch(holder.container, touchType, holder.data, position);
				}
			}

			@Override
			public void onClick(View view) {
				if(CommentAdapter.this.listener != null){
					CommentAdapter.this.listener.onItemClick(holder.data, position);
				}
			}
		});
	}
	
	private void bindComment(CommentHolder<T> viewHolder, T item){
		TopicDetailNetResult.Comment comment = (TopicDetailNetResult.Comment) item;
		// The avatar is reset to the placeholder first, so a recycled row does not show the
		// previous comment's image while the new one loads or when there is no URL.
		viewHolder.avatar.setImageResource(R.drawable.loading_common_img);
		if (comment == null || viewHolder == null) {
			return;
		}
		
		//设置头像和用户名
		if(comment.user_info != null){
			if (!TextUtils.isEmpty(comment.user_info.avatar)) {
				imageLoader.loadImage(comment.user_info.avatar, viewHolder.avatar);
			}
			BitmapUtils.setUserVerified(viewHolder.avatar, comment.user_info);
			
			// is_lz of 1 appends the 【楼主】 suffix: user_name "abc" shows as "abc【楼主】". A null name
			// becomes empty first.
			if(comment.user_info.is_lz == 1){
				viewHolder.userName.setText(CommonUtils.nullToEmpty(comment.user_info.user_name)
						 + "【楼主】");
			}else{
				viewHolder.userName.setText(CommonUtils.nullToEmpty(comment.user_info.user_name));
			}
		}else{
			// Without user info, the name is cleared and the verified flag removed, so a recycled
			// row does not keep the old user's state.
			viewHolder.userName.setText("");
			BitmapUtils.setUserVerifiedFlag(viewHolder.avatar, null);
		}
		
		//评论内容如果有引用
		if(comment.quote != null && !TextUtils.isEmpty(comment.quote.user_name)){
			viewHolder.replyLayout.setVisibility(View.VISIBLE);
			viewHolder.replyContent.setText(CommonUtils.nullToEmpty(comment.quote.content));
			viewHolder.replyUserName.setText(CommonUtils.nullToEmpty(comment.quote.user_name));
		}else{
			viewHolder.replyLayout.setVisibility(View.GONE);
		}
		
		//设置评论内容
		viewHolder.contentView.setText(CommonUtils.nullToEmpty(comment.content));
		
		//设置赞/顶/点赞数
		viewHolder.zanNum.setText(CommonUtils.fromIntToMoney(comment.ding_num));
		// is_ding of 1 makes the count red with the filled icon; any other value gives grey and
		// the empty icon. Both branches set both, because rows are recycled.
		if(comment.is_ding == 1){
			viewHolder.zanNum.setTextColor(redColor);
			viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
		} else{
			viewHolder.zanNum.setTextColor(grayColor);
			viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
		}
		
		//设置显示时间
		viewHolder.timeView.setText(CommonUtils.nullToEmpty(comment.create_time));
		
		//设置徽章
		viewHolder.bestIcon.setVisibility(View.GONE);
		// The badge was hidden just above and is shown again only for a non-empty URL, so a reused
		// row never keeps an old badge.
		if(!TextUtils.isEmpty(comment.best_icon)){
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
			imageLoader.loadImage(comment.best_icon, viewHolder.bestIcon);
		}
	}
	
}
