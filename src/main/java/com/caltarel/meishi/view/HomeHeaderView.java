/*
 * Builds a vertical home-feed header. It has a meal-time pager, up to four category tiles, two
 * module images, an auto-rotating editor-pick banner, a two-column shop grid, a list of topic
 * cards, a second auto-rotating banner and a guess-you-like row. The constructor inflates one
 * layout, detaches its sections and re-adds them in a fixed order. bindData then fills each
 * section from a FragmentHomeNewResult3 and hides sections whose list is null or empty. Both
 * banners share one main-looper Handler that re-posts its own message every 5000 ms. Touch
 * listeners, setPaused and the pause, resume and stop methods start or cancel that loop.
 */
package com.caltarel.meishi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.CommonDialogs;
import com.caltarel.meishi.R;
import com.caltarel.meishi.action.FeedbackRequests;
import com.caltarel.meishi.adapter.HomeSancanPagerAdapter;
import com.caltarel.meishi.adapter.HomeTopPagerAdapter;
import com.caltarel.meishi.adapter.SancanPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.TagCache;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.HomeResultFenlei;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.SancanTimeInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.FragmentHomeNewResult3;
import com.caltarel.meishi.ui.HotActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.ShicaiCombinedActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.LoginErrorToast;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends LinearLayout{
	
	Activity activity;
	
	//sancan
	private View sancanLayout;
	private ViewPager sancanPager;
	private CirclePageIndicator sancanIndicator;
	private ImageView sancanArcImage;
	
	private LinearLayout fenleiLayout;
	
	private RelativeLayout shopLayout;
	private TextView hotShopTitle;
	
	private LinearLayout zhuantiLayout;
	private RelativeLayout zhuantiTitleLayout;
	private ImageView zhuantiFeedbackIcon;
	private CirclePageIndicator3 navIndicator;
	private ViewPager navPager;
	
	private View navLayout;
	
	private CirclePageIndicator3 nav2Indicator;
	private ViewPager nav2Pager;
	
	private View nav2Layout;
	
	private TextView  guessLikeTitle;
	private TextView guessLikeTime;
	
	private View guessLikeLayout;
	
	
	private HomeTopPagerAdapter editorPickAdapter;
	private HomeTopPagerAdapter ad2Adapter;
	
	/**
	 * One loader is shared by every section and is also handed to the pager adapters.
	 */
	public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	
	/**
	 * Filled once in initScreenMetrics before any section is sized; every width and height below
	 * is derived from screenWidth.
	 */
	int screenWidth,screenHeight;
	/**
	 * Runs on the main looper, so banner pages are changed on the UI thread. The two message codes
	 * let each banner's loop be removed independently.
	 */
	Handler handler;
	private static final int MSG_EDITOR_PICK_SCROLL = 2;
	private static final int MSG_AD2_SCROLL = 4;
	/**
	 * While true, handleMessage drops both scroll messages without re-posting them, so each loop
	 * stays stopped until something posts a new message.
	 */
	boolean paused;
	
	HomeSancanPagerAdapter sancanAdapter;
	
	
	LinearLayout zucaiLayout;
	ImageView moduleTopIcon,moduleZucaiIcon;
	
	boolean fromCache;
	
	FragmentHomeNewResult3 homeResult;
	/**
	 * Set by onPageSelected to the selected position reduced modulo the item count.
	 */
	public int editorPickIndex = 0;
	public int ad2Index = 0;
	public boolean editorPickTouching;
	/**
	 * Set on the first MOVE of a gesture, so the baseline reset and the message removal happen
	 * only once per drag.
	 */
	boolean editorPickDragging;
	public boolean ad2Touching;
	boolean ad2Dragging;
	
	private static final String PAGE_ID = "main3_HomePage";

	/**
	 * The result passed in is only stored here; nothing is drawn from it until bindData or
	 * setPaused(false) calls the refresh methods.
	 */
	public HomeHeaderView(Activity activity,FragmentHomeNewResult3 result) {
		super(activity);
		this.activity = activity;
		this.homeResult = result;
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Returning false while paused also skips the re-post, which ends the loop.
				if(paused)return false;
				if(MSG_EDITOR_PICK_SCROLL == msg.what){
					// A pageCount of zero means the indicator has no pages. Stopping here also
					// keeps the modulo below from dividing by zero.
					if(navIndicator.pageCount == 0){
						handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
					}else if(!editorPickTouching && !navPager.isFakeDragging() && MainActivity2.instance != null){
						int item = navPager.getCurrentItem();
						navPager.setCurrentItem(item + 1,true);
						// The pager is always advanced by one and the indicator wraps with a
						// modulo. For example, with pageCount 3 and current item 5, the pager
						// moves to 6 and the indicator to 6 % 3 = 0.
						navIndicator.setCurrentItem((item+1) %navIndicator.pageCount);
						handler.sendEmptyMessageDelayed(MSG_EDITOR_PICK_SCROLL, 5000);
					}
					return true;
				}else if(MSG_AD2_SCROLL == msg.what){
					if(nav2Indicator.pageCount == 0){
						handler.removeMessages(MSG_AD2_SCROLL);
					}else if(!ad2Touching && !nav2Pager.isFakeDragging() && MainActivity2.instance != null){
						int item = nav2Pager.getCurrentItem();
						nav2Pager.setCurrentItem(item + 1,true);
						nav2Indicator.setCurrentItem((item+1) %nav2Indicator.pageCount);
						handler.sendEmptyMessageDelayed(MSG_AD2_SCROLL, 5000);
					}
					return true;
				}
				return false;
			}
		});
		
		initScreenMetrics();
	}
	
	View.OnClickListener sancanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Views whose tag is not a holder with info are ignored. Otherwise an event carrying
			// info.index is logged and the click is delegated to onSancanClick.
			SancanPagerAdapter.SancanHolder holder = (SancanPagerAdapter.SancanHolder)v.getTag();
			if(holder != null && holder.info != null){
				NewHomeSancanInfo info = holder.info;
				StatisticsHelper.logEvent(activity,PAGE_ID, "repice_big_click_"+info.index);
				onSancanClick(info);
			}
		}
	};
	
	private void initScreenMetrics() {
		// Screen size must be known before initHeader runs, because initHeader sizes the sections
		// from screenWidth.
		WindowManager wm = (WindowManager)activity.getApplicationContext()
		.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Created with no jump target; onSancanClick sets the target and tracking URL before each
		// use.
		jumpHandler = new ClickInfoListener(activity, "返回", null, null, null, null);
		initHeader();
	}
	
	private void initHeader() {
		ViewGroup header = (ViewGroup) View.inflate(activity, R.layout.fragment_home_header6, null);
		initSancan(header);
		fenleiLayout = (LinearLayout) header.findViewById(R.id.ll_fenlei);
		
		initModules(header);
		initNav(header);
		
		hotShopTitle = (TextView) header.findViewById(R.id.tv_hot_shop);
		shopLayout = (RelativeLayout) header.findViewById(R.id.rl_shop_recommend);
		
		initNav2(header);
		
		zhuantiLayout = (LinearLayout) header.findViewById(R.id.ll_zhuantis);
		zhuantiTitleLayout = (RelativeLayout) header.findViewById(R.id.rl_zhuanti_top);
		zhuantiFeedbackIcon = (ImageView) header.findViewById(R.id.iv_zhuanti_feedback);
		zhuantiFeedbackIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity,PAGE_ID, "iv_zhuanti_feedback");
				showFeedbackDialog();
			}
		});
		
		guessLikeLayout = header.findViewById(R.id.rl_guesslike);
		guessLikeTitle = (TextView) header.findViewById(R.id.tv_guess_like);
		guessLikeTime = (TextView) header.findViewById(R.id.tv_guess_like_update_time);
		
		// addView below fails for a view that still has a parent, so the sections are detached
		// from the inflated root first.
		header.removeAllViews();
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The order of these calls is the top-to-bottom order on screen.
		addView(sancanLayout);
		addView(fenleiLayout);
		addView(zucaiLayout);
		addView(hotShopTitle);
		addView(navLayout);
		addView(shopLayout);
		addView(zhuantiTitleLayout);
		addView(zhuantiLayout);
		addView(nav2Layout);
		addView(guessLikeLayout);
	}

	private void initSancan(View header) {
		sancanLayout = header.findViewById(R.id.ll_sancan);
		sancanLayout.setVisibility(View.VISIBLE);
		sancanPager = (ViewPager) header.findViewById(R.id.viewpager_sancan);
		HomeSancanView sancanItemView = new HomeSancanView(activity);
		// The pager takes its height from a throwaway HomeSancanView, so pages and pager agree on
		// size.
		int itemHeight = sancanItemView.getItemHeight();
		sancanPager.getLayoutParams().height = itemHeight ;
		sancanIndicator = (CirclePageIndicator)header.findViewById(R.id.indicator_sancan);
		sancanArcImage = (ImageView) header.findViewById(R.id.iv_sancan_arc);
		// The arc image height is 200/1125 of the screen width; a 1080 px screen gives 192 px.
		sancanArcImage.getLayoutParams().height = (int) (screenWidth*200/1125.0f);
	}
	
	private void refreshSancan(){
		// The section is hidden first and shown again only when san_can has at least one entry.
		sancanLayout.setVisibility(View.GONE);
		
		if(homeResult != null && homeResult.obj != null && homeResult.obj.san_can != null && homeResult.obj.san_can.size()>0){
			sancanLayout.setVisibility(View.VISIBLE);
			
			if(sancanAdapter == null){
				sancanAdapter = new HomeSancanPagerAdapter(activity,imageLoader,
						homeResult.obj.san_can,homeResult.obj.san_can_titles);
				sancanPager.setAdapter(sancanAdapter);
			}else{
				// The existing adapter is refilled and set again so the pager rebuilds its pages
				// from the new lists.
				sancanAdapter.updateData(homeResult.obj.san_can,homeResult.obj.san_can_titles);
				sancanPager.setAdapter(sancanAdapter);
			}
			sancanIndicator.setViewPager(sancanPager);
			
			// Each call installs a fresh touch listener that replaces the previous one.
			sancanPager.setOnTouchListener(new OnTouchListener() {
				float x,y;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Parents may intercept until the finger has moved far enough sideways to
						// count as a swipe.
						sancanPager.requestDisallowInterceptTouchEvent(false);
						
						x = event.getRawX();
						y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Beyond 20 px of horizontal travel, the parent is told not to intercept.
						// The event is logged on every such move event, so one swipe can log
						// several times.
						if(Math.abs(x - event.getRawX())>20){
							sancanPager.requestDisallowInterceptTouchEvent(true);
							StatisticsHelper.logEvent(activity,PAGE_ID, "homesc_scroll");
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						sancanPager.requestDisallowInterceptTouchEvent(false);
					}
					// Returning false leaves the ViewPager to handle the gesture itself.
					return false;
				}
			});
			
			scrollSancanToTime();
		}
	}
	
	public void scrollSancanToTime(){
		// CommonUtils.setMealTimeInfo fills info.index with the page for the current meal time.
		SancanTimeInfo info = new SancanTimeInfo();
		CommonUtils.setMealTimeInfo(info);
		if(sancanPager != null){
			PagerAdapter adapter = sancanPager.getAdapter();
			// If the index is beyond the page count or there is no adapter, the pager falls back
			// to page 0. For example, index 2 with only 2 pages selects page 0.
			if(adapter != null && info.index < adapter.getCount()) 
				sancanPager.setCurrentItem(info.index);
			else
				sancanPager.setCurrentItem(0);
		}
	}
	
	public void setGuessLike(String title,String time){
		// A null time is shown as empty text, and an empty title falls back to the default label.
		guessLikeTime.setText(CommonUtils.nullToEmpty(time));
		if(!TextUtils.isEmpty(title)){
			guessLikeTitle.setText(title);
		}else{
			guessLikeTitle.setText("猜你喜欢");
		}
	}
	
	private void showFeedbackDialog(){
		String title = "你更希望看到以下哪些内容";
		// The dialog options come from the tag cache. The listener below collects the checked
		// strings in the order they were checked and keeps no duplicates.
		List arrays = TagCache.getInstance(activity).getEditorRecommend();
		CommonDialogs.showFeedbackDialog(activity, title, arrays,
				new CommonDialogs.FeedbackListener<String>(){
					List<String> mSelectedIds = new ArrayList<String>();
					@Override
					public void onOptionChecked(AlertDialog dialog, String opt,
							boolean checked) {
						if(checked){
							if(!mSelectedIds.contains(opt)){
								mSelectedIds.add(opt);
							}
						}else{
							mSelectedIds.remove(opt);
						}
					}
					@Override
					public void onMoreClick(AlertDialog dialog, View view) {
						if(dialog !=null){
							dialog.dismiss();
						}
						StatisticsHelper.logEvent(MainActivity2.instance,PAGE_ID, "zt_fb_jumpUmeng_click");
						Navigator.openFeedback(activity);
					}
					
					@Override
					public void onConfirm(AlertDialog dialog, View view) {
						StatisticsHelper.logEvent(activity,PAGE_ID, "zt_fb_comfirm_click");
						// Confirming with nothing selected shows a toast and leaves the dialog
						// open.
						if(mSelectedIds.size()<1){
							LoginErrorToast.showCenteredLoginError(activity, "请至少选择一项");
							return;
						}
						if(dialog !=null){
							dialog.dismiss();
						}
						StringBuilder sb = new StringBuilder();
						for(String id:mSelectedIds){
							sb.append(id).append(",");
						}
						// The trailing comma is removed; the list cannot be empty at this point.
						// For example, ["a","b"] becomes "a,b".
						sb.deleteCharAt(sb.length()-1);
						
						// Without a network connection, no request is sent and only a toast is
						// shown.
						if(NetStateCache.isNetworkConnected(activity)){
							FeedbackRequests.sendFeedback(1, sb.toString(), null, -1, null,
									new ContextResponseListener(activity, "") {
								@Override
								public void onBaseResponse(Object response) {
									BaseResult result = (BaseResult) response;
									// Code 1 is treated as success: the server message is shown if
									// present, otherwise a thank-you text.
									if(result != null && result.code == 1 ){
										if(!TextUtils.isEmpty(result.msg)){
											LoginErrorToast.showCenteredLoginError(activity, result.msg);
										}else{
											LoginErrorToast.showCenteredLoginError(activity, "谢谢您的反馈");
										}
									}else if(result != null && !TextUtils.isEmpty(result.msg)){
										LoginErrorToast.showCenteredLoginError(activity, result.msg);
									}else{
										LoginErrorToast.showCenteredLoginError(activity, "吃得太撑，稍后再试吧");
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									LoginErrorToast.showCenteredLoginError(activity, "吃得太撑，稍后再试吧");
								}
							});
						}else{
							LoginErrorToast.showCenteredLoginError(activity, "网络不可用");
						}
					}
				});
	}
	
	private void refreshFenlei(){
		fenleiLayout.removeAllViews();
		// This method needs homeResult and homeResult.obj to be non-null.
		if(homeResult.obj.fenlei == null || homeResult.obj.fenlei.size() <=0){
			fenleiLayout.setVisibility(View.GONE);
			return;
		}
		fenleiLayout.setVisibility(View.VISIBLE);
		
		int width = screenWidth - DensityUtils.dpToPx(activity, 10)*2;
		int mar = DensityUtils.dpToPx(activity, 10);
		// The tiles are four equal columns with three gaps. On a 1080 px screen with 10 dp = 30
		// px, width is 1020 and w = (1020 - 90) / 4 = 232.
		int w = (int)(1.0f*(width -mar*3)/4);
		int nb = homeResult.obj.fenlei.size();
		// Extra categories beyond the fourth are not shown.
		if(nb > 4)nb = 4;
		for(int i=0;i<nb;i++){
			View view = View.inflate(activity,R.layout.fragment_home_header_fenlei_item,null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT);
			// Only tiles after the first get a left margin, so gaps fall between tiles.
			if(i>0){
				lp.leftMargin = mar;
			}
			view.setLayoutParams(lp);
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView title = (TextView) view.findViewById(R.id.text);
			
			HomeResultFenlei info = homeResult.obj.fenlei.get(i);
			imageLoader.loadImage(info.image, image);
			title.setText(CommonUtils.nullToEmpty(info.title));
			ClickInfoListener l = new ClickInfoListener(activity, "返回",info.jump,PAGE_ID, "fl_click_"+i,null);
			view.setOnClickListener(l);
			fenleiLayout.addView(view);
		}
	}
	
	private void initModules(View header) {
		zucaiLayout = (LinearLayout) header.findViewById(R.id.ll_zucai);
		moduleTopIcon = (ImageView) header.findViewById(R.id.iv_module_top);
		moduleZucaiIcon = (ImageView) header.findViewById(R.id.iv_module_zucai);
		
		int width = screenWidth - DensityUtils.dpToPx(activity, 10)*2;
		int mar = DensityUtils.dpToPx(activity, 10);
		// Two images sit side by side in the content width with one gap between them. With width
		// 1020 and a 30 px gap, w = 495 and h = (int)(495 * 0.5501931) = 272.
		int w = (int)(1.0f*(width -mar)/2);
		int h = (int)(w*0.5501931f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		moduleTopIcon.setLayoutParams(lp);
		moduleTopIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity,PAGE_ID, "rank_click");
				// The ranking screen opens only when a network connection is reported; otherwise a
				// toast is shown.
				if(NetStateCache.isNetworkConnected(getContext())){
					Intent intent = new Intent(activity, HotActivity.class);
					intent.putExtra("t", 7);
					intent.putExtra("pre_title", "推荐");
					intent.putExtra("title", "排行榜");
					activity.startActivity(intent);
				}else{
					Toast.makeText(activity, "暂无网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lp = new LinearLayout.LayoutParams(w, h);
		lp.leftMargin = mar;
		moduleZucaiIcon.setLayoutParams(lp);
		moduleZucaiIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity,PAGE_ID, "zucai_click");
				Intent intent = new Intent(activity, ShicaiCombinedActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	
	private void loadModuleImages(){
		// Only the images come from func1 and func2; the click targets set in initModules do not
		// depend on this data.
		if(homeResult.obj.func1 != null){
			imageLoader.loadImage(homeResult.obj.func1.image, moduleTopIcon);
		}
		if(homeResult.obj.func2 != null){
			imageLoader.loadImage(homeResult.obj.func2.image, moduleZucaiIcon);
		}
	}
	
	private void refreshShops(){
		shopLayout.removeAllViews();
		if(homeResult.obj.shops == null || homeResult.obj.shops.size() <=0){
			shopLayout.setVisibility(View.GONE);
			hotShopTitle.setVisibility(View.GONE);
			return;
		}
		hotShopTitle.setVisibility(View.VISIBLE);
		
		shopLayout.setVisibility(View.VISIBLE);
		
		int width = screenWidth - DensityUtils.dpToPx(activity, 10)*2;
		int mar = DensityUtils.dpToPx(activity, 10);
		int w = (int)((width - mar)/2f);
		int h = (int)(1.0f*w);
		
		int nb = homeResult.obj.shops.size();
		// With an odd count the last shop is dropped so every grid row is full; 5 shops become 4.
		if(nb%2 == 1) nb--;
		int itemHeight = 0;
		for(int i=0;i<nb;i++){
			FragmentHomeNewResult3.HomeResultShop info = homeResult.obj.shops.get(i);
			View view = View.inflate(activity,R.layout.fragment_home_header_shop_item,null);
			ClickInfoListener l = new ClickInfoListener(activity, "推荐",info.jump,PAGE_ID, "shop_click_"+i,null);
			view.setOnClickListener(l);
			shopLayout.addView(view);
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			RelativeLayout.LayoutParams lp = 
	        		(RelativeLayout.LayoutParams)image.getLayoutParams();
			// The shop image is square at column width, plus 4 dp.
			lp.height = DensityUtils.dpToPx(activity, 4)+h;
	        image.setLayoutParams(lp);
			
			// measure the first item once and reuse its height for the grid rows
			if(itemHeight==0){
				// An AT_MOST width of w with an unspecified height yields the item's natural
				// height at column width.
				int widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
				int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.measure(widthMeasureSpec, heightMeasureSpec);
				itemHeight = view.getMeasuredHeight();
			}
			
			// Items are placed absolutely by margins: row i/2, column i%2. With w 495, mar 30 and
			// i = 3, the top is itemHeight + 30 and the left is 525 + 30 = 555, so the right edge
			// ends at 1050 on a 1080 px screen.
			int t = (i/2)*(itemHeight+mar);
			lp = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (w+mar)*(i%2)+mar;
			lp.topMargin = t;
			view.setLayoutParams(lp);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView gift = (TextView) view.findViewById(R.id.guige);
			
			imageLoader.loadImage(info.image, image);
			title.setText(CommonUtils.nullToEmpty(info.title));
			// The unit text is shown only when a price is present.
			if(!TextUtils.isEmpty(info.price)){
				price.setVisibility(View.VISIBLE);
				price.setText("￥"+info.price);
				if(!TextUtils.isEmpty(info.guige)){
					gift.setVisibility(View.VISIBLE);
					gift.setText("/"+info.guige);
				}else{
					gift.setVisibility(View.GONE);
					gift.setText("");
				}
			}else{
				price.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshZhuanti(){
		zhuantiLayout.removeAllViews();
		if(homeResult.obj.zt == null || homeResult.obj.zt.size() <=0){
			zhuantiLayout.setVisibility(View.GONE);
			zhuantiTitleLayout.setVisibility(View.GONE);
			return;
		}
		zhuantiLayout.setVisibility(View.VISIBLE);
		zhuantiTitleLayout.setVisibility(View.VISIBLE);
		
		int width = screenWidth - DensityUtils.dpToPx(activity, 10)*2;
		// Topic cards span the content width with height at 0.436 of it; cards after the first get
		// a 15 dp top gap.
		int h = (int)(width * 0.436f);
		
		for(int i=0;i<homeResult.obj.zt.size();i++){
			View view = View.inflate(activity,R.layout.fragment_home_header_zhuanti_item,null);
			zhuantiLayout.addView(view);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,h);
			if(i>0){
				int mar = DensityUtils.dpToPx(activity, 15);
				lp.topMargin = mar;
			}
			view.setLayoutParams(lp);
			
			ImageView image = (ImageView) view.findViewById(R.id.iv_image);
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			
			final FragmentHomeNewResult3.HomeResultZhuanti info = homeResult.obj.zt.get(i);
			imageLoader.loadImage(info.photo, image);
			if(!TextUtils.isEmpty(info.title)){
				title.setVisibility(View.VISIBLE);
				title.setText(CommonUtils.nullToEmpty(info.title));
			}else{
				title.setVisibility(View.GONE);
			}
			
			// With a jump object, the generic listener handles the click. Without one, a non-empty
			// f_s_type is opened as a URL in MyWebView; otherwise the recipe detail opens by id.
			if(info.jump != null){
				ClickInfoListener l = new ClickInfoListener(activity, "推荐",info.jump,PAGE_ID, "zt_click_"+i,null);
				view.setOnClickListener(l);
			}else{
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(activity,PAGE_ID, "zt_click_"+position);
						if(info.f_s_type != null && !"".equals(info.f_s_type)){
							Intent intent =new Intent(activity, MyWebView.class);
							intent.putExtra("url", info.f_s_type);
							intent.putExtra("pre_title", "推荐");
							activity.startActivity(intent);
						}else{
							Intent intent = new Intent(activity,
									OfficialRecipeDetailActivity.class);
							intent.putExtra("recipe_id", info.id);
							intent.putExtra("title", info.title);
							intent.putExtra("pre_title", "推荐");
							activity.startActivity(intent);
						}
					}
				});
			}
			
		}
	}
	
	private void initNav(View header) {
		navLayout = header.findViewById(R.id.rl_nav);
		navLayout.setVisibility(View.VISIBLE);
		navIndicator = (CirclePageIndicator3)header.findViewById(R.id.indicator_nav);
		navPager = (ViewPager)header.findViewById(R.id.viewpager_nav);
		int margin = DensityUtils.dpToPx(activity, 10)*2;
		// The banner height is a quarter of the content width, and it is set on both the container
		// and the pager.
		int pagerHeight = (screenWidth - margin)/4;
		navLayout.getLayoutParams().height = pagerHeight;
		navPager.getLayoutParams().height = pagerHeight;
	}
	
	private void initNav2(View header) {
		nav2Layout = header.findViewById(R.id.rl_nav2);
		nav2Layout.setVisibility(View.VISIBLE);
		nav2Indicator = (CirclePageIndicator3)header.findViewById(R.id.indicator_nav2);
		nav2Pager = (ViewPager)header.findViewById(R.id.viewpager_nav2);
		int margin = DensityUtils.dpToPx(activity, 10)*2;
		int pagerHeight = (screenWidth - margin)/4;
		nav2Layout.getLayoutParams().height = pagerHeight;
		nav2Pager.getLayoutParams().height = pagerHeight;
	}
	
	public void bindData(FragmentHomeNewResult3 result,boolean fromCache){
		// Each refresh reads homeResult, so it is stored before the calls. A null customized block
		// leaves the previous guess-like text in place.
		this.fromCache = fromCache;
		this.homeResult = result;
		refreshSancan();
		refreshFenlei();
		
		loadModuleImages();
		
		setEditorPickData(fromCache);
		setAD2Data(fromCache);
		refreshShops();
		refreshZhuanti();
		
		// result and result.obj must be non-null here.
		if(result.obj.customized!=null){
			setGuessLike(result.obj.customized.title,result.obj.customized.time);
		}
	}

	private void setEditorPickData(boolean fromCache) {
		if(null != homeResult.obj.top3
				&& homeResult.obj.top3.size() > 0) {
			navLayout.setVisibility(View.VISIBLE);
			
			// A new adapter is built on every bind, so items from an earlier result are replaced
			// entirely.
			editorPickAdapter = new HomeTopPagerAdapter(imageLoader
		    ,MainActivity2.instance, homeResult.obj.top3,navPager,fromCache,
		    "ms_shouye","shangpin_adv_uv_");
			navPager.setAdapter(editorPickAdapter);
			navPager.setCurrentItem(0);
			
			navIndicator.setViewPager(navPager);
		    navIndicator.invalidate();
		    navIndicator.requestLayout();
		    navIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					// The modulo maps positions beyond the item count back into range, matching
					// the indicator's wrap in handleMessage.
					index = index % editorPickAdapter.items.size();
					editorPickIndex = index;
					if(index < editorPickAdapter.items.size()){
						// A failure while tracking or logging is printed and does not interrupt
						// paging.
						try {
							NewHomeTop3Info info = editorPickAdapter.items.get(index);
							TrackingUtils.sendTrackingUrl(MainActivity2.instance, info.pv_trackingURL);
							StatisticsHelper.logEvent(MainActivity2.instance,PAGE_ID, "editor_pick_pageSelect"+index);
							StatisticsHelper.logTongjiEvent(MainActivity2.instance, "ms_shouye", "shangpin_adv_pv_"+index+"_"+info.aid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		    navPager.setOnTouchListener(new OnTouchListener() {
				float x,y;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Setting this flag makes handleMessage skip advancing and re-posting
						// while the user holds the banner.
						editorPickTouching = true;
						navPager.requestDisallowInterceptTouchEvent(false);
						x = event.getRawX();
						y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						editorPickTouching = true;
						if(!editorPickDragging){
							editorPickDragging = true;
							// The baseline is reset to the point where dragging began, so the 20
							// px threshold is measured from there.
							x = event.getRawX();
							y = event.getRawY();
							
							handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
						}
						if(Math.abs(x - event.getRawX())>20){
							navPager.requestDisallowInterceptTouchEvent(true);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						editorPickTouching = false;
						editorPickDragging = false;
						navPager.requestDisallowInterceptTouchEvent(false);
						// The 5000 ms countdown restarts from the moment of release.
						handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
						handler.sendEmptyMessageDelayed(MSG_EDITOR_PICK_SCROLL, 5000);
					}
					return false;
				}
			});
		    
		    // Removing first keeps at most one pending scroll message for this banner.
		    handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
			handler.sendEmptyMessageDelayed(MSG_EDITOR_PICK_SCROLL, 5000);
		}else{
			navLayout.setVisibility(View.GONE);
		}
	}
	
	private void setAD2Data(boolean fromCache) {
		if(null != homeResult.obj.top4
				&& homeResult.obj.top4.size() > 0) {
			nav2Layout.setVisibility(View.VISIBLE);
			
			// This mirrors setEditorPickData for top4, with its own event names and no second
			// statistics event on page select.
			ad2Adapter = new HomeTopPagerAdapter(imageLoader
		    ,MainActivity2.instance, homeResult.obj.top4,nav2Pager,fromCache,
		    PAGE_ID,"clickAdv2_");
			nav2Pager.setAdapter(ad2Adapter);
			nav2Pager.setCurrentItem(0);
			
			nav2Indicator.setViewPager(nav2Pager);
		    nav2Indicator.invalidate();
		    nav2Indicator.requestLayout();
		    nav2Indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					index = index % ad2Adapter.items.size();
					ad2Index = index;
					if(index < ad2Adapter.items.size()){
						try {
							NewHomeTop3Info info = ad2Adapter.items.get(index);
							TrackingUtils.sendTrackingUrl(MainActivity2.instance, info.pv_trackingURL);
							StatisticsHelper.logEvent(MainActivity2.instance,PAGE_ID, "adv2_pageSelect"+index);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		    nav2Pager.setOnTouchListener(new OnTouchListener() {
				float x,y;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ad2Touching = true;
						nav2Pager.requestDisallowInterceptTouchEvent(false);
						x = event.getRawX();
						y = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						ad2Touching = true;
						if(!ad2Dragging){
							ad2Dragging = true;
							x = event.getRawX();
							y = event.getRawY();
							
							handler.removeMessages(MSG_AD2_SCROLL);
						}
						if(Math.abs(x - event.getRawX())>20){
							nav2Pager.requestDisallowInterceptTouchEvent(true);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						ad2Touching = false;
						ad2Dragging = false;
						nav2Pager.requestDisallowInterceptTouchEvent(false);
						handler.removeMessages(MSG_AD2_SCROLL);
						handler.sendEmptyMessageDelayed(MSG_AD2_SCROLL, 5000);
					}
					return false;
				}
			});
		    
		    handler.removeMessages(MSG_AD2_SCROLL);
			handler.sendEmptyMessageDelayed(MSG_AD2_SCROLL, 5000);
		}else{
			nav2Layout.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * One listener is reused for every meal-time click and reconfigured before each call.
	 */
	private ClickInfoListener jumpHandler;
	
	/**
	 * 三餐
	 */
	public void onSancanClick(NewHomeSancanInfo info) {
		// The click tracking URL is sent immediately and also stored on jumpHandler before the
		// jump is performed.
		String url = info.click_trackingURL;
		TrackingUtils.sendTrackingUrl(activity, url);
		
		jumpHandler.setClickTrackingUrl(url);
		// For the goods-detail target, an extra entry is put into the jump's own property map. The
		// map is changed in place, so repeat clicks overwrite the same key.
		if(info.jump !=null && info.jump.property != null && "com.caltarel.meishi.ui.GoodsDetailActivity".equals(info.jump.class_name)){
			info.jump.property.put("UmengId", "Home_Sancan_CookDetail");
		}
		jumpHandler.setClickInfo(info.jump);
		// The view argument is null because the jump is triggered directly rather than by a real
		// view click.
		jumpHandler.onClick(null);
	}
	
	public void resumeAutoScroll() {
		// The paused flag is not cleared here; if it is still true, the re-posted messages are
		// dropped when they arrive.
		if(null != navIndicator) {
			handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
			handler.sendEmptyMessageDelayed(MSG_EDITOR_PICK_SCROLL, 5000);
		}
		if(null != nav2Indicator) {
			handler.removeMessages(MSG_AD2_SCROLL);
			handler.sendEmptyMessageDelayed(MSG_AD2_SCROLL, 5000);
		}
	}
	
	public void pauseAutoScroll() {
		// Pending scrolls are cancelled but paused is left unchanged, so a later resumeAutoScroll
		// restarts both loops.
		handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
		handler.removeMessages(MSG_AD2_SCROLL);
	}
	
	public void stopAutoScroll() {
		// Passing null removes every pending callback and message on this handler, not only the
		// two scroll codes.
		handler.removeCallbacksAndMessages(null);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		
		// Unpausing restarts both five-second countdowns and re-runs refreshSancan, which rebinds
		// the meal pager and jumps to the current meal page.
		if(!paused) {
			if(null != navIndicator) {
				handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_EDITOR_PICK_SCROLL, 5000);
			}
			refreshSancan();
			if(null != nav2Indicator) {
				handler.removeMessages(MSG_AD2_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_AD2_SCROLL, 5000);
			}
		} else {
			handler.removeMessages(MSG_EDITOR_PICK_SCROLL);
			handler.removeMessages(MSG_AD2_SCROLL);
		}
	}
	
}
