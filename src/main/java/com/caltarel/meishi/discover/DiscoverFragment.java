package com.caltarel.meishi.discover;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.caltarel.meishi.LoadingDialogHolder;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.TopicFavorHelper;
import com.caltarel.meishi.adapter.DiscoveryAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.codec.MainTabController;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.MCity;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.ui.DiscoverSelectCityActivity;
import com.caltarel.meishi.ui.HealthNewActivity;
import com.caltarel.meishi.ui.PrivateAndOfficialMSGListActivity;
import com.caltarel.meishi.ui.OfficialRecipeActivity;
import com.caltarel.meishi.ui.RecipeActivity;
import com.caltarel.meishi.ui.SeasonMaterialListActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.ui.UserTrackActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.PageScrollListener;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiscoverFragment extends BaseFragment {

	private final static int REQUEST_CODE = 1;

	private String nextPage, nextTimestamp;
	DiscoveryAdapter adapter;
	View headerView;

	private Button refreshButton, historyButton;
	LoadingDialogHolder pageLoader;

	private Activity activity;
	private View rootView;
	private XListView listView;

	private SharedPreferences prefs;
	private MsgNumReceiver msgReceiver;
	private RelativeLayout newMessageLayout;
	private ImageView msgRedDot;
	private TextView msgNumView;

	private String umengEvent;
	private boolean showTopAdv;
	private TextView regionView;// 区域名称
	private MCity selectedCity;// 选择的地区代码和伪拼音
	private ImageView cityArrow;
	private boolean hidden;// 是否隐藏

	private TopicFavorHelper actionHelper;// 评论对象
	boolean loading = false;

	long lastRefreshTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivityAndPrefs();
	}

	/**
	 * 初始化activity的preferences对象
	 */
	private void initActivityAndPrefs() {
		if (activity == null) {
			activity = getActivity();
		}
		if (prefs == null && activity!=null) {
			prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_discover, null); // 根布局

			TextView titleView = (TextView) rootView.findViewById(R.id.tv_title_middle);
			titleView.setText("发现最热门");
			newMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_message);
			newMessageLayout.setVisibility(View.GONE);
			msgRedDot = (ImageView) rootView.findViewById(R.id.iv_msg_reddot);
			msgNumView = (TextView) rootView.findViewById(R.id.tv_msg_num);
			UnreadBadge.updateBadge(msgNumView, msgRedDot);
			msgReceiver = new MsgNumReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.caltarel.meishi.action.msg_num");
			getActivity().registerReceiver(msgReceiver, filter);// 注册消息到来时候的广播接收者

			newMessageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "mynews_click");
					Intent intent = new Intent(activity, PrivateAndOfficialMSGListActivity.class);
					activity.startActivity(intent);
				}
			});

			// 地区选择器
			View myOrders = rootView.findViewById(R.id.ll_my_orders);
			myOrders.setVisibility(View.VISIBLE);
			myOrders.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "selectCity_click");
					Intent intent = new Intent(activity, DiscoverSelectCityActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			});

			cityArrow = (ImageView) rootView.findViewById(R.id.iv_pre_icon);
			cityArrow.setImageResource(R.drawable.select_city_icon);
			cityArrow.setVisibility(View.GONE);
			regionView = (TextView) rootView.findViewById(R.id.tv_pre_title);
			regionView.setText("");// 显示空字符串，隐藏view
			selectedCity = readSavedCity();
			if (selectedCity != null && !TextUtils.isEmpty(selectedCity.region)) {
				regionView.setText(selectedCity.region);
				cityArrow.setVisibility(View.VISIBLE);
			}

			listView = (XListView) rootView.findViewById(R.id.lv_discover);
			listView.updateLoadState(false, false);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(new XListView.OnXListViewListener() {
				@Override
				public void onRefresh() {
					loadDiscoverData(nextPage, nextTimestamp, false);
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "pullrefresh");
				}

				@Override
				public void onLoadMore() {

				}
			});

			listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
				@Override
				public void onPullDown() {
					listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
				}
			});
			listView.setOnScrollListener(new DiscoverScrollListener());

			refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDiscoverData(nextPage, nextTimestamp, true);
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "refresh_click");
				}
			});

			historyButton = (Button) rootView.findViewById(R.id.btn_history);
			historyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(activity, umengEvent, "zuji_click");
					Intent intent = new Intent(activity, UserTrackActivity.class);
					startActivity(intent);
				}
			});

			initList();
		}
		pageLoader = new LoadingDialogHolder(getActivity());
		pageLoader.show();
		loadDiscoverData(nextPage, nextTimestamp, false);
		return rootView;
	}
	
	private boolean buttonsVisible = true;

	// 淡入或淡出悬浮的刷新和足迹按钮
	private void setButtonsVisible(boolean visible){
		if(buttonsVisible != visible){
			buttonsVisible = visible;
			final float targetAlpha = visible ? 1f : 0f;
			
			if(visible == true){
				ViewHelper.setAlpha(refreshButton, 0f);
				ViewHelper.setAlpha(historyButton, 0f);
			} else {
				ViewHelper.setAlpha(refreshButton, 1f);
				ViewHelper.setAlpha(historyButton, 1f);
			}
			
			ViewPropertyAnimator.animate(refreshButton)
			.setInterpolator(new AnticipateOvershootInterpolator(2f)).setDuration(200l)
			.alpha(targetAlpha);
			
			ViewPropertyAnimator.animate(historyButton)
			.setInterpolator(new AnticipateOvershootInterpolator(2f)).setDuration(200l)
			.alpha(targetAlpha);
			
			if(visible == true){
				refreshButton.setClickable(true);
				historyButton.setClickable(true);
			} else {
				refreshButton.setClickable(false);
				historyButton.setClickable(false);
			}
		}
	}

	@Override
	public void onResume() {
		StatisticsHelper.recordEvent("main2_DiscoverPage");
		StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "page_show");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatisticsHelper.recordPageView("main2_DiscoverPage");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			getActivity().unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
		super.onDestroy();
	}

	private void initList() {
		createHeaderView();
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		adapter = new DiscoveryAdapter(activity, new ArrayList<>(), "main2_DiscoverPage", itemClickListener);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (actionHelper == null || !actionHelper.onActivityResult(requestCode, resultCode, data)) {
			if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
				selectedCity = (MCity) data.getSerializableExtra("selectedCity");
				saveCity(selectedCity);
				listView.setSelection(0);
				listView.startRefresh();
			}
		}
	}

	private synchronized void loadDiscoverData(String mNextPage, String mTimestamp, final boolean scrollToTop){
		if(!loading){
			loading = true;
			final String finalUrl = "https://api.recipes.example/v5/faxian_new.php?format=json";

			String mUserAgent = "Version:recipeapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;

			Map<String, String> headerMap = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headerMap.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Map<String, String> paramMap = new HashMap<String, String>();
			
			if (selectedCity != null && !TextUtils.isEmpty(selectedCity.region_code)) {
				paramMap.put("rid", selectedCity.region_code);
			}
			
			if(!TextUtils.isEmpty(mNextPage)){
				paramMap.put("page", mNextPage);
			}
			
			if(!TextUtils.isEmpty(mTimestamp)){
				paramMap.put("timestamp", String.valueOf(mTimestamp));
			}

			UILApplication.dataManager.request(finalUrl, DiscoveryHomeResult.class, mUserAgent, headerMap, paramMap, new ContextResponseListener(activity, "") {
				@Override
				public void onBaseResponse(Object resultObj) {
					DiscoveryHomeResult result = (DiscoveryHomeResult) resultObj;
					if (result != null && result.code == 1) {
						lastRefreshTime = System.currentTimeMillis();
						nextPage = result.page;
						nextTimestamp = result.timestamp;

						adapter.updateData(result.faxian_list);
						if (selectedCity != null && !TextUtils.isEmpty(selectedCity.region)) {
							regionView.setText(selectedCity.region);
							cityArrow.setVisibility(View.VISIBLE);
						}else if(!TextUtils.isEmpty(result.faxian_region)){
							regionView.setText(result.faxian_region);
							cityArrow.setVisibility(View.VISIBLE);
						} else {
							regionView.setText("");// 显示空字符串，隐藏view
							cityArrow.setVisibility(View.GONE);
						}
					} else if (result != null && !TextUtils.isEmpty(result.msg)) {
						Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
					listView.finishRefresh();
					if (pageLoader != null) {
						pageLoader.dismiss();
					}
					loading = false;

					if (scrollToTop) {
						listView.smoothScrollToPositionFromTop(1, -1 * headerHeight, 200);
					}
					
					if(result != null && result.umengEvent != null && result.show_topGroundAdv){
						// 服务器控制广告出现与否
						showTopAdv = result.show_topGroundAdv;
						umengEvent = result.umengEvent;
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.finishRefresh();
					if (pageLoader != null) {
						pageLoader.dismiss();
					}
					Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					loading = false;
				}
			});
		}
	}

	private class MsgNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.caltarel.meishi.action.msg_num".equals(intent.getAction())) {
				UnreadBadge.updateBadge(msgNumView, msgRedDot);
			}
		}
	}

	private SHListItemView.OnItemClickListener itemClickListener = new SHListItemView.OnItemClickListener() {
		@Override
		public void onClick(int viewId, TopicColumnNetResult.TopicItem recipesBean, SHListItemView.OnItemActionListener listener) {
			if (recipesBean != null) {
				switch (viewId) {

				case 1: { // 条目本身
					StatisticsHelper.logEvent(activity, umengEvent, "item_click");
					if (recipesBean.sourceType != null && recipesBean.sourceType.equals("1")) {
						new ClickInfoListener(activity, "发现", recipesBean.jump, null, null, recipesBean.click_trackingURL).onClick(null);
					} else {
						if (!TextUtils.isEmpty(recipesBean.tid)) {
							Intent intent = new Intent(activity, TopicDetailActivity.class);
							intent.putExtra("gid", String.valueOf(recipesBean.gid));
							intent.putExtra("tid", recipesBean.tid);
							intent.putExtra("pre_title", "发现");
							startActivity(intent);
						}
					}
					break;
				}

				case 2: { // 用户头像
					StatisticsHelper.logEvent(activity, umengEvent, "item_userhead_click");
					Navigator.openOthersSpace(activity, recipesBean.user_info.user_id, "发现", "");
					break;
				}

				case 7: { // 赞
					StatisticsHelper.logEvent(activity, umengEvent, "item_zan");
					if (actionHelper == null) {
						actionHelper = new TopicFavorHelper();
					}
					actionHelper.toggleTopicFavor(activity, recipesBean, listener);
					break;
				}
				case 6: { // 评论
					StatisticsHelper.logEvent(activity, umengEvent, "item_comment");
					if (actionHelper == null) {
						actionHelper = new TopicFavorHelper();
					}
					actionHelper.publishComment(DiscoverFragment.this, recipesBean);
					break;
				}
				case 5: { // 来源
					StatisticsHelper.logEvent(activity, umengEvent, "item_from");
					if(recipesBean.recipe_info!=null && recipesBean.recipe_info.from!=null){
						new ClickInfoListener(activity, "发现", recipesBean.recipe_info.from, null, null, recipesBean.click_trackingURL).onClick(null);
					}
					break;
				}
				}
			}
		}
	};

	/**
	 * 读取保存地区的伪拼音和代码
	 */
	private MCity readSavedCity() {
		MCity city = null;
		
		initActivityAndPrefs();

		if (prefs != null) {
			String prefix = DiscoverFragment.class.getSimpleName();
			String citycode = prefs.getString(prefix + "_citycode", null);
			String cityname = prefs.getString(prefix + "_cityname", null);
			String citypy = prefs.getString(prefix + "_citypy", null);
			if (!TextUtils.isEmpty(citycode)) {
				city = new MCity();
				city.region_code = citycode;
				city.region = cityname;
				city.pinyin = citypy;
			}
		}
		return city;
	}

	/**
	 * 保存地区的伪拼音和代码
	 */
	private void saveCity(MCity city) {
		initActivityAndPrefs();
		
		if (prefs != null && city != null) {
			String prefix = DiscoverFragment.class.getSimpleName();
			prefs.edit().putString(prefix + "_citycode", city.region_code).putString(prefix + "_cityname", city.region).putString(prefix + "_citypy", city.pinyin).commit();

		}
	}

	/**
	 * 展示或等待展示帮助蒙版
	 */
	private boolean guideReady = true;

	private synchronized void showGuideIfNeeded() {
		if (!prefs.getBoolean("guide_faxian_73", false)) {
			if (!hidden) {
				prefs.edit().putBoolean("guide_faxian_73", true).commit();
				guideReady = false;
				MainTabController.showOverlayDialog(activity, new MainTabController.ViewProvider() {
					@Override
					public View getView() {
						return View.inflate(activity, R.layout.help_mask_selectcity, null);
					}
				}, new MainTabController.DismissCallback() {
					@Override
					public void onDismiss2() {
						guideReady = true;
						//顶部广告位
						showTopAdv();
					}
				});
			}
		} else if (!hidden && guideReady) {
			//顶部广告位
			showTopAdv();
		}

	}
	
	int headerHeight;// 头部item的高

	/**
	 * 头部内容
	 */
	private View createHeaderView() {
		if (headerView == null) {
			headerView = View.inflate(activity, R.layout.item_discover_header, null);

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = (int) ((dm.widthPixels - DensityUtils.dpToPx(activity, 10f) * 5) / 4 * 1.333); // 高度按照宽度1.333比例
			headerHeight = DensityUtils.dpToPx(activity, 10f) * 2 + screenWidth;

			ImageView caidan = (ImageView) headerView.findViewById(R.id.iv_discover_caidan);
			caidan.getLayoutParams().height = screenWidth;
			ImageView shicai = (ImageView) headerView.findViewById(R.id.iv_discover_shicai);
			shicai.getLayoutParams().height = screenWidth;
			ImageView xinwen = (ImageView) headerView.findViewById(R.id.iv_discover_xingwen);
			xinwen.getLayoutParams().height = screenWidth;
			ImageView zhuanti = (ImageView) headerView.findViewById(R.id.iv_discover_zhuanti);
			zhuanti.getLayoutParams().height = screenWidth;

			zhuanti.setOnClickListener(categoryClickListener);
			xinwen.setOnClickListener(categoryClickListener);
			caidan.setOnClickListener(categoryClickListener);
			shicai.setOnClickListener(categoryClickListener);

			zhuanti.setTag("zhuanti");
			xinwen.setTag("news");
			caidan.setTag("caidan");
			shicai.setTag("shicai");

		}
		return headerView;
	}

	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			String tag = (String) v.getTag();
			if (tag != null) {
				if (tag.equals("zhuanti")) {
					intent = new Intent(activity, OfficialRecipeActivity.class);
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "zhuanti_click");
				} else if (tag.equals("news")) {
					if(NetStateCache.isNetworkConnected(getActivity())){
						intent = new Intent(getActivity(), HealthNewActivity.class);
						intent.putExtra("pre_title", "发现");
						intent.putExtra("title", "饮食新闻");
						StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "news_click");
					} else {
						Toast.makeText(getActivity(), "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				} else if (tag.equals("caidan")) {
					intent = new Intent(activity, RecipeActivity.class);
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "caidan_click");
				} else if (tag.equals("shicai")) {
					intent = new Intent(activity, SeasonMaterialListActivity.class);
					intent.putExtra("pre_title", "发现");
					StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "shicai_click");
				}
				if (intent != null) {
					startActivity(intent);
				}
			}

		}
	};

	@Override
	public void onStart() {
		UnreadBadge.updateBadge(msgNumView, msgRedDot);
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		
		if(!hidden){
			UnreadBadge.refresh(false);
			StatisticsHelper.logEvent(activity, "main2_DiscoverPage", "page_show");
		}else{
			//通知顶部广告马上要跳过显示了
			if(showTopAdv){
				TopGroundAdManager.skipNextShow = true;
			}
		}
	}
	
	public void showTopAdv(){
		if(showTopAdv && umengEvent != null){
			TopGroundAdManager.getInstance();
			if(TopGroundAdManager.allowShow){
				//没关闭弹窗，则可以显示
				TopGroundAdManager.getInstance().show(getActivity(), umengEvent);
			}
			
		}
	}
	
	

	private class DiscoverScrollListener extends PageScrollListener{

		@Override
		public void onScrollUp() {
			setButtonsVisible(true);
		}

		@Override
		public void onScrollDown() {
			setButtonsVisible(false);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			
		}
	}

}
