/*
 * Shows one article or recipe detail screen for the id passed in the intent: it first renders any
 * detail row cached in a local database, then requests the latest copy from the server and saves
 * it back. Rendering fills the author header, builds the content steps as text and image views,
 * and shows a rotating bottom ad pager driven by a Timer. Scroll callbacks fade the title bar and
 * the two sets of top buttons in and out, and reposition a floating copy of the bottom menu.
 * Collecting writes soft-delete rows to the collection, dish_in_recipe and recipe tables in
 * SQLite, keeps per-menu dish counts, offers a bottom dialog for choosing or creating menus, and
 * reports the change to the server. cookDetail is the shared state that almost every handler
 * reads, and most handlers do nothing until it is set.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ant.liao.GifView;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.ImagePagerAdapter;
import com.caltarel.meishi.adapter.RecipeDirAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.codec.ItemInfo;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.database.DatabaseHelper2;
import com.caltarel.meishi.database.DishDbMapper;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.IntPairCallback;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.listeners.TextViewClickListener;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ShareHelper;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.DishCommentListInfo;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.NewADEntry;
import com.caltarel.meishi.mode.NewADInfo;
import com.caltarel.meishi.mode.RecipeCreateListInfo;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.caltarel.meishi.view.ObservableScrollView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * The screen's own click handler covers the header and bottom-menu buttons, and it receives scroll
 * positions through onValuesChanged because initViews registers it with the ObservableScrollView.
 */
public class ArticleDetailActivity extends BaseActivity
		implements OnClickListener, IntPairCallback	{

	/**
	 * Key for the whole screen: it selects the cached row, names the server request, and
	 * identifies this item in the collection and dish_in_recipe tables.
	 */
	private String dishId;
	private String preTitle;

	private LinearLayout authorInfoLayout;
	private TextView nameView;//菜名
	private ImageView authorIcon;//作者头像
	private TextView authorInfoView;//作者相关信息
	private ViewPager bottomAdPager;
	/**
	 * Set when showCollectDialog links the item to a default menu; nothing in this class reads it
	 * back.
	 */
	private boolean recipeSelected;
	private LinearLayout commentListLayout;
	private Button recommendButton;
	private LinearLayout cookCommentLayout;
	private View otherCookView;
	private SharedPreferences preferences;
	private ShareHelper menuHelper;
	private ImageButton backButton;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private ImageView collectInMenuIcon;
	private ImageView collectOutMenuIcon;
	private TextView collectMenuText;
	private TextView collectOutMenuText;//浮上的收藏
	private CirclePageIndicator9 bottomAdIndicator;
	private RelativeLayout adLayout;
	private ImageView closeAdIcon;
	private ImagePagerAdapter adPagerAdapter;
	private Timer adTimer;
	private NewADInfo adInfo;
	/**
	 * Written by the pager's touch listener on the UI thread and read by the Timer thread, so
	 * auto-advance pauses while a finger is on the ad.
	 */
	public boolean adTouching;
	/**
	 * Marks that the current gesture has already moved once, so the drag start point is reset and
	 * the timer cancelled only on the first ACTION_MOVE.
	 */
	boolean adDragging;
	
	private ObservableScrollView scrollView;
	
	private LinearLayout contentLayout;
	
	private LinearLayout bottomMenuOut;
	
	/**
	 * Pixel scroll offset below which the title bar background stays fully transparent.
	 */
	private int scrollThreshold;
	/**
	 * Distance over which the title bar fades to opaque; half of it, minus 10, also sets where the
	 * two button sets swap.
	 */
	private int scrollRange;
	
	private LinearLayout contextLayout;
	
	private LinearLayout bottomMenu;
	/**
	 * Screen height below the status bar plus 51dp; onValuesChanged compares it with the remaining
	 * content to decide how far to push the floating menu down.
	 */
	private int bottomOffset;
	
	private Button saveDirButton;
	/**
	 * Default menu (is_mine -3 or -2) that showCollectDialog links automatically; the save button
	 * unlinks it again when the user picks other menus.
	 */
	private String selectedRecipeId;
	private String selectedRecipeName;
	private boolean hasEmoji;
	
	/**
	 * Scroll offset after which the title text appears in the title bar.
	 */
	private int titleThreshold;
	private int smallMargin;
	
	private RelativeLayout titleBar;
	private ImageButton backButton2;
	private ImageButton rightButton2;
	private ImageButton rightButton;
	private TextView titleView;
	
	AlertDialog moreMenuDialog;
	
	/**
	 * Last server response; its obj carries both the detail and the related info (comments).
	 */
	NewCookDetailResult newDetailResult;
	/**
	 * The one model every renderer and handler reads. It is set by the cache thread or the network
	 * callback, and null means nothing has loaded yet.
	 */
	CookDetailResult cookDetail;
	DishCookDetailOtherInfo otherInfo;
	
	/**
	 * 本地是否已缓存详情
	 */
	boolean hasCachedDetail=false;
	
	/**
	 * Separate database from DatabaseHelper2 that holds cached detail rows; it is opened lazily,
	 * either on the cache thread or in saveDetailToDb.
	 */
	SQLiteDatabase recipeDb;
	/**
	 * Forwarded to the server as from_home_like, which is "0" when the extra is absent.
	 */
	String fromHomeLike;
	
	/**
	 * True while the detail request is in flight, so onDestroy knows to cancel it by URL.
	 */
	boolean requestPending;
	
	boolean extraFlag = false;
	
	/** 保存按钮已提交收藏时，关闭对话框不再重复提交 */
	boolean skipDismissSave = false;
	
	/**
	 * Alpha for the back and right buttons, recomputed on every scroll event.
	 */
	int backButtonAlpha;
	int rightAlpha;
	
	/**
	 * Reads the intent extras and opens the preferences, DB and share helper before validating, so
	 * they exist even on the early-finish path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		
		dishId=getIntent().getStringExtra("dish_id");
		preTitle=getIntent().getStringExtra("pre_title");
		fromHomeLike=getIntent().getStringExtra("from_home_like");
		
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();
		menuHelper = new ShareHelper(this,"ArticleDetail");
		
		// Without a dish_id the cache lookup and request have no key. The return stops initViews
		// and loadData from running on a finishing activity.
		if (TextUtils.isEmpty(dishId)) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		initViews();
		loadData();
	}

	private void initViews() {
		// Example: a 1920px display with a 75px status bar where 51dp is 153px gives a
		// bottomOffset of 1920 - 75 + 153 = 1998.
		bottomOffset = displayHeight-getStatusHeight(this)+DensityUtils.dipToPx(this, 51);
		// Example: a 1080px-wide display where 51dp is 153px gives a scrollRange of 1233.
		scrollRange=displayWidth+DensityUtils.dipToPx(this, 51);
		titleThreshold=DensityUtils.dipToPx(this, 90);
		smallMargin=DensityUtils.dipToPx(this, 11);
		scrollThreshold=DensityUtils.dipToPx(this, 10);
		
		scrollView=(ObservableScrollView)findViewById(R.id.sv_parent);
		scrollView.setOnScrollChangedListener(this);//滑动监听
		
		titleView=(TextView)findViewById(R.id.tv_title_name);//标题
		backButton=(ImageButton)findViewById(R.id.ibtn_back);//返回按钮
		backButton2=(ImageButton)findViewById(R.id.ibtn_back2);//浮上返回按钮
		rightButton2=(ImageButton)findViewById(R.id.ibtn_right2);//浮上更多按钮
		rightButton=(ImageButton)findViewById(R.id.ibtn_right);//更多按钮
		
		// Both the docked and the floating "more" buttons are forced visible, but only rightButton
		// gets this click listener.
		rightButton2.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		
		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		otherCookView=findViewById(R.id.ll_cook_other);
		contextLayout=(LinearLayout)findViewById(R.id.ll_context);
		contentLayout=(LinearLayout)findViewById(R.id.layout_content);
		recommendButton=(Button)findViewById(R.id.btn_cook_recommend);
		recommendButton.setOnClickListener(this);
		commentListLayout=(LinearLayout)findViewById(R.id.ll_pl_list);
		cookCommentLayout=(LinearLayout)findViewById(R.id.ll_cook_pl);
		authorInfoLayout=(LinearLayout)findViewById(R.id.ll_author_info);
		
		//底部广告
		adLayout=(RelativeLayout)findViewById(R.id.rl_gif_iv_ad);
		
		bottomAdPager=(ViewPager) findViewById(R.id.viewpager_bottom_adv);
		bottomAdIndicator=(CirclePageIndicator9) findViewById(R.id.indicator_bottom_adv);
		
		nameView=(TextView)findViewById(R.id.tv_name);
		authorIcon=(ImageView)findViewById(R.id.iv_author_icon);
		authorInfoView=(TextView)findViewById(R.id.tv_author_info);
		
		findViewById(R.id.btn_all_pinlun).setOnClickListener(this);
		
		bottomMenuOut=(LinearLayout)findViewById(R.id.ll_bottom_menu_out);
		bottomMenu=(LinearLayout)findViewById(R.id.ll_bottom_menu);
		
		/*底部菜单*/
		LinearLayout ll_menu_collect=(LinearLayout)findViewById(R.id.ll_menu_collect);
		LinearLayout ll_menu_share=(LinearLayout)findViewById(R.id.ll_menu_share);
		LinearLayout ll_menu_pl=(LinearLayout)findViewById(R.id.ll_menu_pl);
		
		/*底部菜单浮上*/
		LinearLayout ll_menu_collect_out=(LinearLayout)findViewById(R.id.ll_menu_collect_out);
		LinearLayout ll_menu_share_out=(LinearLayout)findViewById(R.id.ll_menu_share_out);
		LinearLayout ll_menu_pl_out=(LinearLayout)findViewById(R.id.ll_menu_pl_out);
		
		ll_menu_collect.setOnClickListener(this);
		ll_menu_share.setOnClickListener(this);
		ll_menu_pl.setOnClickListener(this);
		
		ll_menu_collect_out.setOnClickListener(this);
		ll_menu_share_out.setOnClickListener(this);
		ll_menu_pl_out.setOnClickListener(this);
		
		collectInMenuIcon = (ImageView) findViewById(R.id.iv_menu_collect);
		collectOutMenuIcon = (ImageView) findViewById(R.id.iv_menu_collect_out);
		collectMenuText = (TextView) findViewById(R.id.tv_menu_collect);
	    collectOutMenuText = (TextView)findViewById(R.id.tv_menu_collect_out);
		
		closeAdIcon=(ImageView)findViewById(R.id.iv_close_adv);
		// Closing the ad also clears the shared AppConfig.adVisible flag, and showBottomAds checks
		// that flag, so later binds skip the ad until something sets it again.
		closeAdIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "close_adv_click");
				adLayout.setVisibility(View.GONE);
				AppConfig.adVisible = false;
			}
		});
		
		titleBar=(RelativeLayout)findViewById(R.id.title);
		// Both start fully transparent; onValuesChanged raises their alpha as the page scrolls.
		titleBar.getBackground().setAlpha(0);
		backButton2.getBackground().setAlpha(0);
	}
	
	/**
	 * Builds the content area from cookDetail.zuofa.steps in order. dt "0" is a text paragraph and
	 * dt "1" is an image, and any other dt is skipped. An empty or missing list hides the whole
	 * area.
	 */
	private void renderCookingSteps(){
		if(cookDetail.zuofa==null||cookDetail.zuofa.steps==null||cookDetail.zuofa.steps.size()<=0){
			contextLayout.setVisibility(View.GONE);
			return;
		}
		contextLayout.setVisibility(View.VISIBLE);
		ParagraphClickListener detailListener=new ParagraphClickListener();
		
		LinearLayout.LayoutParams contentTextParam;
		
		int paddingDouble=DensityUtils.dipToPx(this, 16);
		int paddingSingle=DensityUtils.dipToPx(this, 10);
		for (int i = 0; i < cookDetail.zuofa.steps.size(); i++) {
			CookDetailCookingParagraph para=cookDetail.zuofa.steps.get(i);
			
			// Text paragraph: the first one gets no top margin, and every later one gets a 10dp
			// gap above it.
			if("0".equals(para.dt)){//文字
				contentTextParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 ) contentTextParam.setMargins(paddingDouble, 0, paddingDouble, 0);
				else contentTextParam.setMargins(paddingDouble, paddingSingle, 15*density/160, 0);
				TextView stepTextView = (TextView) View.inflate(this, R.layout.item_article_tv, null);
				stepTextView.setText(para.d);
				contextLayout.addView(stepTextView);
				stepTextView.setLayoutParams(contentTextParam);
				
				// Only paragraphs whose i is non-empty and not "0" become clickable;
				// ParagraphClickListener opens i as another item id.
				if(para.i!=null&&!"".equals(para.i)&&!"0".equals(para.i)){
					stepTextView.setTag(para);
					stepTextView.setClickable(true);
					stepTextView.setOnClickListener(detailListener);
				}
				
			}else if("1".equals(para.dt)){//图片
				if(para.d.endsWith("\\.gif")){//动态图
					LinearLayout.LayoutParams phoneAppraisalParam;
					//按图片宽高比预先设置大小
					if(para.h>0&&para.w>0)phoneAppraisalParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((displayWidth-paddingDouble*2)*para.h/(para.w*1.0)));
					else phoneAppraisalParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					GifView phoneAppraisalImg=new GifView(this);
					phoneAppraisalImg.setLayoutParams(phoneAppraisalParam);
					imageLoader.displayImage(para.d, phoneAppraisalImg);
					contextLayout.addView(phoneAppraisalImg);
				}else{
					ImageView detailImg=new ImageView(this);
					
					LinearLayout.LayoutParams detaillayout;
					// Height is set up front from the stated aspect ratio so the page doesn't jump
					// while the image loads. Example: 1080 wide minus 2×48px padding is 984, and
					// with w=800, h=600 that gives 984 × 600 / 800 = 738px. If either size is 0 it
					// falls back to WRAP_CONTENT.
					if(para.h>0&&para.w>0)detaillayout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((displayWidth-paddingDouble*2)*para.h/(para.w*1.0)));
					else detaillayout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					if (i == 0 ) detaillayout.setMargins(paddingDouble, 0, paddingDouble, 0);
					else detaillayout.setMargins(paddingDouble, paddingSingle, paddingDouble, 0);
					detailImg.setLayoutParams(detaillayout);
					// FIT_XY stretches the bitmap into the precomputed box, so the stated w/h
					// ratio decides the shape.
					detailImg.setScaleType(ImageView.ScaleType.FIT_XY);
					
					if(para.i!=null&&!"".equals(para.i)&&!"0".equals(para.i)){
						detailImg.setTag(para);
						detailImg.setClickable(true);
						detailImg.setOnClickListener(detailListener);
					}

					imageLoader.displayImage(para.d, detailImg, ImageCacheHelper.getThumbOptions(R.drawable.loading_common_img));
					contextLayout.addView(detailImg);
				}
			}
		}
	}
	
	/**
	 * 先读取本地缓存，再请求网络数据
	 */
	private void loadData(){
		// The loading indicator is closed by whichever of the cache bind or the network response
		// finishes first.
		showLoading();
		
		loadLocalCache();
	}

	/**
	 * Runs the SQLite read on a background thread. If a cached row exists it is rendered on the UI
	 * thread, and then the network request is queued on the UI thread whether or not a row was
	 * found.
	 */
	private void loadLocalCache() {
		new Thread(){
			@Override
			public void run() {
				// recipeDb may be null here; then the cache step is skipped and only the network
				// path runs.
				recipeDb=DatabaseHelper2.getDatabase(ArticleDetailActivity.this);
				if(recipeDb!=null){
					Cursor rs=null;
					try{
						// Only rows with is_recipe=0 are read back. A query exception is
						// swallowed, leaving rs null, which is treated the same as no cache.
						rs = recipeDb.rawQuery("select * from recipe where id=? and is_recipe=0", new String[] { dishId});
					}catch(Exception e){
						
					}
					if(rs!=null){
						if(rs.getCount()>0){
							// cookDetail is assigned on this worker thread before the UI-thread
							// bind is posted, so bindDetail sees it.
							cookDetail=DishDbMapper.readDetailResult(rs);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									bindDetail();//绑定各个详情TextView和底部栏
									closeLoading();
								}
							});
						}
						rs.close();
					}
				}
				
				// Posted after the cache bind, so requestDetailFromNet sees any cached cookDetail
				// and can send its lastdotime.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						requestDetailFromNet();
					}
				});
				
				
			};
		}.start();
	}

	/**
	 * 请求本页面的最新数据，并存入数据库
	 */
	private void requestDetailFromNet(){
		// With no network and no cached detail this leaves the screen before the request is built.
		checkNetworkOnStart();
		String url = "http://api.meishi.cc/v5/recipe.php";
		
		requestPending=true;
		
		// Starts from the id-only parameter list; time and from_home_like are appended below.
		List<BasicNameValuePair> params=ApiRequestParams.buildIdOnlyParams(dishId);
		
		String versionAndUdid=null;
		Map<String,String> heads=new HashMap<String,String>();
		
		if(UserSession.getInstance().userInfo != null){
			// The version/udid string and the Basic header are sent only when a user is logged in;
			// otherwise both stay null or empty.
			versionAndUdid="Version:" + "meishij" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			
			try {
				// Basic credentials are Base64 of "email:password" in UTF-8, the same form
				// submitFavRecipe builds.
				if (UserSession.getInstance().userInfo != null) heads.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Sends the cached lastdotime so the server can judge freshness, or "0" with no cache.
		// hasCachedDetail then tells saveDetailToDb to update the row rather than insert it.
		if(cookDetail!=null&&!TextUtils.isEmpty(cookDetail.lastdotime)){
			params.add(new BasicNameValuePair("time", cookDetail.lastdotime));
			hasCachedDetail=true;
		}else{
			params.add(new BasicNameValuePair("time", "0"));
		}
		
		if(!TextUtils.isEmpty(fromHomeLike)){
			params.add(new BasicNameValuePair("from_home_like", fromHomeLike));
		}else{
			params.add(new BasicNameValuePair("from_home_like", "0"));
		}
		
		// The listener runs on the Volley delivery thread, which is why the UI work below is still
		// wrapped in runOnUiThread.
		UILApplication.dataManager.request(url,
				NewCookDetailResult.class, versionAndUdid,heads,params, new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						newDetailResult = (NewCookDetailResult) response;
						if (newDetailResult != null && newDetailResult.obj != null) {
							// With no cache, the network detail becomes cookDetail and is bound
							// now. With a cache, the screen keeps showing the cached copy and the
							// new detail is only saved.
							if(cookDetail==null){
								cookDetail = newDetailResult.obj.detail;//这里有可能是null
								
								if(cookDetail!=null){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											bindDetail();//绑定各个详情TextView和底部栏
										}
									});
								}
							}else{
								// Marks that a row exists so saveDetailToDb updates it instead of
								// inserting a duplicate.
								hasCachedDetail=true;
							}

							// Every non-null detail from the server is written back, so the next
							// visit can render from the cache.
							if (newDetailResult.obj.detail != null) {
								saveDetailToDb(newDetailResult.obj.detail);
							}

							// Comments come from obj.rel and are shown only when the detail is an
							// article (is_recipe "0").
							if (newDetailResult.obj.rel != null) {
								otherInfo = newDetailResult.obj.rel;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (cookDetail != null && "0".equals(cookDetail.is_recipe)) {//只有文章才展示评论
											showComments();
										}
										closeLoading();
									}
								});
							}
							
							// Closes loading even when rel is null, so the indicator never waits
							// on the comment block.
							closeLoading();
						}
						
						requestPending=false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {//如果本地没有缓存，网络请求出问题，就直接关闭界面
						// A failed request is fatal only when nothing was cached; with a cache the
						// user keeps the cached content.
						if (cookDetail == null) {
							Toast.makeText(ArticleDetailActivity.this,
									"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							finish();
						}
						requestPending=false;
					}
				});
	}

	/**
	 * Shared bind step for both the cache and the network path: it hands the detail to the share
	 * helper, fills the header and content, shows the bottom menu, loads ads when online, and
	 * syncs the collect icons.
	 */
	private void bindDetail(){
		menuHelper.setCookDetail(cookDetail);
		
		bindAuthorInfo();
		renderCookingSteps();
		
		bottomMenu.setVisibility(View.VISIBLE);
		
		if (isNetWork(this)) {
			showBottomAds();
		}else{
			adLayout.setVisibility(View.GONE);
		}
		
		checkCollectState();
		
		//最近浏览最多保留50条，超出时删除第一条
		Cursor cursor3 = database.rawQuery("select count(*) from recently_viewed where item_type='0'", null);
		// Caps recently_viewed rows of item_type '0'. At 50 or more, the first id the query
		// returns is deleted, so one row is removed per bind.
		if (cursor3.moveToLast()) {
			int count3 = cursor3.getInt(0);
			if (count3 >= 50) {
				Cursor cursor4 = database.rawQuery("select id from recently_viewed where item_type='0'", null);
				if (cursor4.moveToFirst()) {
					int id = cursor4.getInt(cursor4.getColumnIndex("id"));
					database.delete("recently_viewed", "id=?", new String[]{id+""}); 
				}
			}
		}
	}

	/**
	 * Fills the name into both the page header and the title bar. The author block is hidden when
	 * there is no author info, and the avatar carries the user id as its tag for
	 * authorClickListener.
	 */
	private void bindAuthorInfo() {
		nameView.setText(cookDetail.dish_name);
		titleView.setText(cookDetail.dish_name);
		
		if(cookDetail.dishAuthorInfo!=null){
			authorInfoLayout.setVisibility(View.VISIBLE);
			 
			imageLoader.displayImage(cookDetail.dishAuthorInfo.photo_40, authorIcon);
			BitmapUtils.setUserVerifiedFlag(authorIcon, cookDetail.dishAuthorInfo.if_v);
			
			authorIcon.setTag(cookDetail.dishAuthorInfo.user_id);
			authorIcon.setOnClickListener(authorClickListener);
			authorInfoView.setText(CommonUtils.nullToEmpty(cookDetail.dishAuthorInfo.user_name));
		}else{
			authorInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the ad slot by type ("wenzhang_detail" for articles, "recipe_detail2" for recipes)
	 * from the shared ad config. The slot is shown only when is_show is 1 and the user hasn't
	 * closed ads.
	 */
	private void showBottomAds() {
		if(AdConfigManager.getAdResult()!=null&&AdConfigManager.getAdResult().obj!=null&&AdConfigManager.getAdResult().obj.ad_map!=null&&AdConfigManager.getAdResult().obj.ad_map.size()>0){
			adInfo=null;
			if ("0".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("wenzhang_detail");
			} else if ("1".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("recipe_detail2");
			}
			
			if(adInfo!=null&&adInfo.is_show==1){
				if (AppConfig.adVisible) {
					adLayout.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params=adLayout.getLayoutParams();
					
					try{
						if (adInfo != null&&!TextUtils.isEmpty(adInfo.scale)) {
							if(params==null) params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 60));
							// Height follows the slot's width/height ratio. Example: scale "6.4"
							// on a 1080px screen gives 1080 / 6.4 = 168px. An unparsable scale
							// hides the ad layout instead.
							params.height = (int) (displayWidth / Float.parseFloat(adInfo.scale));
						}
					}catch(NumberFormatException | NullPointerException e){
						adLayout.setVisibility(View.GONE);
					}
					
					adLayout.setLayoutParams(params);
					
					if(adInfo.ads!=null&&adInfo.ads.size()>0){
						//初始化广告banner的viewpager内容
						List<View> views = new ArrayList<View>();
						List<NewADEntry> adContents = new ArrayList<NewADEntry>();
						
						boolean needLoop=true;
						// Two to four ads are added twice so the looping pager has enough pages to
						// wrap; one ad or more than four are added once with looping off.
						if (adInfo.ads.size() > 4 || adInfo.ads.size()==1) {
							needLoop=false;
							addAdViews(views, adContents);
						} else {
							addAdViews(views, adContents);
							addAdViews(views, adContents);
						}
						
						adPagerAdapter = new ImagePagerAdapter(this, views, adContents, needLoop,imageLoader);
						bottomAdPager.setAdapter(adPagerAdapter);
						
						// Starts deep in the virtual range at a multiple of the page count, so
						// swiping left works at once and the index maps to page 0. Example: 4
						// views gives 21000, and 11 views gives 21000 - 1 = 20999.
						if(views.size()>0)bottomAdPager.setCurrentItem(21000 - 21000 % views.size());
						
						bottomAdIndicator.setViewPager(bottomAdPager);
						bottomAdIndicator.invalidate();
						bottomAdIndicator.requestLayout();
						
						// The first ad's impression is reported immediately, because
						// onPageSelected does not fire for the initial page.
						TrackingUtils.reportTracking(this, adInfo.ads.get(0).pv_trackingURL);
						
						bottomAdIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							
							@Override
							public void onPageSelected(int arg0) {
								// Adapter positions are virtual, so the real entry is position
								// modulo the entry count. Example: position 21001 with 4 entries
								// is entry 1.
								NewADEntry detailAdEntry = adPagerAdapter.entries.get(arg0 % adPagerAdapter.entries.size());
								//上报展示
								TrackingUtils.reportTracking(ArticleDetailActivity.this, detailAdEntry.pv_trackingURL);
								StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "viewpager_bottom_adv_pageSelected"+arg0%adPagerAdapter.entries.size());
							}
							
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
								
							}
							
							@Override
							public void onPageScrollStateChanged(int arg0) {
								
							}
						});
						
						// Tracks touches so the timer pauses during a drag and restarts when it
						// ends. Returning false still lets the ViewPager handle the swipe itself.
						bottomAdPager.setOnTouchListener(new View.OnTouchListener() {
							private float startx;
							private float starty;
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									adTouching = true;
									bottomAdPager.requestDisallowInterceptTouchEvent(false);
									startx = event.getRawX();
									starty = event.getRawY();
									break;
								case MotionEvent.ACTION_MOVE:
									adTouching = true;
									if(!adDragging){
										adDragging = true;
										startx = event.getRawX();
										starty = event.getRawY();
										
										// 开始拖动时取消计时器
										cancelAdTimer();
									}
									float disX = Math.abs(startx - event.getRawX());
									// Once the finger has moved more than 20px horizontally, the
									// parent scroll view is told not to intercept, so the swipe
									// stays with the pager.
									if (disX > 20) {
										bottomAdPager.requestDisallowInterceptTouchEvent(true);
									}
									break;
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									adTouching = false;
									adDragging = false;
									bottomAdPager.requestDisallowInterceptTouchEvent(false);
									startAdTimer();
									break;
								}
								return false;
							}
						});
						// Also restarted on every ACTION_UP or ACTION_CANCEL, because a drag
						// cancels the timer.
						startAdTimer();//开始轮播
					}else{
						adLayout.setVisibility(View.GONE);
					}
				}
			}else{
				adLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A cancelled Timer cannot be reused, so the field is nulled and startAdTimer builds a new
	 * one.
	 */
	public void cancelAdTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels only the detail request, matched by its URL; fav submissions are left running.
		if(requestPending)UILApplication.dataManager.cancelRequest("http://api.meishi.cc/v5/recipe.php");
		cancelAdTimer();
		super.onDestroy();
	}
	
	/**
	 * Advances the ad pager every 5 seconds after a 5-second delay. The task runs on the Timer
	 * thread, so the page change is posted to the UI thread.
	 */
	public void startAdTimer() {
		cancelAdTimer();
		adTimer = new Timer();
		adTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// No pages means nothing to rotate, so the timer stops itself.
				if(bottomAdIndicator.pageCount==0){
					adTimer.cancel();
				}else if (!adTouching && !bottomAdPager.isFakeDragging()) {
					// Skips posting UI work once the activity is finishing.
					if (isFinishing()) return;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int index = bottomAdPager.getCurrentItem();
							bottomAdPager.setCurrentItem(index + 1, true);
							// The indicator gets the wrapped page index. Example: pageCount 4 and
							// current item 21003 sets the pager to 21004 and the indicator to
							// 21004 % 4 = 0.
							bottomAdIndicator.setCurrentItem((index + 1) % bottomAdIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	/**
	 * Shared by the author avatar and each comment avatar; the target user id comes from the
	 * view's tag.
	 */
	View.OnClickListener authorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetailActivity", "user_author_click");
			String user_id = (String) v.getTag();
			// An empty id or "0" is treated as no user, and opening a profile also requires
			// network.
			if (!TextUtils.isEmpty(user_id) && !"0".equals(user_id)) {
				if (isNetWork(ArticleDetailActivity.this)) 
					Navigator.openOthersSpace(ArticleDetailActivity.this, user_id,cookDetail.dish_name,"");
				else
					Toast.makeText(ArticleDetailActivity.this, "吃得太撑，稍后再试吧",
							Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 为每条广告添加一个页面视图
	 */
	private void addAdViews(List<View> views, List<NewADEntry> adContents) {
		// Ads with click_type 10 get no page. The event suffix and ItemInfo.type still use the
		// index in adInfo.ads, so numbers can skip.
		for (int i = 0; i < adInfo.ads.size(); i++) {
			NewADEntry detailAdEntry = adInfo.ads.get(i);
			if (detailAdEntry.click_type != 10) {
				adContents.add(detailAdEntry);
				View adView = View.inflate(ArticleDetailActivity.this, R.layout.item_pager_adv_, null);
				ItemInfo itemInfo=new ItemInfo();
				itemInfo.type=i;
				itemInfo.position=detailAdEntry.click_type;
				itemInfo.title="ArticleDetail";
				itemInfo.url="bottom_ads_click_";
				
				// Each page carries its own jump target, tracking URL and indexed event name, e.g.
				// "bottom_ads_click_2" for the third ad.
				adView.setOnClickListener(new ClickInfoListener(this, cookDetail.dish_name, detailAdEntry.jump, "ArticleDetail", "bottom_ads_click_"+i, detailAdEntry.click_trackingURL));
				adView.setTag(itemInfo);
				
				views.add(adView);
			}
		}
	}
	
	/**
	 * Adds one row per comment in otherInfo.pl and then a "post comment" entry. It is called at
	 * most once per network response, and rows are appended without clearing the layout first.
	 */
	private void showComments() {
		otherCookView.setVisibility(View.VISIBLE);
		recommendButton.setText("评论 ("+otherInfo.pl_num+")");

		if (otherInfo.pl != null && otherInfo.pl.size() > 0) {
			for (DishCommentListInfo pl : otherInfo.pl) {
				View comment = View.inflate(this, R.layout.item_cook_pl, null);
				ImageView userIcon = (ImageView) comment.findViewById(R.id.iv_user_icon);
				userIcon.setTag(pl.user_info.user_id);
				userIcon.setOnClickListener(authorClickListener);
				TextView userName = (TextView)comment.findViewById(R.id.tv_user_name);
				TextView userPlContent = (TextView)comment.findViewById(R.id.tv_user_pl);
				TextView tv_other_user = (TextView)comment.findViewById(R.id.tv_other_user);
				TextView tv_other_user_pl = (TextView)comment.findViewById(R.id.tv_other_user_pl);
				TextView tv_pl_zan=(TextView)comment.findViewById(R.id.tv_pl_zan);
				LinearLayout ll_other_pl=(LinearLayout)comment.findViewById(R.id.ll_other_pl);
				
				imageLoader.displayImage(pl.user_info.avatar,userIcon);//评论用户头像
				BitmapUtils.setUserVerifiedFlag(userIcon, pl.user_info.if_v);
				userName.setText(pl.user_info.user_name);//评论用户名
				userPlContent.setText(pl.content);//评论内容
				tv_pl_zan.setText(pl.zan_num);//赞数
				
				// Replies from other users are always hidden here; only the top-level comment text
				// is shown.
				ll_other_pl.setVisibility(View.GONE);//不显示别人回复
				
				// Lets long comments expand to up to 50 lines instead of being clipped by the row
				// layout.
				userPlContent.setMaxLines(50);
				
				commentListLayout.addView(comment);
			}
		}
		
		View upWordView = View.inflate(this, R.layout.item_upword_and_pl, null);
		commentListLayout.addView(upWordView);
		ImageView icon=(ImageView)upWordView.findViewById(R.id.img);
		TextView upWordText=(TextView)upWordView.findViewById(R.id.tv);
		upWordText.setText("发表评论");
		icon.setBackgroundResource(R.drawable.cook_user_pl);
		
		upWordView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "sroll_pinglun_click");
				// Anonymous users get the login dialog; logged-in users go to the comment editor
				// for this item as an article (is_recipe 0).
				if (UserSession.getInstance().userInfo == null) {
					TextUtils2.showLoginDialog(ArticleDetailActivity.this, 2, null, null);
				} else {
					Intent intent = new Intent(ArticleDetailActivity.this, ArticlePinlunActivity.class);
					intent.putExtra("dish_id", dishId);
					intent.putExtra("is_recipe", 0);
					intent.putExtra("comment_type", "dish_comment");
					intent.putExtra("pre_title", cookDetail.dish_name);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Forwards every result to the social SDK first, then handles this screen's own login request.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = umSocialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}

		// Request code 100 is the one gotoLogin uses. Result 101 re-runs toggleCollect so the
		// collect the user started finishes after login.
		if (requestCode == 100 && resultCode == 101) {
			toggleCollect();
		}
	}
	
	/**
	 * Routes all header, bottom menu, floating menu and comment clicks through one switch on the
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		// Back is handled before the cookDetail check, so it works even before any detail has
		// loaded.
		if (v.getId() == R.id.ibtn_back) {//左上角返回键
			onBackPressed();
			return;
		}
		
		// Every other action needs cookDetail, for the title or the row data, so clicks are
		// ignored until a bind has happened.
		if(cookDetail==null)return;
		
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_all_pinlun://全部评论
			StatisticsHelper.logEvent(this, "ArticleDetail", "all_pinglun_click");
			intent = new Intent(this, CookDishPinlunListActivity.class);
			intent.putExtra("dish_id", dishId);
			if (UserSession.getInstance().userInfo != null) intent.putExtra("user_icon",UserSession.getInstance().userInfo.photo_40);
			intent.putExtra("title", "评论列表");
			intent.putExtra("is_recipe", 0);
			intent.putExtra("pre_title", cookDetail.dish_name);
			startActivity(intent);
			break;
		case R.id.ll_menu_pl:
		case R.id.ll_menu_pl_out:
			// Logs a separate "gologin" event for the docked and floating menus when checkLogin
			// fails, and leaves without opening the editor.
			if (!checkLogin()) {
				if (v.getId() == R.id.ll_menu_pl) StatisticsHelper.logEvent(this, "ArticleDetail", "in_bottom_pinglun_gologin_click");
				else StatisticsHelper.logEvent(this, "ArticleDetail", "out_bottom_pinglun_gologin_click");
				return;
			}
			
			if (v.getId() == R.id.ll_menu_pl) StatisticsHelper.logEvent(this, "ArticleDetail", "in_bottom_pinglun_click");
			else StatisticsHelper.logEvent(this, "ArticleDetail", "out_bottom_pinglun_click");
			intent = new Intent(this,ArticlePinlunActivity.class);
			intent.putExtra("dish_id", dishId);
			intent.putExtra("is_recipe", 0);
			intent.putExtra("comment_type", "dish_comment");
			intent.putExtra("pre_title", cookDetail.dish_name);
			startActivity(intent);
			break;
		case R.id.ll_menu_collect:
		case R.id.ll_menu_collect_out:
			// Anonymous collect goes through gotoLogin; toggleCollect is then run from
			// onActivityResult rather than here.
			if (UserSession.getInstance().userInfo == null) {
				gotoLogin();
				return;
			}
			// The event name is chosen from the state before toggling, so "uncollect" is logged
			// when the item was collected.
			if (collected) {
				if (v.getId() == R.id.ll_menu_collect) StatisticsHelper.logEvent(this, "ArticleDetail", "in_bottom_uncollect_click");//取消收藏
				else StatisticsHelper.logEvent(this, "ArticleDetail", "out_bottom_uncollect_click");//取消收藏
			} else {
				if (v.getId() == R.id.ll_menu_collect) StatisticsHelper.logEvent(this, "ArticleDetail", "in_bottom_collect_click");//收藏
				else StatisticsHelper.logEvent(this, "ArticleDetail", "out_bottom_collect_click");//收藏
			}
			toggleCollect();
			break;
			
		case R.id.ll_menu_share:
		case R.id.ll_menu_share_out:
			if (v.getId() == R.id.ll_menu_share) StatisticsHelper.logEvent(this, "ArticleDetail", "in_bottom_sharelist_click");//分享列表点击
			else StatisticsHelper.logEvent(this, "ArticleDetail", "out_bottom_sharelist_click");//分享列表点击
			share();
			break;
		case R.id.ibtn_right:
			StatisticsHelper.logEvent(this, "ArticleDetail", "top_morelist_click");//顶部菜单栏
			menuHelper.showMoreMenu(menuItemClickListener, rightButton, -DensityUtils.dipToPx(this, 93),0);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 以startActivityForResult登录，登录成功后在onActivityResult中执行收藏
	 */
	private void gotoLogin() {
		// Launches login for result with request code 100, which onActivityResult matches.
		if (UserSession.getInstance().userInfo == null) {
			Intent intent = new Intent(this, LoginActivityV2.class);
			startActivityForResult(intent, 100);
			Toast.makeText(this, "登录后可享有更多福利哦～", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only leaves the screen when there is neither network nor a cached detail.
	 */
	private void checkNetworkOnStart() {
		if (!isNetWork(this) && cookDetail == null) {
			closeLoading();
			onBackPressed();
			Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Writes a server detail into recipeDb under dishId, as an update when hasCachedDetail says a
	 * row exists and as an insert otherwise. Update is skipped when the mapper yields no values.
	 */
	protected void saveDetailToDb(CookDetailResult detail) {
		if(recipeDb==null)recipeDb=DatabaseHelper2.getDatabase(this);
		if(hasCachedDetail){
			ContentValues values=DishDbMapper.detailToValuesWithId(dishId, detail);
			if(values!=null&&values.size()>0)recipeDb.update("recipe", values, "id=?", new String[]{dishId});
		}else{
			recipeDb.insert("recipe", null, DishDbMapper.detailToValuesWithId(dishId, detail));
		}
	}

	/**
	 * Keeps the docked and floating collect buttons in the same state and mirrors it into
	 * collected.
	 */
	private void updateCollectState(boolean isCollect) {
		if (isCollect) {
			collected = true;

			collectInMenuIcon.setBackgroundResource(R.drawable.cook_coll_icon_in_red);
			collectOutMenuIcon.setBackgroundResource(R.drawable.cook_coll_icon_out_red);
			collectMenuText.setText("已收藏");
			collectMenuText.setTextColor(getResources().getColor(R.color.tab_name_main_selected));
			
			collectOutMenuText.setText("已收藏");
			collectOutMenuText.setTextColor(getResources().getColor(R.color.tab_name_main_selected));
		} else {
			collected = false;
			
			collectInMenuIcon.setBackgroundResource(R.drawable.cook_coll_icon_in);
			collectOutMenuIcon.setBackgroundResource(R.drawable.cook_coll_icon_out);
			collectMenuText.setText("收藏");
			collectMenuText.setTextColor(Color.parseColor("#666666"));
			
			collectOutMenuText.setText("收藏");
			collectOutMenuText.setTextColor(Color.parseColor("#666666"));
		}
	}

	/**
	 * Cached collect state, set only by updateCollectState. toggleCollect reads it to choose
	 * between the collect and uncollect paths.
	 */
	boolean collected;
	/**
	 * Both paths replace the collection row for this id: they delete and then insert with deleted
	 * 1 or 0 plus an operation_time, which keeps a soft-delete record. The UI state changes only
	 * if that insert succeeds.
	 */
	public void toggleCollect() {
		if (cookDetail != null) {
			ContentValues values = new ContentValues();
			values.put("id", cookDetail.dish_id);
			values.put("name", cookDetail.dish_name);
			values.put("photo", cookDetail.titlepic);
			values.put("descr", cookDetail.smalltext);
			values.put("item_type", cookDetail.is_recipe);
			values.put("cook_step", cookDetail.step);
			values.put("cook_time", cookDetail.make_time);
			values.put("dish_kouwei", cookDetail.kouwei);
			values.put("cook_gongyi", cookDetail.gongyi);
			values.put("rate", cookDetail.rate);
			values.put("author", cookDetail.author_json_str);
			values.put("operation_time", System.currentTimeMillis());
			
			if (collected) {
				values.put("deleted", 1);
				// Deleting first keeps one collection row per id, since the next insert would
				// otherwise add a second one.
				database.delete("collection", "id = ?", new String[] { dishId });
				if(database.insert("collection", null, values) != -1) {
					updateCollectState(false);
					BaseActivity.HAS_CANCEL_COLLECT = true;
				}
				
				//标记dish_in_recipe表中记录为已删除
				ContentValues values2 = new ContentValues();
				values2.put("operation_time", System.currentTimeMillis());
				values2.put("deleted", 1);
				// Uncollecting soft-deletes every menu link for this item, then walks those links
				// to fix each menu's count; the server is then told with type 2 and an empty menu
				// list.
				database.update("dish_in_recipe", values2, "id=?", new String[]{ cookDetail.dish_id });
				
				Cursor cursor3 = database.rawQuery("select recipe_name from dish_in_recipe where id = ?", new String[]{cookDetail.dish_id});
				if (cursor3 != null) {
					while (cursor3.moveToNext()) {
						String recipename3 = cursor3.getString(cursor3.getColumnIndex("recipe_name"));
						
						// The count drops by one and is floored at 0. Example: dish_count 3
						// becomes 2, and 0 stays 0. A menu with no live row is also written as 0.
						int count = 0;
						Cursor cc = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{recipename3});
						if (cc != null) {
							if (cc.moveToFirst()) {
								int dishCount = cc.getInt(cc.getColumnIndex("dish_count"));
								count = dishCount - 1;
							}
							cc.close();
						}
						if (count < 0) {
							count = 0;
						}
						ContentValues cv = new ContentValues();
						cv.put("dish_count", count);
						database.update("recipe", cv, "recipe_name = ? and deleted = 0", new String[]{recipename3});
					}
					
					cursor3.close();
				}
				
				//同步收藏
				submitFavRecipe(new StringBuilder(), 2);
			} else {
				// Collecting writes the row first and then opens the menu dialog; the server sync
				// happens when that dialog is dismissed or saved.
				values.put("deleted", 0);
				database.delete("collection", "id = ?", new String[] { dishId });
				if(database.insert("collection", null, values) != -1) {
					updateCollectState(true);
					BaseActivity.HAS_COLLECT = true;
				}
				
				showCollectDialog(values);
			}
		}
	}
	
	/**
	 * Bottom sheet for putting the newly collected item into menus. Opening it already links the
	 * item to the matching default menu; Save replaces that link with the user's picks; any other
	 * dismissal submits the default menu to the server.
	 */
	private void showCollectDialog(final ContentValues collectValues) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Full-width and anchored to the bottom; the attributes are applied after show(), once the
		// window exists.
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_content_collect_cook_detail);
		window.setWindowAnimations(R.style.mystyle);
		
		TextView dishTitle = (TextView) window.findViewById(R.id.tv_dish_title2);
		View cancel = window.findViewById(R.id.iv_cancel_collect_dialog);
		Button createDir = (Button) window.findViewById(R.id.bt_create_dir);
		saveDirButton = (Button) window.findViewById(R.id.bt_save_dir);
		// Starts unclickable; RecipeDirAdapter receives this button, and the save handler also
		// requires a selection.
		saveDirButton.setClickable(false);
		
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				hideKeyboard();
				
				// Skipped when Save already submitted the chosen menus, so the server gets a
				// single add per collect.
				if(!skipDismissSave){
					StringBuilder sb = new StringBuilder();
					// Builds one "recipe_id:name;" entry for the default menu that matches the
					// item type. Example: "12:我的文章;". The id becomes 0 when no row matches.
					if ("1".equals(cookDetail.is_recipe)) {
						Cursor cursor4 = database.query("recipe", new String[]{"recipe_id"}, "recipe_name=?", new String[]{ "我的菜单" }, null, null, null);
						int recipeId4 = 0;
						if (cursor4.moveToNext()) {
							recipeId4 = cursor4.getInt(0);
						}
						cursor4.close(); 
						sb.append(recipeId4).append(":").append("我的菜单").append(";");
					} else if ("0".equals(cookDetail.is_recipe)){
						Cursor cursor4 = database.query("recipe", new String[]{"recipe_id"}, "recipe_name=?", new String[]{ "我的文章" }, null, null, null);
						int recipeId4 = 0;
						if (cursor4.moveToNext()) {
							recipeId4 = cursor4.getInt(0);
						}
						cursor4.close();
						sb.append(recipeId4).append(":").append("我的文章").append(";");
					}

					submitFavRecipe(sb, 1);
				}
				
				// Re-reads the collection table so the icons match what was actually stored,
				// whichever path closed the dialog.
				checkCollectState();

				// Reset so the next dialog starts with dismissal-driven submission again.
				skipDismissSave=false;
			}
		});
		
		if (cookDetail != null) {
			dishTitle.setText("你还可以把这篇菜谱加入菜单");
		}
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "collect_dialog_close_click");
				dialog.dismiss();
			}
		});

		// Lists live menus ordered by is_mine and then create_time. Default menus (is_mine -3 or
		// -2) are split out from the list the user picks from.
		Cursor cursor = database.rawQuery("select * from recipe where deleted = 0 order by is_mine asc, create_time asc", null);
		ArrayList<RecipeCreateListInfo> recipes = new ArrayList<RecipeCreateListInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				RecipeCreateListInfo info = new RecipeCreateListInfo();
				info.recipe_id = cursor.getString(cursor.getColumnIndex("recipe_id"));
				info.recipe_name = cursor.getString(cursor.getColumnIndex("recipe_name"));
				info.recipe_create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				info.is_mine = cursor.getInt(cursor.getColumnIndex("is_mine"));
				
				// -3 is the default menu used for recipes (is_recipe "1") and -2 the one for
				// articles ("0"). Only the matching one links the item and becomes the selection.
				if (info.is_mine == -3 || info.is_mine == -2) {//默认菜单，直接加入
					if ("1".equals(cookDetail.is_recipe) && info.is_mine == -3) {
						selectedRecipeId = info.recipe_id;
						selectedRecipeName = info.recipe_name;
						recipeSelected = true;
					
						ContentValues values = new ContentValues();
						values.put("recipe_id", selectedRecipeId);
						values.put("recipe_name", selectedRecipeName);
						values.put("id", cookDetail.dish_id);
						values.put("operation_time", System.currentTimeMillis());
						values.put("deleted", 0);
						
						// Delete-then-insert keeps a single link row per menu and item, even if an
						// old soft-deleted one exists.
						database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[]{ selectedRecipeName, cookDetail.dish_id });
						database.insert("dish_in_recipe", null, values);
					} else if ("0".equals(cookDetail.is_recipe) && info.is_mine ==-2){
						selectedRecipeId = info.recipe_id;
						selectedRecipeName = info.recipe_name;
						recipeSelected = true;
					
						ContentValues values = new ContentValues();
						values.put("recipe_id", selectedRecipeId);
						values.put("recipe_name", selectedRecipeName);
						values.put("id", cookDetail.dish_id);
						values.put("operation_time", System.currentTimeMillis());
						values.put("deleted", 0);
						
						database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[]{ selectedRecipeName, cookDetail.dish_id });
						database.insert("dish_in_recipe", null, values);
					}
				}else{
					recipes.add(info);
				}
			}
			cursor.close();
			
			// Bumps the auto-linked default menu's count. Example: 5 becomes 6. Save later takes
			// it back down if the user picks other menus.
			if(selectedRecipeName != null){
				int count = 0;
				Cursor c21 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{selectedRecipeName});
				if (c21 != null) {
					if (c21.moveToFirst()) {
						int dishCount = c21.getInt(c21.getColumnIndex("dish_count"));
						count = dishCount + 1;
					}
					c21.close();
				}

				ContentValues cv2 = new ContentValues();
				cv2.put("dish_count", count);
				database.update("recipe", cv2, "recipe_name = ? and deleted = 0", new String[]{selectedRecipeName});
			}
		}
		
		//把第一项移到第二位
		if(recipes.size()>1){
			// Swaps the first two entries. Example: [A, B, C] becomes [B, A, C]; lists of 0 or 1
			// entries are unchanged.
			recipes.add(1, recipes.remove(0));
		}

		if (cookDetail != null && cookDetail.is_recipe != null) {
			ListView dirs = (ListView) window.findViewById(R.id.lv_dir);
			// The adapter keeps the user's selection in selectedRecipes, and the save handler
			// reads it there.
			collectListAdapter = new RecipeDirAdapter(this, recipes, cookDetail.is_recipe, saveDirButton);
			dirs.setAdapter(collectListAdapter);
		}

		// Opens a second dialog for a new menu name, forces the keyboard up and filters out emoji
		// while typing.
		createDir.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "pop_addnewmenu_dialog_click");
				final Dialog dialog2 = new Dialog(ArticleDetailActivity.this, R.style.mydialog2);
				View view = View.inflate(ArticleDetailActivity.this, R.layout.dialog_creater_caidan, null);

				dirNameEdit = (EditText) view.findViewById(R.id.et_dir_name);
				dirNameEdit.setFocusable(true);
				dirNameEdit.requestFocus();
				
				// 弹出键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(dirNameEdit, InputMethodManager.SHOW_FORCED);
				
				dirNameEdit.addTextChangedListener(emojiFilterWatcher);

				view.findViewById(R.id.btn_dir_create).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "creater_menu_click");//创建新菜单
						
						String name = dirNameEdit.getEditableText().toString();
						// A name that is only whitespace is rejected; the check covers only live
						// menus (deleted = 0).
						if (name != null && !"".equals(name.trim())) {
							Cursor cursor = database.rawQuery("select recipe_name from recipe where recipe_name = ? and deleted = 0", new String[]{ name });
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									Toast.makeText(ArticleDetailActivity.this, "该名字已存在", Toast.LENGTH_SHORT).show();
									return;
								} else {
									cursor.close();
								}
							}

							long createTime = System.currentTimeMillis();
							ContentValues values = new ContentValues();
							// New menus start with recipe_id "0", zero dishes and is_mine 1, which
							// places them after default menus in the order used above.
							values.put("recipe_id", "0");
							values.put("recipe_name", name);
							values.put("create_time", createTime);
							values.put("dish_count", 0);
							values.put("descr", "");
							values.put("is_mine", 1);
							long insert = database.insert("recipe", null, values);
							
							if (insert != -1) {
								Toast.makeText(ArticleDetailActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
								
								
								RecipeCreateListInfo info = new RecipeCreateListInfo();
								info.recipe_id = "0";
								info.recipe_name = name;
								info.recipe_create_time = createTime + "";
								// The new menu is added to the open list already selected, so Save
								// can use it at once.
								info.is_selected = true;
								info.is_mine=1;
								
								if(collectListAdapter!=null)collectListAdapter.addRecipe(info);
							} else {
								Toast.makeText(ArticleDetailActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ArticleDetailActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
						}
					}
				});

				view.findViewById(R.id.btn_dir_cancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "cancel_newmenu_click");//取消创建新菜单
						dialog2.dismiss();
						dirNameEdit.setText(null);
						
						hideKeyboard();
					}
				});

				// Keyboard handling is repeated on the dialog window so the soft input shows when
				// the dialog appears.
				dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(dirNameEdit, 0);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				dialog2.setContentView(view);
				dialog2.setCancelable(true);
				dialog2.setCanceledOnTouchOutside(true);
				dialog2.show();
			}

		});

		// Saves the item into every selected menu, re-asserts the collected row, removes the
		// automatic default-menu link, and submits the picks as one "id:name;" list.
		saveDirButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast and keeps the dialog open.
				if(collectListAdapter!=null&&collectListAdapter.selectedRecipes!=null&&collectListAdapter.selectedRecipes.size()>0){
					
					StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "collect_dialog_save_click");//收藏对话框保存
					// The dismiss listener is delivered later through a posted message, so
					// skipDismissSave set below is already true when it runs.
					if (dialog != null && dialog.isShowing()) dialog.dismiss();

					// Writes the collection row again from the values captured when the dialog
					// opened, so Save leaves it live.
					database.delete("collection", "id = ?", new String[] { dishId });
					if(database.insert("collection", null, collectValues) != -1) {
						updateCollectState(true);
						BaseActivity.HAS_COLLECT = true;
					}
					
					if (cookDetail != null && cookDetail.dish_id != null && collectListAdapter != null) {
						StringBuilder sb = new StringBuilder();
						
						int count = 0;
						// Each selected menu gets a fresh link row and its count goes up by one.
						// Example: a menu at 2 becomes 3, and sb grows by "id:name;".
						for (RecipeCreateListInfo info : collectListAdapter.selectedRecipes) {
							count++;
							ContentValues values = new ContentValues();
							values.put("recipe_id", info.recipe_id);
							values.put("recipe_name", info.recipe_name);
							values.put("id", cookDetail.dish_id);
							values.put("operation_time", System.currentTimeMillis());
							values.put("deleted", 0);
							
							sb.append(info.recipe_id).append(":").append(info.recipe_name).append(";");
							
							database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[]{ info.recipe_name, cookDetail.dish_id });
							database.insert("dish_in_recipe", null, values);
							
							int dish_count = 0;
							Cursor c2 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{info.recipe_name});
							if (c2 != null) {
								if (c2.moveToFirst()) {
									int dishCount = c2.getInt(c2.getColumnIndex("dish_count"));
									dish_count = dishCount + 1;
								}
								c2.close();
							}

							ContentValues cv2 = new ContentValues();
							cv2.put("dish_count", dish_count);
							database.update("recipe", cv2, "recipe_name = ? and deleted = 0", new String[]{ info.recipe_name });
						}
						
						// After real picks, the default menu linked on open is unlinked and its
						// count returned. Example: 6 goes back to 5.
						if (count > 0) {
							if ("1".equals(cookDetail.is_recipe)) {
								database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[]{ selectedRecipeName, cookDetail.dish_id });
							}else if ("0".equals(cookDetail.is_recipe)){
								database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[]{ selectedRecipeName, cookDetail.dish_id });
							}
							
							if(selectedRecipeName != null){
								int dish_count = 0;
								Cursor c2 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{selectedRecipeName});
								if (c2 != null) {
									if (c2.moveToFirst()) {
										int dishCount = c2.getInt(c2.getColumnIndex("dish_count"));
										dish_count = dishCount - 1;
									}
									c2.close();
								}

								ContentValues cv2 = new ContentValues();
								cv2.put("dish_count", dish_count);
								database.update("recipe", cv2, "recipe_name = ? and deleted = 0", new String[]{selectedRecipeName});
							}
						}
						
						// Set before submitting so the pending dismiss callback does not submit
						// the default menu a second time.
						skipDismissSave=true;
						submitFavRecipe(sb, 1);

						return;
					}
				}else{
					Toast.makeText(ArticleDetailActivity.this, "请选择菜单", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	EditText dirNameEdit;
	RecipeDirAdapter collectListAdapter;
	
	/**
	 * Posts this item's menu changes to the server with Basic auth when logged in. type 1 adds the
	 * menus in sb and type 2 removes, and sb is a "recipe_id:name;" list. Responses and errors are
	 * ignored.
	 */
	public void submitFavRecipe(StringBuilder sb, int type) {// type=1为增加 =2为删除
		String versionAndUdid="Version:" + "meishij" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		Map<String,String> heads=new HashMap<String,String>();
		try {
			if(UserSession.getInstance().userInfo != null ) heads.put("Authorization", "Basic "+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		UILApplication.dataManager.request("http://api.meishi.cc/v5/do_fav_recipe.php",BaseResult.class,versionAndUdid,heads,ApiRequestParams.buildActionParams(dishId,sb.toString(), type), new ContextResponseListener(this, ""){
			@Override
			public void onBaseResponse(Object response) {
				
			}}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {/*不处理*/}
			});
	}
	
	/**
	 * Collected means a row exists for this id with deleted "0"; soft-deleted rows count as not
	 * collected.
	 */
	private void checkCollectState() {
		Cursor cursor = database.rawQuery("select * from collection where id = ? and deleted = ?", new String[]{dishId, "0"});
		if (cursor != null && cursor.getCount() > 0) {
			updateCollectState(true);
		} else {
			updateCollectState(false);
		}
	}
	
	/**
	 * 收起键盘
	 */
	public void hideKeyboard() {
		// No-op until the create-menu dialog has created the edit field.
		if (dirNameEdit != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dirNameEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Accepts tab, newline, carriage return, NUL, and chars in 0x20–0xD7FF or 0xE000–0xFFFD.
	 * Surrogate halves (0xD800–0xDFFF) fail, which is how characters outside the basic plane, such
	 * as emoji, are removed.
	 */
	private static boolean isValidChar(char cur){  
		return (cur == 0x0) ||  
				(cur == 0x9) ||  
				(cur == 0xA) ||  
				(cur == 0xD) ||  
				((cur >= 0x20) && (cur <= 0xD7FF)) ||  
				((cur >= 0xE000) && (cur <= 0xFFFD)) ||  
				((cur >= 0x10000) && (cur <= 0x10FFFF)) ? true : false;  
	}
	
	/**
	 * Strips any char isValidChar rejects from the menu name as it is typed.
	 */
	TextWatcher emojiFilterWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = s.toString();  
			hasEmoji = false;  
			StringBuilder buf = new StringBuilder();  
			  
			for (int i = 0; i < input.length(); i++)  
			{  
				final char cur = input.charAt(i);  

				if (isValidChar(cur))  
				{  
					buf.append(cur);  
				}  
				else  
				{  
					hasEmoji = true;
				}  
			} 
			// Rewrites the field only when something was removed. The setText fires this watcher
			// again, but that pass finds nothing to remove, so it stops.
			if (hasEmoji)  
			{  
				// Example: "ab" followed by an emoji stored as two surrogates becomes "ab", and
				// the cursor moves to the end.
				dirNameEdit.setText(buf);  
				dirNameEdit.invalidate();  
				dirNameEdit.setSelection(buf.length()); 
				
				Toast.makeText(ArticleDetailActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
			} 
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * Share text differs by type: an article gets its class name, title in brackets, a source note
	 * and the link, and a recipe gets a recommendation line with the link. Example: classname
	 * "家常", name "X" gives "家常【X】（分享自@美食杰网） " followed by href and a space.
	 */
	private void share(){
		StringBuilder shareUrl = new StringBuilder().append(cookDetail.href).append(" ");
		String shareLink=shareUrl.toString();
		
		StringBuilder sbSharePlDefault;
		if("0".equals(cookDetail.is_recipe)){//文章分享文本
			sbSharePlDefault=new StringBuilder().append(cookDetail.classname).append("【").append(cookDetail.dish_name).append("】（分享自@美食杰网） ").append(shareLink);
		}else{//菜谱分享文本
			sbSharePlDefault=new StringBuilder().append(this.cookDetail.dish_name).append("看起来超级好吃，推荐你也尝尝吧。 ").append(shareLink).append("（来自美食杰）");
		}
		String shareString = sbSharePlDefault.toString();
		
		umSocialService.a(shareString);//通用分享文本
		
		//通用分享首图
		if (cookDetail.newsphoto != null && !"".equals(cookDetail.newsphoto)) {
			// newsphoto is the preferred share image; titlepic is used when newsphoto is null or
			// empty.
			UMImage umImage3 = new UMImage(this, cookDetail.newsphoto);
			umSocialService.a(umImage3);
		} else {
			UMImage umImage4 = new UMImage(this, cookDetail.titlepic);
			umSocialService.a(umImage4);
		}
		umSocialService.a(SHARE_MEDIA.RENREN, cookDetail.href);
		
		menuHelper.showShareDialog();
	}
	
	/**
	 * Builds the menu dialog once and reuses it on later calls.
	 */
	private void showMoreMenu() {
		if (moreMenuDialog == null) moreMenuDialog = menuHelper.showMenuDialog(menuItemClickListener,"0");
		else moreMenuDialog.show();
	}
	
	/**
	 * Handles items from the header "more" menu; the menu is dismissed before acting.
	 */
	TextViewClickListener menuItemClickListener = new TextViewClickListener() {
		TextView clickedText;
		
		@Override
		public void onTextClicked(TextView textView) {
			clickedText = textView;
		}

		@Override
		public void onClick(View v) {
			menuHelper.dismissMoreMenu();

			switch (v.getId()) {
			case R.id.ll_web_mode:
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail","web_mode_click");
				if (isNetWork(ArticleDetailActivity.this)) {
					if (cookDetail != null) {
						Intent intent = new Intent(ArticleDetailActivity.this, MyWebView.class);
						intent.putExtra("url", cookDetail.href);
						intent.putExtra("pre_title", cookDetail.dish_name);
						startActivity(intent);
					}
				} else {
					Toast.makeText(ArticleDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_feedback_menu_item:
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail",
						"feedback_click");
				Navigator.openFeedback(ArticleDetailActivity.this);
				break;
			// Starts the main screen on its home page and then leaves this screen.
			case R.id.ll_back_home:
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail",
						"go_home_click");
				Intent intent = new Intent(ArticleDetailActivity.this, MainActivity2.class);
				intent.putExtra("backpage", "home");
				startActivity(intent);
				onBackPressed();
				break;
			}
		}
	};
	
	/**
	 * Stats calls are placed around super.onResume in a fixed order; onPause mirrors it.
	 */
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("ArticleDetail");
		StatisticsHelper.logEvent(this, "ArticleDetail", "page_show");
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ArticleDetail");
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}
	
	/**
	 * Maps scroll position to visuals: the title bar background fades in past scrollThreshold, the
	 * title text shows past titleThreshold, the docked buttons fade out as the floating ones fade
	 * in around maxScroll, and the floating bottom menu is padded down near the end of the
	 * content.
	 */
	@Override
	public void onValuesChanged(int scrollY, int oldScrollY) {
		// Example: scrollRange 1233 gives maxScroll 1233 / 2 - 10 = 606.
		int maxScroll=scrollRange/2-10;
		
		// 标题栏背景随滚动渐显
		titleBar.setVisibility(View.VISIBLE);
		
		if(scrollY > scrollThreshold) {
			// Example: threshold 30, range 1233 and scrollY 631 gives (601 / 1203) × 255 = 127,
			// capped at 255 further down.
			int alpha = (int) ((scrollY-scrollThreshold) / (float) (scrollRange-scrollThreshold) * 255);
			if (alpha >= 255) alpha = 255;
			titleBar.getBackground().setAlpha(alpha);
		} else {
			titleBar.getBackground().setAlpha(0);
		}
		
		// The title text is fully shown or hidden here, with no fade.
		if(scrollY>titleThreshold){
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
		
		backButtonAlpha=255;
		// Fades linearly to 0 at maxScroll. Example: scrollY 303 with maxScroll 606 gives 127, and
		// anything past maxScroll is clamped to 0.
		backButtonAlpha=(int)((1-(float)scrollY/maxScroll)*255);
		if(scrollY>maxScroll)backButtonAlpha=0;
		backButton.getBackground().setAlpha(backButtonAlpha);  
		rightButton.getBackground().setAlpha(backButtonAlpha);
		
		rightAlpha=0;
		// Starts fading in after maxScroll. Example: scrollY 909 gives (303 / 606) × 255 = 127,
		// capped at 255 from 1212 on.
		if(scrollY>maxScroll)rightAlpha=(int)((float)(scrollY-maxScroll)/(float)maxScroll*255);
		if(rightAlpha>255)rightAlpha=255;
		backButton2.getBackground().setAlpha(rightAlpha);
		rightButton2.getBackground().setAlpha(rightAlpha);
		
		int remainHeight=0;
		if(contentLayout.getHeight()!=0){
			// Once the content end rises above bottomOffset, the difference becomes top padding.
			// Example: height 3000, scrollY 1100 and offset 1998 gives -98, so the padding is
			// 98px. A height of 0 (not yet laid out) means no padding.
			remainHeight=contentLayout.getHeight()-scrollY-bottomOffset;
			if(remainHeight<0)bottomMenuOut.setPadding(0, Math.abs(remainHeight), 0, 0);
			else bottomMenuOut.setPadding(0, 0, 0, 0);
		}else{
			bottomMenuOut.setPadding(0, 0, 0, 0);
		}
	}


	/**
	 * Opens the linked item named in a paragraph's i field; it is attached only to paragraphs
	 * whose i is set and not "0".
	 */
	class ParagraphClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			CookDetailCookingParagraph para=(CookDetailCookingParagraph)v.getTag();
			if("0".equals(para.dt)){
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "content_text_click");
			}else if("1".equals(para.dt)){
				StatisticsHelper.logEvent(ArticleDetailActivity.this, "ArticleDetail", "content_pic_click");
			}
			
			// The target gets the paragraph's id plus this page's type and title as extras.
			if(para!=null){
				Intent intent = new Intent(ArticleDetailActivity.this, TempActivity.class);
				intent.putExtra("dish_id", para.i);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				startActivity(intent);
			}
		}
	}
}
