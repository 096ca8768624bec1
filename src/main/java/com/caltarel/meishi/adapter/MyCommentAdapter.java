/*
 * Shows the user's own recipe comments in a list and deletes them on request. Each row uses one of
 * two layouts, plain or with a quoted reply, chosen by whether the comment has a quote, and
 * getView fills the row and wires its delete button to deleteComment. deleteComment sends a delete
 * request through UILApplication.dataManager, and the success callback removes the row by index
 * and refreshes the list. The deleting flag, cleared by both callbacks, keeps a second request
 * from starting while one is pending. Delete-button margins are measured once per layout type and
 * kept in public fields.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.MyCommentListInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DelUserCommentResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {

	BaseActivity activity;

	public ArrayList<MyCommentListInfo> comments = new ArrayList<MyCommentListInfo>();

	/**
	 * The list is copied with addAll, so later changes to the caller's list don't reach the
	 * adapter.
	 */
	public MyCommentAdapter(BaseActivity activity, List<MyCommentListInfo> comments) {
		super();
		this.activity = activity;
		this.comments.addAll(comments);
	}

	/**
	 * Must be set before deleteComment does anything; with no listener the call returns without
	 * sending a request.
	 */
	public OnDeleteListener listener;

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.listener = listener;
	}

	public static interface OnDeleteListener {
		public void onDelete();
	}

	public void deleteComment(final int position) {
		if (listener != null) {
			// onDelete fires on every call, even when a request is already pending and no new one
			// is sent.
			listener.onDelete();
			if (!deleting) {
				deleting = true;
				StatisticsHelper.logEvent(activity, "MyDishCommentPage", "recipe_item_del_click" + position);
				// Identifies the client by app version and BaseActivity.deviceId; it is passed to
				// the request along with the headers and params.
				String deviceId = "Version:cookbook" + CommonUtils.getVersionName(activity) + ";udid:" + BaseActivity.deviceId;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("format", "json");
				params.put("pid", comments.get(position).id1);
				params.put("act", "del");
				HashMap<String, String> headers = new HashMap<String, String>();
				try {
					// Basic auth is added only for a signed-in user: email and password joined by
					// a colon, encoded as UTF-8 and then as Base64. With no user, the request goes
					// out without the header.
					if (UserSession.getInstance().userInfo != null) {
						headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				UILApplication.dataManager.request("https://api.cookbook.example/v2/do_pl.php", DelUserCommentResult.class, deviceId, headers, params, new ContextResponseListener(activity, "") {

					@Override
					public void onBaseResponse(Object result) {
						DelUserCommentResult delResult = (DelUserCommentResult) result;
						if (delResult != null) {
							if (delResult.code > 0) {
								Toast.makeText(activity, "删除成功!", Toast.LENGTH_SHORT).show();
								// position is the index captured when the button was bound, so the
								// removal targets whatever sits at that index when the response
								// arrives.
								comments.remove(position);
								notifyDataSetChanged();
							} else {
								Toast.makeText(activity, "删除失败!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity, "请求处理出错了!", Toast.LENGTH_SHORT).show();
						}
						// Cleared on every outcome, including a null result, so a later delete can
						// run.
						deleting = false;
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors clear the flag too; without this, deleting would stay
						// true and block every later delete.
						deleting = false;
						Toast.makeText(activity, "网络不给力，删除失败!", Toast.LENGTH_SHORT).show();
					}

				});
			}
		}
	}

	public boolean deleting = false;

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 is the plain layout and 1 the reply layout; with getViewTypeCount returning 2, the
		// ListView hands back only a recycled row of the same type, which the getTag casts in
		// getView depend on.
		return comments.get(position).quote == null ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Appends to the end and refreshes; existing rows keep their indices.
	 */
	public void addComments(List<MyCommentListInfo> comments2) {
		comments.addAll(comments2);
		notifyDataSetChanged();
	}

	class CommentViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView floor;
		public TextView content;
		public Button deleteButton;
	}

	class ReplyCommentViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView floor;
		public TextView content;
		public TextView replyContent;
		public Button deleteButton;
	}

	/**
	 * Cached delete-button margins in pixels, one pair per layout type; a value of 0 means not yet
	 * measured.
	 */
	public int bottomMargin;
	public int topMargin;
	public int replyBottomMargin;
	public int replyTopMargin;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's view type is set; the other stays null and is never
		// read.
		CommentViewHolder commentHolder = null;
		ReplyCommentViewHolder replyCommentHolder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				commentHolder = new CommentViewHolder();
				convertView = View.inflate(activity, R.layout.item_comment_common_mydishcommentlist, null);
				commentHolder.icon = (ImageView) convertView.findViewById(R.id.iv_dish_icon);
				commentHolder.title = (TextView) convertView.findViewById(R.id.tv_dish_name);
				commentHolder.floor = (TextView) convertView.findViewById(R.id.tv_floor_number);
				commentHolder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				commentHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(commentHolder);
				break;
			case 1:
				replyCommentHolder = new ReplyCommentViewHolder();
				convertView = View.inflate(activity, R.layout.item_comment_reply_mydishcommentlist, null);
				replyCommentHolder.icon = (ImageView) convertView.findViewById(R.id.iv_dish_icon);
				replyCommentHolder.title = (TextView) convertView.findViewById(R.id.tv_dish_name);
				replyCommentHolder.floor = (TextView) convertView.findViewById(R.id.tv_floor_number);
				replyCommentHolder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				replyCommentHolder.replyContent = (TextView) convertView.findViewById(R.id.tv_comment_reply_to_content);
				replyCommentHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(replyCommentHolder);
				break;
			default:
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 0:
				commentHolder = (CommentViewHolder) convertView.getTag();
				break;
			case 1:
				replyCommentHolder = (ReplyCommentViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:

			activity.imageLoader.loadImage(comments.get(position).img, commentHolder.icon);
			commentHolder.title.setText(comments.get(position).title);
			// Floor numbers are hidden in both layouts.
			commentHolder.floor.setVisibility(View.GONE);
			commentHolder.content.setText(comments.get(position).comment);
			commentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteComment(position);
				}
			});
			// center the delete button vertically in the measured row
			DensityUtils.measureView(convertView);
			int itemHeight = convertView.getMeasuredHeight();
			LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) commentHolder.deleteButton.getLayoutParams();
			if (bottomMargin == 0) {
				// Example: a row measured at 300 px on a density-3 screen, where 80 dp is 240 px,
				// gives topMargin 30 and bottomMargin equal to the layout's own bottom margin plus
				// 30. The values come from the first plain row drawn and are reused for all later
				// ones; if bottomMargin works out to 0, it is measured again on the next row.
				bottomMargin = delParams.bottomMargin + (itemHeight - DensityUtils.dip2px(activity, 80)) / 2;
				topMargin = (itemHeight - DensityUtils.dip2px(activity, 80)) / 2;
			}
			delParams.setMargins(delParams.leftMargin, topMargin, delParams.rightMargin, bottomMargin);
			commentHolder.deleteButton.setLayoutParams(delParams);
			break;
		case 1:
			activity.imageLoader.loadImage(comments.get(position).img, replyCommentHolder.icon);
			replyCommentHolder.title.setText(comments.get(position).title);
			replyCommentHolder.floor.setVisibility(View.GONE);
			// Always true here, since a row gets type 1 only when its quote is non-null.
			if (comments.get(position).quote != null) {
				replyCommentHolder.content.setText(comments.get(position).comment);
				replyCommentHolder.replyContent.setText(comments.get(position).quote.content);
			}
			replyCommentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteComment(position);
				}
			});
			DensityUtils.measureView(convertView);
			int reItemHeight = convertView.getMeasuredHeight();
			LinearLayout.LayoutParams reDelParams = (LinearLayout.LayoutParams) replyCommentHolder.deleteButton.getLayoutParams();
			if (replyBottomMargin == 0) {
				// Same centring as the plain rows, but kept separately in replyTopMargin and
				// replyBottomMargin because the reply layout is measured on its own.
				replyBottomMargin = reDelParams.bottomMargin + (reItemHeight - DensityUtils.dip2px(activity, 80)) / 2;
				replyTopMargin = (reItemHeight - DensityUtils.dip2px(activity, 80)) / 2;
			}
			reDelParams.setMargins(reDelParams.leftMargin, replyTopMargin, reDelParams.rightMargin, replyBottomMargin);
			replyCommentHolder.deleteButton.setLayoutParams(reDelParams);
			break;
		default:
			break;
		}

		return convertView;
	}

}
