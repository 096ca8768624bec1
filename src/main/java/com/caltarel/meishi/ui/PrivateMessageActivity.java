/*
 * Shows a one-to-one private chat with the user whose id arrives in the launching intent, caching
 * the conversation in SharedPreferences and syncing it with a remote chat service. onCreate reads
 * the cache through loadMessages and then calls fetchMessages when online; applyRemoteResult
 * merges new messages into the newest-first list `messages` and saves it. loadNextPage then feeds
 * that list to MessageAdapter eight rows at a time, oldest row at the top. Sending goes through
 * sendMessage, which appends the reply to the adapter, adds it to the cache and saves again.
 * Long-pressing a bubble opens a copy popup that uses the adapter's pressed view and pressed type.
 */
package com.caltarel.meishi.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.From_User;
import com.caltarel.meishi.mode.Msg_Info;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.PrivateMessageResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.ArrowPopup;
import com.caltarel.meishi.view.ArrowPopup.PopupAlignment;
import com.caltarel.meishi.view.MyListView2;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageActivity extends BaseActivity {
	private String otherUserId;
	private int msgType;
	private String goodsId;
	private EditText inputEdit;
	private Button sendButton;
	/**
	 * List view that can notify on size changes; older pages are revealed when scrolling stops at
	 * its first row.
	 */
	private MyListView2 messageList;
	// Cached conversation, newest message first
	private ArrayList<Msg_Info> messages;
	private MessageAdapter messageAdapter;
	/**
	 * Last parsed response, shared by the send and fetch callbacks; applyRemoteResult reads this
	 * field, so it must be assigned first.
	 */
	private PrivateMessageResult result;
	/**
	 * Id of the newest cached message, sent as last_msg_id; stays "0" when nothing is cached.
	 */
	private String lastMsgId;
	private String myUserId;
	/**
	 * Unread count passed in by the caller; after a successful fetch it is subtracted from the
	 * global badge.
	 */
	private int unreadCount = 0;
	private SharedPreferences chatPrefs;

	/**
	 * Number of entries of `messages`, counted from index 0, already handed to the adapter; the
	 * next page starts here.
	 */
	private int loadedCount = 0;
	/**
	 * Cleared once the cache has no more entries, or when a fetch fails, which stops further
	 * paging.
	 */
	private boolean hasMore = true;
	/**
	 * Set only by fetch results; paging on scroll needs both this and hasMore.
	 */
	private boolean canLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatPrefs = getSharedPreferences("privatemessage",
				Context.MODE_PRIVATE);
		// Fetched before setContentView; only the copy action uses it.
		clipboard = (ClipboardManager) this
				.getSystemService(CLIPBOARD_SERVICE);
		setContentView(R.layout.activity_private_message);
		otherUserId = getIntent().getStringExtra("user_id");
		String type = getIntent().getStringExtra("msg_type");
		try {
			// A missing or non-numeric msg_type throws, so the type falls back to -1.
			msgType = Integer.valueOf(type);
		} catch (Exception e) {
			msgType = -1;
			e.printStackTrace();
		}
		goodsId = getIntent().getStringExtra("goods_id");
		unreadCount = parseUnreadCount(getIntent().getStringExtra("un_read_msg"));
		// Without the other user's id there is no cache key or request target, so the screen
		// closes at once.
		if (otherUserId == null) {
			finish();
			Toast.makeText(this, "传入参数有误 ", Toast.LENGTH_SHORT).show();
			return;
		}
		initViews();
		if (UserSession.getInstance().userInfo == null) {
			// Logged-out users and users with an empty id share the id "000", so their cache key
			// is otherUserId + "000".
			myUserId = "000";
		} else {
			myUserId = UserSession.getInstance().userInfo.user_id;
			if (TextUtils.isEmpty(myUserId))
				myUserId = "000";
		}
		// Type 1 hides the reply bar, making the conversation read-only.
		if (msgType == 1) {
			findViewById(R.id.ll_reply).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
		}
		// Default for an empty cache; loadMessages overwrites it with the newest cached id.
		lastMsgId = "0";
		showLoading();
		loadMessages();
	}

	private void initViews() {
		TextView topTitle = (TextView) findViewById(R.id.tv_title_middle);
		TextView rightText = (TextView) findViewById(R.id.tv_title_right);
		String uName = getIntent().getStringExtra("user_name");
		topTitle.setText(uName);
		rightText.setVisibility(View.GONE);
		findViewById(R.id.ll_title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						PrivateMessageActivity.this.finish();
					}
				});
		messageList = (MyListView2) findViewById(R.id.xlv_private_message);
		messageList.setFocusable(true);
		messageList
				.setOnSizeChangedListener(new MyListView2.OnSizeChangedListener() {

					@Override
					public void onChanged() {
						messageList.setSelection((messageList.getBottom()));
					}
				});
		messageList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:

					// Reached the top: show the next page of older cached messages
					if (messageList.getFirstVisiblePosition() == 0) {

						// Both flags must hold, so paging stays off until a fetch has succeeded
						// and the cache still has unshown entries.
						if (canLoad && hasMore) {
							loadNextPage();
							StatisticsHelper.logEvent(
									PrivateMessageActivity.this,
									"PrivateMessagePage",
									"loadmore");
						}

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		inputEdit = (EditText) findViewById(R.id.et_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String toSend = inputEdit.getText().toString();
				// Empty input only shows a toast, so no request is made.
				if (toSend == null || "".equals(toSend)) {

					Toast.makeText(PrivateMessageActivity.this, "请先输入要发送的内容!", Toast.LENGTH_SHORT).show();
				} else {
					sendMessage(toSend);

					StatisticsHelper.logEvent(
							PrivateMessageActivity.this,
							"PrivateMessagePage",
							"sendmsg_click");

				}
			}
		});
	}

	/**
	 * Returns 0 for null or non-numeric text, e.g. "abc" gives 0 and "3" gives 3.
	 */
	private int parseUnreadCount(String pureSource) {
		int cnt = 0;
		if (pureSource != null) {
			try {
				cnt = Integer.parseInt(pureSource);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return cnt;
	}

	private void loadMessages() {

		// Conversations are cached under the key otherUserId + myUserId
		String data = chatPrefs.getString(otherUserId + myUserId, null);
		// Index 0 holds the newest message, so its id is the point from which the fetch continues.
		if (!TextUtils.isEmpty(data)) {
			messages = parseMessages(data);
			if (messages.size() > 0) {
				Msg_Info info = messages.get(0);
				if (info != null) {
					lastMsgId = info.msg_id;
				}
			}
		}

		// Online, the cache is shown only after the fetch merges into it. Offline, the first
		// cached page is shown straight away.
		if (NetStateCache.isNetworkConnected(this)) {
			fetchMessages();
		} else {
			closeLoading();
			loadNextPage();
		}

	}

	// Takes up to 8 more messages from the cache and prepends them in chronological order
	private void loadNextPage() {
		// `messages` is null when nothing was cached and no fetch or send has filled it, and then
		// nothing is shown.
		if (messages != null) {
			ArrayList<Msg_Info> curPageReverse = new ArrayList<Msg_Info>();
			final int pageSize = 8;
			// Example with 20 cached messages: the first call takes indices 0 to 7, the second 8
			// to 15, and the third 16 to 19. The third then finds loadedCount equal to 20 and
			// clears hasMore. With exactly 16, the flag is only cleared on a third call, which
			// takes nothing.
			for (int i = 0; i < pageSize; i++) {
				if (loadedCount >= messages.size()) {
					hasMore = false;
					break;
				}
				curPageReverse.add(messages.get(loadedCount));
				loadedCount++;
			}
			ArrayList<Msg_Info> curPage = new ArrayList<Msg_Info>();
			if (curPageReverse.size() > 0) {
				// The cache is newest-first and the adapter is oldest-first, so the page is
				// reversed before it is added.
				for (int i = curPageReverse.size() - 1; i >= 0; i--) {
					curPage.add(curPageReverse.get(i));
				}
			}
			if (messageAdapter == null) {
				messageAdapter = new MessageAdapter(
						PrivateMessageActivity.this, curPage, imageLoader);
				messageList.setAdapter(messageAdapter);
			} else {
				messageAdapter.prependMessages(curPage);
			}
			// Selecting the last row of the new page, which sits directly above the previously top
			// row, keeps the reader in place instead of jumping to the top.
			messageList.setSelection(curPage.size()-1);
		}
	}

	/**
	 * Builds {key: [message, ...]} under the same otherUserId + myUserId key that loadMessages
	 * reads, keeping the newest-first order. A JSONException makes it return null.
	 */
	private String serializeMessages(ArrayList<Msg_Info> messages) {
		String result = null;
		try {
			JSONArray jsonArray = new JSONArray();

			JSONObject jsonObject = new JSONObject();
			int len = messages.size();
			Gson jsonParser = new Gson();
			for (int i = 0; i < len; i++) {
				Msg_Info item = messages.get(i);
				String avatar = item.avatar;
				String create_Time = item.create_time;
				String id = item.msg_id;
				String content = item.content;
				JSONObject subItem = new JSONObject();
				if (item.from_user != null) {
					JSONObject user = new JSONObject();
					user.put("avatar", item.from_user.avatar);
					user.put("user_id", item.from_user.user_id);
					user.put("user_name", item.from_user.user_name);
					user.put("if_v", item.from_user.if_v);
					subItem.put("from_user", user);
				}
				// Android's JSONObject.put drops a key when given a null value, and parseMessages
				// treats a missing key as null through isNull.
				subItem.put("avatar", avatar);
				subItem.put("create_time", create_Time);
				subItem.put("msg_id", id);
				subItem.put("content", content);
				if (item.jump != null) {
					// The click target is stored as a Gson JSON string inside the JSON, and
					// parseMessages decodes it back into ClickInfo.
					subItem.put("jump_info",
							jsonParser.toJson(item.jump, ClickInfo.class));
				}

				jsonArray.put(subItem);
			}
			jsonObject.put(otherUserId + myUserId, jsonArray);
			result = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any parse failure stops the loop and returns the entries read so far, possibly an empty
	 * list. A missing key also returns an empty list.
	 */
	private ArrayList<Msg_Info> parseMessages(String data) {
		ArrayList<Msg_Info> result = new ArrayList<Msg_Info>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.isNull(otherUserId + myUserId)) {
				return result;
			}
			// The array is read as text and parsed again into a JSONArray.
			String jsonData = jsonObject.getString(otherUserId + myUserId);
			JSONArray jsonArray = new JSONArray(jsonData);
			int len = jsonArray.length();
			Gson jsonParser = new Gson();
			for (int i = 0; i < len; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				From_User fromUser = null;
				if (!item.isNull("from_user")) {
					JSONObject user = item.getJSONObject("from_user");
					fromUser = new From_User();
					if (!user.isNull("avatar")) {
						fromUser.avatar = user.getString("avatar");
					}
					if (!user.isNull("user_id")) {
						fromUser.user_id = user.getString("user_id");
					}
					if (!user.isNull("user_name")) {
						fromUser.user_name = user.getString("user_name");
					}
					if (!user.isNull("if_v")) {
						fromUser.if_v = user.getString("if_v");
					}
				}
				String create_Time = null;
				if (!item.isNull("create_time")) {
					create_Time = item.getString("create_time");
				}
				String avatar = null;
				if (!item.isNull("avatar")) {
					avatar = item.getString("avatar");
				}
				String content = null;
				if (!item.isNull("content")) {
					content = item.getString("content");
				}
				String id = null;
				if (!item.isNull("msg_id")) {
					id = item.getString("msg_id");
				}
				String jumpString = null;
				if (!item.isNull("jump_info")) {
					jumpString = item.getString("jump_info");
				}
				Msg_Info msgInfo = new Msg_Info();
				msgInfo.avatar = avatar;
				msgInfo.content = content;
				msgInfo.msg_id = id;
				msgInfo.create_time = create_Time;
				if (fromUser != null) {
					msgInfo.from_user = fromUser;
				}
				if (jumpString != null) {
					ClickInfo clickInfo = jsonParser.fromJson(jumpString,
							ClickInfo.class);
					msgInfo.jump = clickInfo;
				}
				result.add(msgInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Holds its own copy of the rows in display order, oldest first at index 0, separate from the
	 * activity's newest-first `messages`.
	 */
	private class MessageAdapter extends BaseAdapter {
		private ArrayList<Msg_Info> items;
		private Context context;
		private ImageLoaderHelper imageLoader;
		// 1 = own message, 2 = other user's message
		private int pressedType;
		/**
		 * Bubble last long-pressed; showCopyPopup, its dismiss listener and CopyClickListener all
		 * read it, so it must be set before the popup opens.
		 */
		private View pressedView;

		public View getPressedView() {
			return pressedView;
		}

		public int getPressedType() {
			return pressedType;
		}

		private MessageAdapter(Context context, ArrayList<Msg_Info> items,
				ImageLoaderHelper imageLoader) {
			this.items = new ArrayList<Msg_Info>();
			this.context = context;
			this.imageLoader = imageLoader;
			if (items != null) {
				this.items.addAll(items);
			}
		}

		/**
		 * Appends at the bottom, since new sends are the newest rows, and scrolls to the new row.
		 * A null message is ignored.
		 */
		private void addMessage(Msg_Info msgInfo) {
			if (msgInfo != null) {
				items.add(msgInfo);
				notifyDataSetChanged();
				messageList.setSelection((items.size() - 1));
			}
		}

		/**
		 * Puts an older page above the current rows, used by loadNextPage.
		 */
		private void prependMessages(ArrayList<Msg_Info> page) {
			items.addAll(0, page);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = View.inflate(context, R.layout.item_private_message,
						null);
				holder.myContainer = (LinearLayout) arg1
						.findViewById(R.id.ll_my_msg);
				holder.otherAvatar = (ImageView) arg1
						.findViewById(R.id.iv_other_icon);
				holder.timeView = (TextView) arg1.findViewById(R.id.tv_time);
				holder.otherContainer = (LinearLayout) arg1
						.findViewById(R.id.ll_other_msg);
				holder.myAvatar = (ImageView) arg1.findViewById(R.id.iv_my_icon);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			final Msg_Info msg = items.get(arg0);

			if (msg.create_time != null && !"".equals(msg.create_time)) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				// create_time holds seconds, converted to milliseconds for Date.
				date.setTime(Long.valueOf(msg.create_time) * 1000L);

				holder.timeView.setText(format.format(date));
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			// Rows are recycled, so listeners from the row's previous message are removed before
			// binding.
			holder.otherContainer.setOnClickListener(null);
			holder.otherContainer.setOnLongClickListener(null);
			holder.myContainer.setOnClickListener(null);
			holder.myContainer.setOnLongClickListener(null);

			// Messages from the other user go on the left (other) side and all others on the
			// right. from_user must not be null here.
			if (otherUserId.equals(msg.from_user.user_id)) {
				holder.myContainer.setVisibility(View.GONE);
				holder.myAvatar.setVisibility(View.GONE);
				holder.otherContainer.setVisibility(View.VISIBLE);
				holder.otherAvatar.setVisibility(View.VISIBLE);
				holder.otherAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A sender id of "1" opens no profile.
						if ("1".equals(msg.from_user.user_id)) {

						} else {
							Navigator.openOthersSpace(context,
									msg.from_user.user_id, "消息",
									msg.from_user.user_name);
						}
					}
				});
				imageLoader.loadImage(msg.from_user.avatar, holder.otherAvatar);
				BitmapUtils.setUserVerifiedFlag(holder.otherAvatar,
						msg.from_user.if_v);
				TextView contentView = (TextView) holder.otherContainer
						.findViewById(R.id.tv_other_content);
				contentView.setText(msg.content);

				holder.otherContainer
						.setOnLongClickListener(new OnLongClickListener() {

							// Returning true consumes the long press, so the bubble's click action
							// does not also fire.
							@Override
							public boolean onLongClick(View v) {
								pressedType = 2;
								pressedView = v;
								showCopyPopup(v, 10);
								return true;
							}
						});
				holder.otherContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only messages carrying a jump target react to a plain click, and they
						// run the same ClickInfoListener as elsewhere with the page's analytics
						// labels.
						if (msg != null && msg.jump != null) {
							new ClickInfoListener(
									PrivateMessageActivity.this,
									"消息",
									msg.jump,
									"PrivateMessagePage",
									"msg_click",
									null).onClick(null);
						}
					}
				});
			} else {
				holder.otherContainer.setVisibility(View.GONE);
				holder.otherAvatar.setVisibility(View.GONE);
				holder.myContainer.setVisibility(View.VISIBLE);
				holder.myAvatar.setVisibility(View.VISIBLE);

				holder.myAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Navigator.openOthersSpace(context,
								msg.from_user.user_id, "消息",
								msg.from_user.user_name);
					}
				});
				imageLoader.loadImage(msg.from_user.avatar, holder.myAvatar);
				// When logged in, the verified mark is set only for messages whose sender is the
				// session user, using the session's if_v. When logged out, the message's own if_v
				// is used.
				if (UserSession.getInstance().userInfo != null) {
					if (msg.from_user.user_id
							.equals(UserSession.getInstance().userInfo.user_id))
						BitmapUtils
								.setUserVerifiedFlag(
										holder.myAvatar,
										UserSession.getInstance().userInfo.if_v);
				} else {
					BitmapUtils.setUserVerifiedFlag(holder.myAvatar,
							msg.from_user.if_v);
				}
				TextView contentView = (TextView) holder.myContainer
						.findViewById(R.id.tv_my_content);
				contentView.setText(msg.content);
				holder.myContainer
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								pressedType = 1;
								pressedView = v;
								showCopyPopup(v, 10);
								return true;
							}
						});
				holder.myContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (msg != null && msg.jump != null) {
							new ClickInfoListener(
									PrivateMessageActivity.this,
									"消息",
									msg.jump,
									"PrivateMessagePage",
									"msg_click",
									null).onClick(null);
						}
					}
				});

			}
			// Shown by default, since a recycled view may be hidden, then hidden by the gap rule
			// below.
			holder.timeView.setVisibility(View.VISIBLE);
			// Hide the time header when the previous message is less than two minutes older
			if (arg0 > 0) {
				// create_time must be numeric for every row after the first. Example: times 1000
				// and 1090 differ by 90 seconds, under 120, so the header is hidden.
				Long lastTime = Long.valueOf(msg.create_time)
						- Long.valueOf(items.get(arg0 - 1).create_time);
				if (lastTime < 2 * 60) {
					holder.timeView.setVisibility(View.GONE);
				}
			}

			return arg1;
		}

		private class ViewHolder {
			public LinearLayout myContainer;
			public LinearLayout otherContainer;
			public ImageView otherAvatar;
			public ImageView myAvatar;
			public TextView timeView;
		}
	}

	/**
	 * The send button stays unclickable until either callback runs, which blocks double sends.
	 */
	private void sendMessage(String msg) {
		showLoading();
		sendButton.setClickable(false);
		// The agent string and Basic Authorization header are built the same way in fetchMessages.
		// The header is base64 of "email:password" in UTF-8 and is left out when no one is logged
		// in.
		String agent = "Version:cookbook" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("format", "json");
		map.put("content", msg);
		map.put("to_user", otherUserId);
		HashMap<String, String> header = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null)
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(
				"http://api.cookbook.example/v5/send_chat_msg.php",
				PrivateMessageResult.class, agent, header, map,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(
							Object model) {
						closeLoading();
						result = (PrivateMessageResult) model;
						// Only code 1 counts as success. Otherwise the server's msg is shown if
						// present, else a generic toast.
						if (result != null && result.code == 1) {
							inputEdit.setText("");
							if (messageAdapter == null) {
								// With no adapter yet, the adapter is built from `messages` itself
								// with the new message at index 0.
								if (messages == null) {
									messages = new ArrayList<Msg_Info>();
								}
								if (result.msg_chat != null) {
									messages.add(0, result.msg_chat);
								}
								messageAdapter = new MessageAdapter(
										PrivateMessageActivity.this, messages,
										imageLoader);
								messageList.setAdapter(messageAdapter);
							} else {
								messageAdapter.addMessage(result.msg_chat);
								// The new message is added at index 0 of the cache, shifting every
								// cached entry down by one. loadedCount is raised to match, e.g.
								// from 8 to 9, so the next page starts after the rows already
								// shown.
								messages.add(0, result.msg_chat);
								loadedCount++;
							}
							// The whole conversation is saved again after each successful send.
							String changeJson = serializeMessages(messages);
							chatPrefs.edit()
									.putString(otherUserId + myUserId,
											changeJson).commit();
						} else if (result != null
								&& !TextUtils.isEmpty(result.msg)) {
							Toast.makeText(PrivateMessageActivity.this,
									result.msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PrivateMessageActivity.this,
									"吃得太撑，稍后再试吧",
									Toast.LENGTH_SHORT).show();
						}
						sendButton.setClickable(true);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						closeLoading();
						Toast.makeText(PrivateMessageActivity.this,
								"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
								.show();
						sendButton.setClickable(true);
					}
				});

	}

	private void fetchMessages() {
		String agent = "Version:cookbook" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("format", "json");
		// Sends the newest cached id, so what returns is merged in front of the cache.
		map.put("last_msg_id", String.valueOf(lastMsgId));
		if (otherUserId != null) {
			map.put("other_user", otherUserId);
		}
		if (goodsId != null) {
			// goodsId is sent as other_value when the intent carried goods_id.
			map.put("other_value", goodsId);
		}
		HashMap<String, String> header = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null)
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(
				"http://api.cookbook.example/v5/chat.php",
				PrivateMessageResult.class, agent, header, map,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(
							Object model) {
						result = (PrivateMessageResult) model;
						if (result != null) {

							// A non-null response turns paging on. The badge is then reduced by
							// the unread count and refreshed.
							canLoad = true;
							applyRemoteResult();
							if (unreadCount > 0) {
								UnreadBadge.decrementAndNotify(unreadCount);
							}
							UnreadBadge.refresh(true);
							Intent intent = new Intent();
							intent.putExtra("user_id", otherUserId);
							intent.putExtra("msg_type", msgType);
							// Result code 2 carries user_id and msg_type back to the screen that
							// started this one.
							setResult(2, intent);
						} else {
							// With a null response or a network error, paging is turned off and no
							// cached page is shown.
							canLoad = false;
							hasMore = false;
						}
						closeLoading();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						canLoad = false;
						hasMore = false;
						closeLoading();
						Toast.makeText(PrivateMessageActivity.this,
								"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// Merges newly fetched messages into the cache, saves it and shows the next page
	private void applyRemoteResult() {
		ArrayList<Msg_Info> arrayList = new ArrayList<Msg_Info>();
		if (result.msg_list != null && result.msg_list.size() > 0) {
			// The fetched list is reversed before being added at the front, so its last element
			// becomes index 0, which keeps the newest-first order that loadNextPage and the
			// lastMsgId lookup rely on.
			for (int i = result.msg_list.size() - 1; i >= 0; i--) {
				arrayList.add(result.msg_list.get(i));
			}
		}
		if (messages == null) {
			messages = new ArrayList<Msg_Info>();
			messages.addAll(0, arrayList);
		} else {
			messages.addAll(0, arrayList);
		}
		String changeJson = serializeMessages(messages);
		// Saved with the same key used by loadMessages, then the first page is shown, which on the
		// online path is the first time anything appears.
		chatPrefs.edit()
				.putString(otherUserId + myUserId, changeJson).commit();
		loadNextPage();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("PrivateMessagePage");
		StatisticsHelper.logEvent(this,
				"PrivateMessagePage",
				"page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("PrivateMessagePage");
		super.onPause();
	}

	/**
	 * Popup views, built once by showCopyPopup and then reused.
	 */
	TextView copyView;
	CopyClickListener copyListener;
	private ClipboardManager clipboard;
	View popupView;
	ArrowPopup popup = null;

	@SuppressWarnings("deprecation")
	private void showCopyPopup(View v, int margin) {
		// The popup and its copy listener are built once; later long presses reuse them.
		if (popup == null) {
			popupView = LayoutInflater.from(this).inflate(
					R.layout.private_message_popup, null);
			copyView = (TextView) popupView.findViewById(R.id.tv_msg_copy);
			copyListener = new CopyClickListener();
			copyView.setOnClickListener(copyListener);
			popup = new ArrowPopup(this, 100);
			popup.setContentView(popupView);
			popup.setPointerDrawable(R.drawable.ic_popup_pointer);
			popup.setAlignment(PopupAlignment.CENTER_FIX);
		}
		// Restore the pressed bubble's normal colors when the popup closes
		popup.setOnDismissListener(new OnDismissListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss() {
				View press = messageAdapter.getPressedView();
				TextView pressTextView;
				if (messageAdapter.getPressedType() == 1) {
					pressTextView = (TextView) press
							.findViewById(R.id.tv_my_content);
					press.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.msg_blue_5));
				} else {
					pressTextView = (TextView) press
							.findViewById(R.id.tv_other_content);

					press.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.msg_white_5));
				}
				pressTextView.setTextColor(Color.BLACK);
			}
		});
		View press = messageAdapter.getPressedView();
		TextView pressTextView;
		// While the popup is open the pressed bubble is red with white text; own and other bubbles
		// use different red drawables.
		if (messageAdapter.getPressedType() == 1) {
			pressTextView = (TextView) press.findViewById(R.id.tv_my_content);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.msg_red2_5));
		} else {
			pressTextView = (TextView) press
					.findViewById(R.id.tv_other_content);

			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.msg_red1_5));
		}
		pressTextView.setTextColor(Color.WHITE);
		// Unspecified measure specs give the popup's natural size, which sets its width and the
		// height used for placement.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		popupView.measure(widthSpec, heightSpec);
		popup.setWidth(popupView.getMeasuredWidth());
		// Example: a 60 px bubble with margin 10 gives offset 50. With a 40 px popup the y offset
		// is -90, placing it above the bubble.
		int offset = v.getHeight() - margin;
		offset = Math.abs(offset);
		popup.showAtView(v, -1 * offset - popupView.getMeasuredHeight());
	}

	private class CopyClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Dismissing first also runs the dismiss listener, restoring the bubble colors.
			if (popup != null) {
				popup.dismiss();
			}
			switch (arg0.getId()) {
			case R.id.tv_msg_copy:
				TextView copyContentView;
				View press = messageAdapter.getPressedView();
				// The text comes from the content view of whichever side was pressed, found
				// through the adapter's recorded view and type.
				if (messageAdapter.getPressedType() == 1) {
					copyContentView = (TextView) press
							.findViewById(R.id.tv_my_content);
				} else {
					copyContentView = (TextView) press
							.findViewById(R.id.tv_other_content);
				}
				clipboard.setText(copyContentView.getText().toString());
				break;
			default:
				break;
			}
		}

	}
}
