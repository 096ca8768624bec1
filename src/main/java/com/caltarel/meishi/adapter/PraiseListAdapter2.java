/*
 * Lists message notices (ChatListBean), each showing an avatar, an optional photo, a name, the
 * content, a prefix text and a time. A tap on the message region or the photo opens a detail
 * screen chosen by msg_type, and a tap on the avatar opens that user's space. A long press asks
 * for confirmation, then deleteItem sends a delete request through UILApplication.dataManager and
 * removes the row when the reply reports success. deleteItem casts the activity to
 * CollectionActivity, so deleting requires the adapter to have been built with that activity.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.PraiseResult.ChatListBean;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.ui.CollectionActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class PraiseListAdapter2 extends BaseAdapter {

	/**
	 * The adapter's own copy. The constructor and addItems copy elements in and skip a null or
	 * empty list.
	 */
	private ArrayList<ChatListBean> items = new ArrayList<ChatListBean>();
	private Activity activity;
	private ImageLoaderHelper imageLoader;

	public PraiseListAdapter2(Activity activity, ArrayList<ChatListBean> items,
			ImageLoaderHelper imageLoaderHelper) {
		this.activity = activity;
		imageLoader = imageLoaderHelper;

		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_praise, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_praise_content);
			holder.contentPre = (TextView) convertView
					.findViewById(R.id.tv_praise_content_pre);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_praise_time);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.iv_praise_pic);
			holder.region = (LinearLayout) convertView
					.findViewById(R.id.ll_praise_region);
			holder.front = (LinearLayout) convertView
					.findViewById(R.id.front);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// user_info is dereferenced without a check, so every item must carry it.
		ChatListBean tListBeans = items.get(position);
		imageLoader.loadImage(tListBeans.user_info.avatar, holder.avatar);

		// The picture is hidden when there is no photo URL, so a recycled row never shows the
		// previous item's picture slot.
		if (!TextUtils.isEmpty(tListBeans.photo)) {
			imageLoader.loadImage(tListBeans.photo, holder.picture);
			holder.picture.setVisibility(View.VISIBLE);
		} else {
			holder.picture.setVisibility(View.GONE);
		}

		holder.userName.setText(tListBeans.user_info.user_name);
		holder.content.setText(tListBeans.content);
		holder.contentPre.setText(tListBeans.content_pre);
		holder.time.setText(tListBeans.time);

		// New listeners are made on every bind so that each one holds the current position. The
		// avatar reacts to taps only, and front reacts to long presses only.
		holder.region.setOnClickListener(this.new ContentClickListener(position));
		holder.avatar.setOnClickListener(this.new ContentClickListener(position));
		holder.picture.setOnClickListener(this.new ContentClickListener(position));
		
		holder.front.setOnLongClickListener(new DeleteLongClickListener(position));
		holder.region.setOnLongClickListener(new DeleteLongClickListener(position));
		holder.picture.setOnLongClickListener(new DeleteLongClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView content;
		public TextView contentPre;
		public TextView time;
		public ImageView picture;
		public LinearLayout region;
		public LinearLayout front;
	}

	/**
	 * Resolves its item once, when it is built during binding. A later shift in the list does not
	 * change which item it opens.
	 */
	public class ContentClickListener implements View.OnClickListener {
		private ChatListBean praise;

		public ContentClickListener(int position) {
			this.praise = items.get(position);
		}

		@Override
		public void onClick(View v) {
			// One class serves three views, so the clicked view's id picks the action.
			switch (v.getId()) {
			case R.id.ll_praise_region:
			case R.id.iv_praise_pic: {
				// 跳转
				if ("1".equals(praise.msg_type)) {
					Intent intent = new Intent(PraiseListAdapter2.this.activity,
							CookDetailActivity.class);
					intent.putExtra("dish_id", praise.recipe_id);
					intent.putExtra("title", praise.content);

					PraiseListAdapter2.this.activity.startActivity(intent);
				} else if ("2".equals(praise.msg_type)) {
					Intent intent = new Intent(PraiseListAdapter2.this.activity,
							RecipeDetailActivity.class);
					intent.putExtra("recipe_id", praise.id);
					intent.putExtra("title", praise.content);
					intent.putExtra("pre_title", "菜单");
					PraiseListAdapter2.this.activity.startActivity(intent);
				}
			}
				break;
			case R.id.iv_user_head:
				// 用户id为1时不跳转
				if (!"1".equals(praise.user_info.user_id)) {
					Navigator.openOthersSpace(
							PraiseListAdapter2.this.activity,
							praise.user_info.user_id, "消息",
							praise.user_info.user_name);
				}

				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Keeps only the index, and deleteItem reads the list at that index once the user confirms.
	 */
	public class DeleteLongClickListener implements View.OnLongClickListener{
		int position;
		public DeleteLongClickListener(int pos){
			position=pos;
		}
		@Override
		public boolean onLongClick(View view) {
			AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			
			builder.setMessage("确认要删除吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteItem(position);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			// Returning true consumes the long press, so it does not also fire the tap listener on
			// the same view.
			return true;
		}
	}
	
	/**
	 * Only items whose can_delete is "1" are sent. For any other item a toast is shown and no
	 * request goes out. target keeps the item object itself, so a successful reply removes that
	 * item even if indexes have shifted in the meantime.
	 */
	private void deleteItem(final int position){
		final CollectionActivity mact=(CollectionActivity) activity;
		final ChatListBean target = items.get(position);
		// Sent as the request's version value, combining the app version name with the static
		// device id from CollectionActivity.
		String version = "Version:recipes" + CommonUtils.getVersionName(activity)
				+ ";udid:" + CollectionActivity.deviceId;
		String url = "https://api.recipes.example/v5/msg_do1.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("do_type", "delete_other");
		params.put("notice_id", items.get(position).notice_id);
		if(!"1".equals(items.get(position).can_delete)){
			Toast.makeText(activity, "该消息不能删除", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("other_user_id", items.get(position).other_user_id);
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// Adds an HTTP Basic Authorization header only while a user is logged in. Its value is
			// the Base64 of "email:password" encoded as UTF-8.
			if(UserSession.getInstance().userInfo!=null){
				headers.put("Authorization", "Basic "
						+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
								+ ":" + UserSession.getInstance().userInfo.password)
								.getBytes("utf-8")));
			}
		
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Both the success and the error path call closeLoading on the activity.
		UILApplication.dataManager.request(url, BaseResult.class, version, headers,
				params, new ContextResponseListener(activity, "") {
					@Override
					public void onBaseResponse(Object response) {
						// Only the reply message "成功" counts as success. The row captured when
						// the delete started is then removed, if it is still in the list.
						if (((BaseResult) response).msg.equals("成功")) {
							items.remove(target);
							notifyDataSetChanged();
						} else {
							Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
						}
						mact.closeLoading();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mact.closeLoading();
						Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A null or empty list is ignored, and no redraw happens in that case.
	 */
	public void addItems(ArrayList<ChatListBean> items) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list and redraws, leaving zero rows.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
}
