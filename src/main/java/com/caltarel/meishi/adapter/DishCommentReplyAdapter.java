/*
 * Feeds a list of comment rows, each drawn by a DishCommentReplyView, from the adapter's own copy
 * of the models passed in. A view is reused only when the offered one is already a
 * DishCommentReplyView. The pixel sizes computed once in the constructor are applied only when a
 * row view is created. replaceComments and addReply change the items list, or a model's nested
 * reply_reply list, in place and then call notifyDataSetChanged so the list redraws.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.DishCommentReplyView;

import java.util.ArrayList;
import java.util.List;

public class DishCommentReplyAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Public and owned by this adapter. The constructor copies the caller's models into it, so
	 * later changes to the caller's list are not seen here. Code that edits it directly must call
	 * notifyDataSetChanged itself.
	 */
	public List<DishCommentReplyModel> items = new ArrayList<DishCommentReplyModel>();
	private int itemSize = 0;
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private DishCommentReplyView.ReplyActionListener replyListener;
	public ImageLoaderHelper imageLoader;
	
	public DishCommentReplyAdapter(Context context,ImageLoaderHelper loader,List<DishCommentReplyModel> items,DishCommentReplyView.ReplyActionListener listener){
		this.context = context;
		this.replyListener = listener;
		// 47 dp for the item's width and height and 10 dp for both gaps, each converted to pixels
		// once for this context's density.
		itemSize = com.caltarel.meishi.util.DensityUtils.dip2px(context, 47);
		horizontalSpacing = com.caltarel.meishi.util.DensityUtils.dip2px(context, 10);
		verticalSpacing = com.caltarel.meishi.util.DensityUtils.dip2px(context, 10);
		this.imageLoader = loader;
		if(items!=null){
			this.items.addAll(items);
		}
		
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
	public View getView(int position, View convertView, ViewGroup parent) {
		DishCommentReplyView reView = null;
		// instanceof is used rather than a null check, so a null convertView and a view of another
		// class both fall through to creating a new row.
		if(convertView instanceof DishCommentReplyView){
			reView = (DishCommentReplyView) convertView;
		}
		if(reView==null){
			reView = new DishCommentReplyView(context);
			reView.setItemMargins(itemSize, itemSize, horizontalSpacing, verticalSpacing);
		}
		DishCommentReplyModel model = items.get(position);
		// bind runs for new and reused rows alike, so it must overwrite everything the previous
		// position left in the view.
		reView.bind(imageLoader, model, position, replyListener);
		return reView;
	}

	/**
	 * isClear true replaces the rows and false appends after them. Null or empty input still
	 * triggers a redraw, so replaceComments(null, true) empties the list.
	 */
	public void replaceComments(List<DishCommentReplyModel> items,boolean isClear){
		if(isClear){
			this.items.clear();
		}
		if(items!=null && items.size()>0){
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}
	
	public void addReply(String comtype,String comment_id,DishCommentReplyModel parent,DishCommentReplyModel dish){
		if(comtype!=null && comtype.equals("reply_comment")){
			if(dish!=null){
				// A new top-level comment goes to index 0, so it shows first.
				items.add(0, dish);
				this.notifyDataSetChanged();
			}
		}else if(comtype!=null && comtype.equals("reply_reply")){
			//非主评论回复
			if(dish!=null && parent!=null){
				// parent is expected to be a model already held in items, so appending to its
				// reply_reply changes that row in place. The nested list is created on first use.
				if(parent.reply_reply==null){
					parent.reply_reply = new ArrayList<DishCommentReplyModel>();
				}
				parent.reply_reply.add(dish);
				this.notifyDataSetChanged();
			}else if(dish!=null && comment_id!=null) {
				DishCommentReplyModel parentNew = null;
				// Without a parent model, the first row whose comment_id equals the given id is
				// used. If no row matches, the reply is dropped and nothing redraws.
				for(DishCommentReplyModel item: this.items) {
					if(item.comment_id.equals(comment_id)) {
						parentNew = item;
						break;
					}
				}
				if(parentNew != null) {
					if(parentNew.reply_reply==null){
						parentNew.reply_reply = new ArrayList<DishCommentReplyModel>();
					}
					parentNew.reply_reply.add(dish);
					this.notifyDataSetChanged();
				}
			}
		}
	}
}
