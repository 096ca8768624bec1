/*
 * Shows a paged list of topics for one group, either as two tabs (newest and hot) sharing one
 * XListView, or as a single list of activities when topic_type is 2. onCreate reads topic_type and
 * gid from the Intent and sets up the title bar for that mode. loadTopics and loadTabPage then
 * route to requestNewestTopics, requestHotTopics or requestActivities, whose callbacks build or
 * update newestAdapter and hotAdapter. Page counters, loading flags and hasMore flags are shared
 * by the pull listeners, the tab buttons and those callbacks, and isNewestTab decides which
 * adapter the list view shows. A topic the user just sent appears as a local pending row built
 * from a SendResponseMode; publishReceiver and onActivityResult update or replace that row as its
 * upload status changes.
 */
package com.caltarel.meishi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.TopicFavorHelper;
import com.caltarel.meishi.adapter.TopicListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.SendHistoryStore;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.HuodongListResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.GroupInfo;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItem;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 专栏页
 */
public class TopicColumnActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. FROM_LOGIN opens the login screen and FROM_PUBLISH
	 * the release screen, and onActivityResult branches on them.
	 */
	private static final int FROM_LOGIN = 2;
	private static final int FROM_PUBLISH = 1;

	public static final String TAG = TopicColumnActivity.class.getSimpleName();

	/**
	 * Statistics page id. buildHeader rewrites it to add the group gid once group info arrives, so
	 * events logged after the first topic response carry that suffix.
	 */
	private String pageId = "TopicColumnPage";

	XListView listView; //列表视图
	Button newestButton; //最新按钮
	Button hotButton; //最热按钮
	ImageView backTopButton; //返回顶部按钮
	LinearLayout pubLayout;

	TopicListAdapter newestAdapter; //最新话题列表适配器
	TopicListAdapter hotAdapter; //最热话题列表适配器

	/**
	 * Which tab is shown. Response callbacks check it before touching listView, so a response for
	 * the hidden tab only rebuilds or updates that tab's adapter.
	 */
	boolean isNewestTab = true;
	/**
	 * Current page of each list. onLoadMore increments it before requesting, refreshes and tab
	 * switches reset it to 1, and the error listeners step it back when a load-more for that page
	 * fails.
	 */
	int newestPage = 1;
	int hotPage = 1;
	/**
	 * Guards against overlapping requests: set when a request starts and cleared in every response
	 * and error path. requestActivities shares newestLoading with requestNewestTopics.
	 */
	boolean newestLoading = false;
	boolean hotLoading = false;

	int loadCount = 0;
	int errorCount = 0;
	int retryCount = 0;
	int scrollPosition = 0;
	Lock lock = new ReentrantLock();

	/**
	 * Whether pull-to-load stays enabled. Set from whether the last page came back non-empty, and
	 * cleared when the server answers with code 2.
	 */
	boolean hasMoreNewest = true;
	boolean hasMoreHot = true;
	/**
	 * Time of the last full load of each list, shown as the refresh time when the user pulls down.
	 */
	long newestRefreshTime = 0;
	long hotRefreshTime = 0;

	/**
	 * Mode chosen in onCreate from the topic_type extra. 2 hides the tabs and loads activities, 1
	 * and 3 show the tabs and differ only in the publish label, and any other value finishes the
	 * activity.
	 */
	int topicType = 0;
	int groupId = 0;

	/**
	 * Set in onCreate and cleared in onDestroy; network callbacks return early while it is false
	 * so they do not touch a destroyed screen.
	 */
	boolean isAlive = false;

	//新鲜活动的总数
	private int totalNum;

	// 列表头部视图
	View headerView;
	// 话题图片
	ImageView headerImage;
	// 专栏标题
	TextView headerTitle;
	// 话题数量
	TextView headerCount;
	// 话题描述
	TextView headerDesc;
	// 操作辅助类
	private TopicFavorHelper interactionHelper;

	/**
	 * Send status of the topic currently shown as pending. publishReceiver only reacts to
	 * broadcasts whose time equals this one's.
	 */
	private SendResponseMode pendingMode;

	/**
	 * Back label handed to detail pages. Only the activity mode sets it, so the other modes fall
	 * back to the default back label.
	 */
	String preTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_column);
		// Set before any request starts so the first callbacks are not discarded.
		isAlive = true;
		listView = (XListView) findViewById(R.id.lv_topic_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		//隐藏专栏页的分享按钮
		findViewById(R.id.iv_share).setVisibility(View.GONE);
		newestButton = (Button) findViewById(R.id.btn_newest);
		hotButton = (Button) findViewById(R.id.btn_hotest);
		backTopButton = (ImageView) findViewById(R.id.iv_back_top);
		backTopButton.setVisibility(View.GONE);
		pubLayout = (LinearLayout) findViewById(R.id.ll_pub);
		bindListeners();

		// A missing or non-numeric topic_type falls back to 1; for example "abc" yields mode 1.
		String topicTypeString = getIntent().getStringExtra("topic_type");

		if (!TextUtils.isEmpty(topicTypeString)) {
			try {
				topicType = Integer.parseInt(topicTypeString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				topicType = 1;
			}
		} else {
			topicType = 1;
		}

		// groupId stays 0 when the gid extra is absent, but an unparsable value becomes 9.
		String gidString = getIntent().getStringExtra("gid");

		if (!TextUtils.isEmpty(gidString)) {
			try {
				this.groupId = Integer.parseInt(gidString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.groupId = 9;
			}
		}

		// Only modes 1 to 3 register publishReceiver. onDestroy tests the same range before
		// unregistering, so the two checks must stay in step.
		if (topicType >= 1 && topicType <= 3) {
			// 新鲜活动
			if (topicType == 2) {
				findViewById(R.id.top_btns).setVisibility(View.GONE);

				TextView titleText = (TextView) findViewById(R.id.tv_title);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText("新鲜活动");
				preTitle = "新鲜活动";
				pubLayout.setVisibility(View.GONE);
			} else {
				findViewById(R.id.top_btns).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_title).setVisibility(View.GONE);
				pubLayout.setVisibility(View.VISIBLE);

				TextView pubText = (TextView) findViewById(R.id.tv_pub);

				if (topicType == 1) {
					pubText.setText("发条食话");
				} else if (topicType == 3) {
					pubText.setText("发条提问");
				}
			}

			// The loading dialog opened here is closed by whichever response or error callback
			// runs first.
			showLoading();

			/**
			 * 选中最新页签
			 */
			selectNewestTab();

			// A "mode" extra means the screen was opened right after sending a topic. The first
			// request then carries from=1, and getPendingItem later consumes that extra.
			if (getIntent().getSerializableExtra("mode") != null)
				loadTopics(1, true, true);
			else
				loadTopics(1, true, false);

			registerReceiver(publishReceiver, new IntentFilter(
					"com.caltarel.meishi.action.topic_public_status"));
		} else {
			Toast.makeText(TopicColumnActivity.this, "传入参数错误",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 从发布的Intent中取发布Item
	 */
	private synchronized TopicItem getPendingItem(Intent intent) {
		// Builds a placeholder TopicItem for a topic being published. It prefers the Intent's mode
		// extra, taking its last status from the stored list entry with the same time, and
		// otherwise falls back to SendHistoryStore.getLatest(groupId). It returns null when
		// nothing is pending or fillTopicItem fails. pendingMode is overwritten on every path, and
		// that value is what publishReceiver matches against.
		TopicItem item = null;
		// ---------------------- Step1、获得发送status --------------------------
		SharedPreferences preferences = getSharedPreferences("sp_last_send",
				Context.MODE_PRIVATE);
		// Stored statuses are kept per group; for example groupId 12 reads the key "data_12".
		String prefKey = "data_" + groupId;
		Gson jsonParser = new Gson();

		pendingMode = (SendResponseMode) intent
				.getSerializableExtra("mode");

		if (pendingMode != null) {
			// Removing the extra makes it single use: a later call with the same Intent goes to
			// SendHistoryStore instead.
			intent.removeExtra("mode");
			// -------------------- Step2、伪造帖子结构 ------------------------
			item = new TopicItem();
			if (fillTopicItem(pendingMode, item)) {
				String dataJson = preferences.getString(prefKey, "");
				SendResponseMode lastItemStatus = null;
				if (!TextUtils.isEmpty(dataJson)) {
					Type statusListType = new TypeToken<List<SendResponseMode>>() {
					}.getType();
					List<SendResponseMode> statusList = jsonParser.fromJson(
							dataJson, statusListType);

					if (statusList != null) {
						// 处理statusList==null的情况
						for (SendResponseMode itemStatus : statusList) {
							// An entry matches only when both times are non-null and equal, and
							// the first match wins.
							if (itemStatus.time != null && pendingMode.time != null
									&& itemStatus.time.equals(pendingMode.time)) {
								lastItemStatus = itemStatus;
								break;
							}
						}
					}
				}

				if (lastItemStatus != null) {
					// Only the last status comes from the stored entry; every other field still
					// comes from the Intent's mode.
					item.mode.last = lastItemStatus.last;
				}
			} else {
				item = null;
			}
		} else {
			pendingMode = SendHistoryStore.getLatest(groupId);

			if (pendingMode != null) {
				item = new TopicItem();
				if (!fillTopicItem(pendingMode, item)) {
					item = null;
				}
			}
		}

		return item;
	}
	
	/**
	 *  封装假数据
	 */
	private boolean fillTopicItem(SendResponseMode itemStatus, TopicItem item) {
		// Copies a SendResponseMode into the item: the gid, local images as file URIs with their
		// sizes read from disk, the content, a relative send time, and the logged-in user's
		// avatar, id and name. Any exception, such as a non-numeric gid, returns false, and the
		// caller then drops the item.
		try {
			if (itemStatus == null || item == null)
				return false;

			item.mode = itemStatus;

			// parseInt throws on a null or non-numeric gid, and the catch below turns that into
			// false.
			item.gid = Integer.parseInt(itemStatus.gid);

			// 图片
			if (itemStatus.src_path != null && itemStatus.src_path.size() > 0) {
				item.img_num = itemStatus.src_path.size();
				item.imgs = new TopicImageModel[item.img_num];

				for (int i = 0; i < item.img_num; i++) {
					TopicImageModel model = new TopicImageModel();
					// 本地图片路径
					String imageUrl = itemStatus.src_path.get(i);

					// The file scheme wrapper makes the image loader read the picture from local
					// storage instead of the network.
					model.small = ImageDownloader.Scheme.FILE.wrap(imageUrl);

					// 图片宽高
					int[] imageSize = BitmapUtils.readImageSize(imageUrl);
					model.width = imageSize[0];
					model.height = imageSize[1];

					item.imgs[i] = model;
				}
			}

			// 文字
			item.summary = itemStatus.content;

			// 发送时间
			item.time = formatTime(itemStatus.send_time);

			// user_info stays unset when nobody is logged in.
			if (UserSession.getInstance().userInfo != null){
				com.caltarel.meishi.mode.UserInfo userInfo = UserSession
						.getInstance().userInfo;
				item.user_info = new com.caltarel.meishi.mode.UserInfo();
				item.user_info.avatar = userInfo.photo;
				item.user_info.user_id = userInfo.user_id;
				item.user_info.user_name = userInfo.user_name;
			}

			return true;
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a relative label from the send time. Under a minute it gives seconds, and 0 seconds
	 * or a future time gives the just-published text. Under an hour it gives minutes, for example
	 * 90 seconds ago becomes 1 minute. Anything older gives the date as yyyy-MM-dd.
	 */
	private String formatTime(long time) {
		long now = System.currentTimeMillis();
		String timeString = "";
		if (now - time < 60000) {
			int s = (int) ((now - time) / 1000);
			if (s < 1) {
				timeString = "刚刚发布";
			} else {
				timeString = s + "秒前发布";
			}
		} else if (now - time < 3600000) {
			timeString = ((now - time) / 60000) + "分前发布";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			timeString = format.format(new Date(time));
		}

		return timeString;
	}

	/**
	 * 发布完成之后的Receiver
	 */
	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on broadcasts for the current pendingMode. Status 3 removes the pending
			// row and reloads newest page 1 with from=1; statuses 2 and 4 only update the pending
			// row's status.
			if ("com.caltarel.meishi.action.topic_public_status"
					.equals(intent.getAction())) {
				try {
					SendResponseMode receivedStatus = (SendResponseMode) intent
							.getSerializableExtra("mode");
					if (receivedStatus != null && pendingMode != null && receivedStatus.time.equals(pendingMode.time)) {
						if (receivedStatus.last == 3) {
							if (isNewestTab && newestAdapter != null)
								newestAdapter.removePendingTopic(isNewestTab);

							// Switches to the newest tab even if hot was showing, so the reloaded
							// list that contains the published topic is what the user sees.
							isNewestTab = true;
							selectNewestTab();
							// 上传成功，刷新一次列表
							showLoading();
							newestPage = 1;
							loadTopics(1, true, true);
						} else if (receivedStatus.last == 4) {
							if (isNewestTab && newestAdapter != null)
								newestAdapter.updatePendingStatus(receivedStatus);
						} else if (receivedStatus.last == 2) {
							if (isNewestTab && newestAdapter != null)
								newestAdapter.updatePendingStatus(receivedStatus);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 延时淡入显示发布按钮
	 */
	private Handler toolbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 1 fades the publish layout in over 400 ms. The scroll listener posts it 1 s
			// after scrolling stops and removes it when scrolling starts, so the button reappears
			// only once the list settles.
			switch (msg.what) {
			case 1:
				if (pubLayout.getVisibility() != View.VISIBLE) {
					pubLayout.setVisibility(View.VISIBLE);
					Animator animator = ObjectAnimator.ofFloat(pubLayout, "alpha",
							new float[] { 0, 1 });
					animator.setDuration(400L);
					animator.start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records the page view and logs a page_show event each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		// 统计
		StatisticsHelper.recordEvent(pageId);
		StatisticsHelper.logEvent(this, pageId, "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 统计
		StatisticsHelper.recordPageView(pageId);
		super.onPause();
	}

	/**
	 * 加载最新tab
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 * @param fromPublish
	 *            来自发布
	 */
	private void loadTopics(int page, boolean fromRefresh, boolean fromPublish) {
		// Loads the newest-side list for the current mode. Modes 1 and 3 both end in
		// requestNewestTopics, since loadQuestionTopics only forwards, and mode 2 uses
		// requestActivities. Any other value loads nothing.
		if (topicType == 1) {
			requestNewestTopics(page, fromRefresh, fromPublish);
		} else if (topicType == 3) {
			loadQuestionTopics(page, fromRefresh, fromPublish);
		} else if (topicType == 2) {
			requestActivities(page, fromRefresh);
		}
	}

	/**
	 * 加载最热tab
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 */
	private void loadTabPage(int page, boolean fromRefresh) {
		// Loads the hot-side list. Mode 2 has no hot list, so it falls through without a request.
		if (topicType == 1) {
			requestHotTopics(page, fromRefresh);
		} else if (topicType == 3) {
			loadQuestionPage(page, fromRefresh);
		}
	}

	/**
	 * 加载全部话题
	 * <p>
	 * 这里加载最新的
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 * @param fromPublish
	 *            来自发布
	 */
	private void requestNewestTopics(final int page,
			final boolean fromRefresh, final boolean fromPublish) {
		// --------------------------- Step1:组装请求URL --------------------------
		if (newestLoading) {
			// Drops the call while a newest request is in flight. onLoadMore checks the same flag
			// before incrementing, so a dropped load-more does not skip a page.
			return;
		} else {
			newestLoading = true;
		}

		// Both tabs use this endpoint and differ only in the order parameter, and finish() cancels
		// requests by this same URL.
		String topicListUrl = "http://api.recipeapp.example/v5/topic_list3.php?format=json";

		// The app version name is appended with no separator, followed by the device id.
		String userAgent = "Version:recipeapp";
		userAgent += CommonUtils.getVersionName(this);

		userAgent += ";udid:" + deviceId;

		// ------------------------- Step2:组装请求参数 -------------------------
		Map<String, String> params = new HashMap<String, String>();
		// The gid, the order and the page number identify the slice of the list. from=1 is added
		// only when the load follows a publish.
		params.put("gid", String.valueOf(groupId));
		params.put("order", "new");
		params.put("page", String.valueOf(page));

		if (fromPublish) {
			params.put("from", "1");
		}

		Map<String, String> headers = new HashMap<String, String>();

		// With a logged-in user, sends an HTTP Basic Authorization header holding the Base64 of
		// "email:password" as UTF-8. With no user, the request goes out without the header.
		try {
			if (UserSession.getInstance().userInfo != null) {
				String email = UserSession.getInstance().userInfo.email;
				String password = UserSession.getInstance().userInfo.password;
				StringBuilder buffer = new StringBuilder();

				buffer.append(email);
				buffer.append(":");
				buffer.append(password);

				byte[] data = buffer.toString().getBytes("utf-8");
				String base64 = Base64Encoder.encode(data);
				buffer = null;
				headers.put("Authorization", "Basic " + base64);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// ------------------------- Step3:发送请求 ---------------------------
		UILApplication.dataManager.request(topicListUrl,
				TopicColumnNetResult.class, userAgent, headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object baseResult) {
						// The guard is cleared before returning so a late response cannot leave
						// the newest list locked.
						if (!isAlive) {
							newestLoading = false;
							return;
						}

						closeLoading();

						// ============ Step4:处理请求结果 ========================
						TopicColumnNetResult result = (TopicColumnNetResult) baseResult;

						if (result != null && result.code == 1) {
							// An existing adapter with fromRefresh false means a load-more page.
							// On the visible tab a non-empty page goes to replaceItems and an
							// empty one disables pull-to-load with a toast. On the hidden tab the
							// page is passed to appendItems.
							if (newestAdapter != null && !fromRefresh) {
								// 刷新最新的
								if (isNewestTab) {
									if (result.topic_list != null
											&& result.topic_list.size() > 0) {
										newestAdapter.replaceItems(
												result.topic_list, true);
										hasMoreNewest = true;
									} else {
										hasMoreNewest = false;

										Toast.makeText(
												TopicColumnActivity.this,
												"没有更多内容了",
												Toast.LENGTH_SHORT).show();
									}

									listView.setPullLoadEnable(hasMoreNewest);
									listView.finishLoadMore();
								} else {
									newestAdapter.appendItems(
											result.topic_list, true);
								}
							} else // 第一次载入或是刷新
							{
								// Full load: the header is created and added once, then refreshed
								// in place on later loads, and a new adapter replaces the previous
								// one.
								newestRefreshTime = System.currentTimeMillis();
								if (headerView == null) {
									// buildHeader also assigns headerView itself, so the later
									// null check skips adding the header a second time.
									headerView = buildHeader(result.groups_info);
									listView.addHeaderView(headerView);
								} else {
									buildHeader(result.groups_info);
								}

								newestAdapter = new TopicListAdapter(
										TopicColumnActivity.this,
										result.topic_list, pageId,
										itemClickListener);

								if (result.topic_list != null
										&& result.topic_list.size() > 0) {
									hasMoreNewest = true;
								} else {
									hasMoreNewest = false;
								}

								// Puts the pending topic back at the top of the fresh list unless
								// its status is already 3. The first call consumes the Intent's
								// mode extra; later refreshes read SendHistoryStore.
								try {
									TopicItem item = getPendingItem(getIntent());
									if (item != null && item.mode != null) {
										if (item.mode.last != 3)
											newestAdapter.insertItem(item, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// If the user switched to hot meanwhile, the new adapter is kept
								// but not attached. Selecting newest again refreshes the list
								// anyway.
								if (isNewestTab) {
									listView.setAdapter(newestAdapter);
									listView.finishRefresh();

									listView.setPullLoadEnable(hasMoreNewest);
								}
							}

						} else {
							// 提示错误信息
							if (isNewestTab) {
								// Shows the server's message when it has one and a generic retry
								// toast otherwise, then stops both pull indicators.
								if (result == null || TextUtils.isEmpty(result.msg))
									Toast.makeText(TopicColumnActivity.this,
											"吃得太撑，稍后再试吧",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(TopicColumnActivity.this,
											result.msg,
											Toast.LENGTH_SHORT).show();

								listView.finishLoadMore();
								listView.finishRefresh();
							}

							// 这里处理没有更多内容的情况
							if (result != null && result.code == 2) {
								hasMoreNewest = false;
								if (isNewestTab)
									listView.setPullLoadEnable(hasMoreNewest);
							}
						}

						newestLoading = false;
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared before the isAlive check so the guard is reset even after the
						// screen is gone.
						newestLoading = false;
						// Rolls back only a failed load-more for the current page; for example
						// page 3 failing sets newestPage to 2, so the next pull asks for page 3
						// again.
						if (!fromRefresh && newestPage == page)
							newestPage--;
						if (!isAlive)
							return;
						closeLoading();

						// ===================== 处理请求错误 =========================
						Toast.makeText(TopicColumnActivity.this, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
						if (isNewestTab) {
							listView.finishLoadMore();
							listView.finishRefresh();
						}
					}
				});
	}

	/**
	 * 刷新最热帖子
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 */
	private void requestHotTopics(final int page, final boolean fromRefresh) {
		// ------------------------- Step:组装请求URL ----------------------------
		if (hotLoading) {
			// Same re-entry guard as the newest list, using the separate hotLoading flag, so both
			// tabs can load at once.
			return;
		} else {
			hotLoading = true;
		}

		String topicListUrl = "http://api.recipeapp.example/v5/topic_list3.php?format=json";

		String userAgent = "Version:recipeapp";
		userAgent += CommonUtils.getVersionName(this);

		userAgent += ";udid:" + deviceId;

		// ---------------------- Step2:组装请求参数 -------------------------------
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(groupId));
		// The hot order sends no from parameter, because publishing only affects the newest list.
		params.put("order", "hot");
		params.put("page", String.valueOf(page));

		Map<String, String> headers = new HashMap<String, String>();

		try {
			if (UserSession.getInstance().userInfo != null) {
				String email = UserSession.getInstance().userInfo.email;
				String password = UserSession.getInstance().userInfo.password;
				StringBuilder buffer = new StringBuilder();

				buffer.append(email);
				buffer.append(":");
				buffer.append(password);

				byte[] data = buffer.toString().getBytes("utf-8");
				String base64 = Base64Encoder.encode(data);
				buffer = null;
				headers.put("Authorization", "Basic " + base64);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// ======================== Step3 :发送请求 ============================
		UILApplication.dataManager.request(topicListUrl,
				TopicColumnNetResult.class, userAgent, headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object baseResult) {
						// Activity销毁
						if (!isAlive) {
							// The guard is cleared before returning so a late response cannot
							// leave the hot list locked.
							hotLoading = false;
							return;
						}

						closeLoading();

						// =================== Step:处理请求结果 ====================
						TopicColumnNetResult result = (TopicColumnNetResult) baseResult;

						if (result != null && result.code == 1) {
							// Load-more on the hot list: the visible tab replaces items and
							// updates the pull-to-load state, and the hidden tab appends them.
							if (hotAdapter != null && !fromRefresh) {
								// 刷新最热
								if (!isNewestTab) {
									if (result.topic_list != null
											&& result.topic_list.size() > 0) {
										hotAdapter.replaceItems(
												result.topic_list, true);
										hasMoreHot = true;
									} else {
										hasMoreHot = false;
										Toast.makeText(
												TopicColumnActivity.this,
												"没有更多内容了",
												Toast.LENGTH_SHORT).show();
									}

									listView.setPullLoadEnable(hasMoreHot);
									listView.finishLoadMore();
								} else {
									hotAdapter.appendItems(result.topic_list,
											true);
								}
							} else // 第一次载入或是刷新
							{
								// Unlike the newest list, the hot list adds no header and inserts
								// no pending topic.
								hotRefreshTime = System.currentTimeMillis();
								hotAdapter = new TopicListAdapter(
										TopicColumnActivity.this,
										result.topic_list, pageId,
										itemClickListener);

								if (result.topic_list != null
										&& result.topic_list.size() > 0) {
									hasMoreHot = true;
								} else {
									hasMoreHot = false;
								}

								if (!isNewestTab) {
									listView.setAdapter(hotAdapter);
									listView.finishRefresh();
									listView.setPullLoadEnable(hasMoreHot);
								}
							}
						} else {
							if (!isNewestTab) {
								if (result == null || TextUtils.isEmpty(result.msg))
									Toast.makeText(TopicColumnActivity.this,
											"吃得太撑，稍后再试吧",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(TopicColumnActivity.this,
											result.msg,
											Toast.LENGTH_SHORT).show();

								listView.finishLoadMore();
								listView.finishRefresh();
							}

							// 这里处理没有更多内容的情况
							if (result != null && result.code == 2) {
								hasMoreHot = false;
								if (!isNewestTab)
									listView.setPullLoadEnable(hasMoreHot);
							}
						}

						hotLoading = false;
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hotLoading = false;
						// Same rollback rule as the newest list: only a failed load-more for the
						// current hot page is undone.
						if (!fromRefresh && hotPage == page)
							hotPage--;
						if (!isAlive)
							return;

						closeLoading();

						// ======================= 请求错误 =================================

						Toast.makeText(TopicColumnActivity.this, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
						if (!isNewestTab) {
							listView.finishLoadMore();
							listView.finishRefresh();
						}
					}
				});
	}

	/**
	 * 加载所有提问
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 * @param fromPublish
	 *            来自发布
	 */
	private void loadQuestionTopics(int page, boolean fromRefresh,
			boolean fromPublish) {
		requestNewestTopics(page, fromRefresh, fromPublish);
	}

	/**
	 * 刷新提问列表
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 */
	private void loadQuestionPage(int page, final boolean fromRefresh) {
		requestHotTopics(page, fromRefresh);
	}

	/**
	 * 活动列表页
	 * 
	 * @param page
	 *            页码
	 * @param fromRefresh
	 *            来自刷新
	 */
	private void requestActivities(final int page, final boolean fromRefresh) {
		// -------------------- Step1:组装请求URL -----------------------------
		if (newestLoading) {
			// Mode 2 has a single list, so it reuses newestLoading, newestPage and newestAdapter.
			return;
		} else {
			newestLoading = true;
		}

		String requestUrl = "http://api.recipeapp.example/v5/huodong_list2.php?format=json";

		String userAgent = "Version:recipeapp";
		userAgent += CommonUtils.getVersionName(this);

		userAgent += ";udid:" + deviceId;

		// ------------------- Step2:组装请求参数 -------------------------------
		Map<String, String> params = new HashMap<String, String>();

		// Only the page number is sent; the request carries no group id.
		params.put("page", String.valueOf(page));

		Map<String, String> headers = new HashMap<String, String>();

		try {
			if (UserSession.getInstance().userInfo != null) {
				String email = UserSession.getInstance().userInfo.email;
				String password = UserSession.getInstance().userInfo.password;
				StringBuilder buffer = new StringBuilder();

				buffer.append(email);
				buffer.append(":");
				buffer.append(password);

				byte[] data = buffer.toString().getBytes("utf-8");
				String base64 = Base64Encoder.encode(data);
				buffer = null;
				headers.put("Authorization", "Basic " + base64);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// ------------- Step3:发送请求 -----------------------------------------
		UILApplication.dataManager.request(requestUrl,
				HuodongListResult.class, userAgent, headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object baseResult) {
						// 页面已销毁
						if (!isAlive) {
							newestLoading = false;
							return;
						}

						closeLoading();

						// ===================== 请求结果处理 ========================

						HuodongListResult result = (HuodongListResult) baseResult;

						if (result != null && result.code == 1) {

							// A missing huodong_list becomes an empty list, so the adapter never
							// receives null.
							if (newestAdapter != null && !fromRefresh) {
								// 刷新最新的
								List huodongs = null;
								if (result.huodong_list != null)
									huodongs = result.huodong_list;

								if (huodongs == null)
									huodongs = new ArrayList();

								if (isNewestTab) {
									if (huodongs.size() < 1) {
										hasMoreNewest = false;
										Toast.makeText(
												TopicColumnActivity.this,
												"没有更多内容了",
												Toast.LENGTH_SHORT).show();
									} else
										hasMoreNewest = true;

									listView.setPullLoadEnable(hasMoreNewest);
									newestAdapter.replaceItems(huodongs, true);
									listView.finishLoadMore();
								} else {
									newestAdapter.appendItems(huodongs, true);
								}
							} else // 第一次载入或是刷新
							{
								// 记录总的热门活动数
								totalNum = result.total_num;
								// The title comes from groups_info when it has a name; otherwise
								// the text set in onCreate stays.
								TextView titleText = (TextView) findViewById(R.id.tv_title);
								titleText.setVisibility(View.VISIBLE);
								if (result.groups_info != null
										&& !TextUtils
												.isEmpty(result.groups_info.name))
									titleText.setText(result.groups_info.name);
								List huodong_list = null;
								if (result.huodong_list != null)
									huodong_list = result.huodong_list;

								if (huodong_list == null)
									huodong_list = new ArrayList();

								newestAdapter = new TopicListAdapter(
										TopicColumnActivity.this,
										huodong_list, pageId,
										itemClickListener);

								if (huodong_list != null
										&& huodong_list.size() > 0) {
									hasMoreNewest = true;
								} else {
									hasMoreNewest = false;
								}

								if (isNewestTab) {
									listView.setAdapter(newestAdapter);
									listView.finishRefresh();
									listView.setPullLoadEnable(hasMoreNewest);
								}
							}

							// 根据活动总数决定能否继续加载
							if (newestAdapter != null
									&& newestAdapter.getCount() < totalNum) {
								// Overrides the hasMoreNewest setting. Loading stays enabled only
								// while the adapter holds fewer rows than total_num; for example
								// 20 of 45 rows keeps it on, and 45 of 45 turns it off.
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

						} else {
							// 这里处理没有更多内容的情况
							if (result != null && result.code == 2) {
								// Code 2 disables further loading; other failures keep the
								// previous hasMoreNewest value.
								hasMoreNewest = false;
							}
							if (isNewestTab) {
								listView.finishLoadMore();
								listView.setPullLoadEnable(hasMoreNewest);
								if (result != null
										&& !TextUtils.isEmpty(result.msg))
									Toast.makeText(TopicColumnActivity.this,
											result.msg, Toast.LENGTH_SHORT)
											.show();
								else
									Toast.makeText(TopicColumnActivity.this,
											"吃得太撑，稍后再试吧",
											Toast.LENGTH_SHORT).show();
							}
						}

						newestLoading = false;
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same cleanup order as the topic lists: the guard and the page counter
						// are restored before the isAlive check.
						newestLoading = false;
						if (!fromRefresh && newestPage == page)
							newestPage--;
						// 销毁
						if (!isAlive)
							return;

						// Unlike the topic lists, the loading dialog is closed here only while the
						// newest tab is selected.
						if (isNewestTab) {
							closeLoading();

							Toast.makeText(TopicColumnActivity.this,
									"吃得太撑，稍后再试吧",
									Toast.LENGTH_SHORT).show();
							listView.finishLoadMore();
							listView.finishRefresh();
						}
					}
				});
	}

	/**
	 * 构建头部
	 */
	private View buildHeader(GroupInfo group) {
		// Inflates the header once and caches its child views, then fills them from group. A null
		// group leaves the previous contents in place.
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.topic_desc2, null);
			headerImage = (ImageView) headerView
					.findViewById(R.id.iv_img);
			headerTitle = (TextView) headerView
					.findViewById(R.id.tv_name);
			headerCount = (TextView) headerView
					.findViewById(R.id.tv_num);

			headerDesc = (TextView) headerView
					.findViewById(R.id.tv_desc);
		}

		if (group != null) {
			if (!TextUtils.isEmpty(group.img))
				imageLoader.displayImage(group.img,
						headerImage);

			pageId = "TopicColumnPage" + "_" + group.gid;

			headerTitle.setText(CommonUtils.nullToEmpty(group.name));
			// For example, topic_num 35 is shown as " ( 35条 )".
			headerCount.setText(" ( " + group.topic_num + "条 )");
			headerDesc.setText(CommonUtils.nullToEmpty(group.description));
		}

		return headerView;
	}

	/**
	 * 绑定相关事件的监听器
	 */
	private void bindListeners() {
		// One TabClickListener serves the back button, both tab buttons and the publish layout,
		// and it switches on the view id.
		TabClickListener tabClickListener = new TabClickListener();
		findViewById(R.id.ll_title_back).setOnClickListener(tabClickListener);
		((TextView) findViewById(R.id.tv_pre_title))
				.setText(CommonUtils.getFourSpaces(getIntent()));
		// 在对应的表头按钮上注册点击监听器
		newestButton.setOnClickListener(tabClickListener);
		hotButton.setOnClickListener(tabClickListener);
		// 为XListView注册下拉刷新监听器 ===========================
		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {

			// Shows the last full-load time of the list that is currently visible.
			@Override
			public void onPullDown() {
				// 更新刷新时间
				if (isNewestTab)
					listView.setRefreshTime(CommonUtils
							.formatRecentTime(newestRefreshTime));
				else
					listView.setRefreshTime(CommonUtils
							.formatRecentTime(hotRefreshTime));
			}
		});
		// ================ XListView注册 ====================================
		listView.setXListViewListener(new XListView.OnXListViewListener() {
			// Resets the visible list to page 1 and reloads with fromRefresh true, which makes the
			// callback build a fresh adapter.
			@Override
			public void onRefresh() {
				StatisticsHelper
						.logEvent(TopicColumnActivity.this, pageId,
								"pullrefresh");
				if (isNewestTab) {
					newestPage = 1;
					loadTopics(newestPage, true, false);
				} else {
					hotPage = 1;
					loadTabPage(hotPage, true);
				}
			}

			@Override
			public void onLoadMore() {
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "loadmore");
				// The page is incremented only when no request is running, so an ignored pull does
				// not skip a page.
				if (isNewestTab) {
					if (!newestLoading) {
						newestPage++;
						loadTopics(newestPage, false, false);
					}
				} else {
					if (!hotLoading) {
						hotPage++;
						loadTabPage(hotPage, false);
					}
				}
			}
		});
		// =============================== 为XListView注册滚动监听器 ===============================
		PauseOnScrollListener scrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true,
				new AbsListView.OnScrollListener() {

					// lastVisibleIndex is the first visible position plus the visible count, with
					// the header included. For example, first 3 and 4 visible give 7, which
					// reaches the threshold of 6.
					final int scrollThreshold = 6;
					int lastVisibleIndex = 0;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When scrolling stops, the back-to-top button slides in from 140 px below
						// once the threshold is reached, or slides out and is hidden after the
						// animation when it is not.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// 条目个数超过6个
							if (lastVisibleIndex >= scrollThreshold
									&& backTopButton.getVisibility() != View.VISIBLE) {
								// 显示
								backTopButton.setVisibility(View.VISIBLE);
								// 移动动画
								ObjectAnimator.ofFloat(backTopButton, "translationY",
										new float[] { 140, 0 }).start();
							} else if (lastVisibleIndex < scrollThreshold
									&& backTopButton.getVisibility() == View.VISIBLE) {
								Animator animator = ObjectAnimator.ofFloat(backTopButton,
										"translationY", new float[] { 0, 140 });
								// 设置完毕回调
								animator.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator finished) {
										backTopButton
												.setVisibility(View.GONE);
									}
								});
								// 开始播放
								animator.start();
							}

							// In the modes with a publish button, schedules its fade-in 1 s after
							// scrolling stops.
							if (topicType != 2) {
								if (pubLayout.getVisibility() != View.VISIBLE) {
									toolbarHandler
											.sendEmptyMessageDelayed(1,
													1000);
								}
							}
						} else if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
							// Any scroll cancels a pending fade-in and hides the publish button at
							// once.
							toolbarHandler.removeMessages(1);
							if (topicType != 2) {
								if (pubLayout.getVisibility() == View.VISIBLE) {
									pubLayout.setVisibility(View.GONE);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lastVisibleIndex = firstVisibleItem
								+ visibleItemCount;
					}
				});
		// PauseOnScrollListener, created with pauseOnScroll false and pauseOnFling true, pauses
		// image loading only during flings and forwards events to the inner listener.
		listView.setOnScrollListener(scrollListener);
		backTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "back_top_click");
				// Scrolls back to position 0, which is the header row when one was added.
				listView.smoothScrollToPosition(0);
			}
		});

		pubLayout.setOnClickListener(tabClickListener);
	}

	/**
	 * 选中最新Tab
	 */
	private void selectNewestTab() {
		// 选中状态
		newestButton.setBackgroundResource(R.drawable.red_left_btn_bg);
		// whiteColor and redColor are declared at the end of the class, and as instance
		// initializers they are already set before onCreate calls this method.
		newestButton.setTextColor(whiteColor);
		// 未选中状态
		hotButton.setBackgroundResource(R.drawable.white_right_btn_bg1);
		hotButton.setTextColor(redColor);
	}

	/**
	 * 选中最热Tab
	 */
	private void selectHotTab() {
		// 选中状态
		hotButton.setBackgroundResource(R.drawable.red_right_btn_bg);
		hotButton.setTextColor(whiteColor);
		// 未选中状态
		newestButton.setBackgroundResource(R.drawable.white_left_btn_bg1);
		newestButton.setTextColor(redColor);
	}

	/**
	 * 处理Tab的各种按键事件
	 */
	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing. Switching tabs resets that
			// tab's page to 1 and reloads it with a fresh adapter.
			switch (v.getId()) {
			// 返回按钮
			case R.id.ll_title_back:
				finish();
				break;
			// 选中最新
			case R.id.btn_newest:
				// 原来是最新, 不做处理
				if (!isNewestTab) {
					// Sets isNewestTab before loading so the callbacks attach the new adapter to
					// the list view.
					StatisticsHelper.logEvent(TopicColumnActivity.this,
							pageId, "new_tab_click");
					isNewestTab = true;
					selectNewestTab();
					showLoading();
					newestPage = 1;
					loadTopics(1, true, false);
				}
				break;
			// 选中最热
			case R.id.btn_hotest:
				// 原来是最热, 不做处理
				if (isNewestTab) {
					StatisticsHelper.logEvent(TopicColumnActivity.this,
							pageId, "hot_tab_click");
					isNewestTab = false;
					selectHotTab();
					showLoading();
					hotPage = 1;
					loadTabPage(1, true);
				}
				break;
			case R.id.ll_pub:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "pub_click");
				// Without a login, the user is sent to the login screen for FROM_LOGIN, and
				// onActivityResult opens the release screen once login succeeds.
				if (!UserSession.getInstance().isLoggedIn()) {
					Toast.makeText(TopicColumnActivity.this,
							"您尚未登录，需要登录后才能发布哦", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(TopicColumnActivity.this,
							LoginActivityV2.class);
					startActivityForResult(intent, FROM_LOGIN);
				} else {
					Intent intent = new Intent(TopicColumnActivity.this,
							ReleaseTopicActivity.class);
					// The gid is passed here as an int extra, while this activity itself reads gid
					// as a string extra.
					intent.putExtra("gid", groupId);
					startActivityForResult(intent,
							FROM_PUBLISH);
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Cancels outstanding requests to the three endpoints by URL before finishing. Callbacks
		// that still arrive are stopped by the isAlive check.
		closeLoading();
		// 取消请求
		UILApplication.dataManager.cancelRequest("http://api.recipeapp.example/v5/topic_list3.php?format=json");
		UILApplication.dataManager.cancelRequest("http://api.recipeapp.example/v5/huodong_list2.php?format=json");
		UILApplication.dataManager.cancelRequest("http://api.recipeapp.example/v5/del_topic.php?format=json");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so any callback that arrives after destruction returns early.
		isAlive = false;
		if (topicType >= 1 && topicType <= 3)
			unregisterReceiver(publishReceiver);
		super.onDestroy();
	}

	/**
	 * 子Activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// interactionHelper, which exists only after a comment or zan click, gets the result
		// first; when it handles the result nothing else runs.
		if (interactionHelper != null
				&& interactionHelper.onActivityResult(requestCode, resultCode,
						data)) {
			return;
		}

		// 发布
		if (FROM_PUBLISH == requestCode && resultCode == RESULT_OK) {
			// After a publish, status 3 reloads newest page 1. Any other status swaps the old
			// pending row for the new item at the top. Nothing happens until newestAdapter exists.
			try {
				if (newestAdapter != null) {
					TopicItem item = getPendingItem(data);
					if (item != null && item.mode != null) {
						if (item.mode.last == 3) {
							isNewestTab = true;
							selectNewestTab();
							// 上传成功，刷新一次列表
							showLoading();
							newestPage = 1;
							loadTopics(1, true, true);
						} else {
							// 这里告诉新鲜头条刷新该item的发布状态
							newestAdapter.removePendingTopic(false);
							newestAdapter.insertItem(item, true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (FROM_LOGIN == requestCode) {
			// 登录或注册成功后进入发布页
			if (resultCode == 201) {
				// Result codes 201 and 101 are handled the same way: if the user is now logged in,
				// the release screen opens for FROM_PUBLISH.
				if (UserSession.getInstance().isLoggedIn()) {
					Intent intent = new Intent(TopicColumnActivity.this,
							ReleaseTopicActivity.class);
					intent.putExtra("gid", groupId);
					startActivityForResult(intent,
							FROM_PUBLISH);
				}
			} else if (resultCode == 101) {
				if (UserSession.getInstance().isLoggedIn()) {
					Intent intent = new Intent(TopicColumnActivity.this,
							ReleaseTopicActivity.class);
					intent.putExtra("gid", groupId);
					startActivityForResult(intent,
							FROM_PUBLISH);
				}
			}
		}
	}

	/**
	 * 删除话题
	 */
	public void deleteTopic(final TopicListAdapter.ListRow<TopicItem> row) {
		// -------------------- 参数校验 ----------------------------
		if (row == null)
			return;

		// An item with a mode is a local pending topic. It is removed from the newest adapter, and
		// also from SendHistoryStore when that removal succeeds, and no request is sent.
		TopicItem topicItem = row.item;

		if (topicItem == null) {
			return;
		}

		// ---------------------- Step1-1: 没有发送成功的逻辑本地删除 --------------------
		if (topicItem.mode != null) {
			if (newestAdapter != null && newestAdapter.removePendingTopic(true))
				SendHistoryStore.remove(topicItem.mode);

			return;
		}

		// --------------------- Step1-2:组装请求URL -----------------------------
		String requestUrl = "http://api.recipeapp.example/v5/del_topic.php?format=json";

		showLoading();

		String userAgent = "Version:recipeapp";
		userAgent += CommonUtils.getVersionName(this);

		userAgent += ";udid:" + deviceId;

		// --------------------- Step2:组装请求参数 -------------------------------

		Map<String, String> params = new HashMap<String, String>();
		// The gid and tid identify the topic on the server and are converted to strings by
		// concatenation.
		params.put("gid", "" + topicItem.gid);
		params.put("tid", "" + topicItem.tid);

		Map<String, String> headers = new HashMap<String, String>();

		try {
			if (UserSession.getInstance().userInfo != null) {
				String email = UserSession.getInstance().userInfo.email;
				String password = UserSession.getInstance().userInfo.password;
				StringBuilder buffer = new StringBuilder();

				buffer.append(email);
				buffer.append(":");
				buffer.append(password);

				byte[] data = buffer.toString().getBytes("utf-8");
				String base64 = Base64Encoder.encode(data);
				buffer = null;
				headers.put("Authorization", "Basic " + base64);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// ------------------- Step3:发送请求 -----------------------------------------

		UILApplication.dataManager.request(requestUrl, BaseResult.class,
				userAgent, headers, params,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object baseResult) {
						if (!isAlive) {
							return;
						}
						closeLoading();
						BaseResult result = (BaseResult) baseResult;
						// Codes 1 and 10 both remove the row, from the newest adapter when that
						// tab is showing and otherwise from the hot adapter. Only code 1 shows a
						// toast.
						if (result != null
								&& (result.code == 1 || result.code == 10)) {

							if (isNewestTab && newestAdapter != null)
								newestAdapter.removeRow(row);
							else if (hotAdapter != null)
								hotAdapter.removeRow(row);

							if (result.code == 1) {
								if (!TextUtils.isEmpty(result.msg))
									Toast.makeText(TopicColumnActivity.this,
											result.msg, Toast.LENGTH_SHORT)
											.show();
								else
									Toast.makeText(TopicColumnActivity.this,
											"食话删除成功", Toast.LENGTH_SHORT)
											.show();
							}
						} else {
							if (result != null && !TextUtils.isEmpty(result.msg))
								Toast.makeText(TopicColumnActivity.this,
										result.msg, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(TopicColumnActivity.this,
										"食话删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAlive) // 取消
							return;

						closeLoading();
						Toast.makeText(TopicColumnActivity.this, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 转载话题
	 * 
	 * @param item
	 *            待重新发送的话题
	 */
	public void repostTopic(final TopicItem item) {
		// Only items with a mode, meaning locally sent topics, can be resent; a copy of their send
		// data is submitted to requestManager.
		if (item == null || item.mode == null)
			return;

		UILApplication.getInstance().requestManager
				.submit(item.mode.copyTopicSend());
	}

	/**
	 * 帖子项点击监听器
	 */
	private SHListItemView.OnItemClickListener itemClickListener = new SHListItemView.OnItemClickListener() {

		@Override
		public void onClick(int type, TopicItem item,
				SHListItemView.OnItemActionListener actionListener) {
			// Dispatches on the click type, and each case logs an event named after the action. A
			// null item is ignored.
			if (item == null) {
				return;
			}
			TopicColumnActivity that = TopicColumnActivity.this;
			switch (type) {
			case 2:
				StatisticsHelper
						.logEvent(TopicColumnActivity.this, pageId,
								"item_userhead_click");
				Navigator.openOthersSpace(that,
						item.user_info.user_id, "返回", "");
				break;
			case 1:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_click");
				// The back label is preTitle when set, otherwise the default back label.
				String backTitle = TextUtils.isEmpty(preTitle) ? "返回"
						: preTitle;
				// 活动
				if (item.sourceType != null
						&& item.sourceType.equals("1")) {
					// Items with sourceType "1" open through ClickInfoListener using their jump
					// data and tracking URL; other items with a tid open TopicDetailActivity.
					ClickInfoListener listener = new ClickInfoListener(
							TopicColumnActivity.this, backTitle,
							item.jump, null, null,
							item.click_trackingURL);
					listener.onClick(null);
				} else if (!TextUtils.isEmpty(item.tid)) {
					Intent intent = new Intent(TopicColumnActivity.this,
							TopicDetailActivity.class);
					intent.putExtra("gid", String.valueOf(item.gid));
					intent.putExtra("tid", item.tid);

					if (!TextUtils.isEmpty(preTitle))
						intent.putExtra("pre_title", preTitle);
					else
						intent.putExtra("pre_title", "返回");

					startActivity(intent);
				}
				break;
			case 3:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_del");
				// Deletes only when the item's relateRow is a TopicRow; other row types are
				// ignored.
				if (item.relateRow instanceof TopicListAdapter.TopicRow)
					deleteTopic((TopicListAdapter.TopicRow) item.relateRow);
				break;
			case 4:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_repost");
				repostTopic(item);
				break;
			case 5:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_from");
				if (item.recipe_info != null
						&& item.recipe_info.from != null) {

					// 跳转详情页面
					if (!TextUtils.isEmpty(preTitle)) {
						backTitle = preTitle;
					} else {
						backTitle = "返回";
					}

					ClickInfoListener listener = new ClickInfoListener(
							that, backTitle, item.recipe_info.from,
							null, null, item.click_trackingURL);
					listener.onClick(null);
				}
				break;
			case 6:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_comment");
				// Created once and kept, so onActivityResult can route results back to the same
				// helper.
				if (interactionHelper == null)
					interactionHelper = new TopicFavorHelper();
				interactionHelper.publishComment(that, item);
				break;
			case 7:
				StatisticsHelper.logEvent(TopicColumnActivity.this,
						pageId, "item_zan");
				if (interactionHelper == null)
					interactionHelper = new TopicFavorHelper();
				interactionHelper.toggleTopicFavor(that, item,
						actionListener);
				break;
			default:
				break;
			}
		}
	};

	/** 记录下主题色值 */
	private int redColor = Color.parseColor("#ff4c39");
	private int whiteColor = Color.parseColor("#FFFFFF");
}
