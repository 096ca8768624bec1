/*
 * Shows one official recipe topic: a header image, a horizontal strip of tabs, and a list whose
 * content depends on the selected tab's type t. onCreate loads the topic after a short delay. The
 * response sets the title, favourite state and first tab, then sends type 1 to a single dish, type
 * 3 to an article, and types 2 and 4 to a paged dish list that loadListPage fetches and loadMore
 * extends on scroll. Each tab keeps its loaded rows on its nav object, so switching back reuses
 * them instead of requesting again. The alive flag, cleared in onDestroy, gates the delayed work
 * and the detail response, while the bottom menu shares the topic or toggles its favourite state,
 * going through login first when no user is signed in.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.OfficialRecipeDetailAdapter;
import com.caltarel.meishi.adapter.ORecipeDetailAdapter;
import com.caltarel.meishi.adapter.ORecipeNavAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.mode.ORecipeDetailArticleFragmentInfo;
import com.caltarel.meishi.mode.ORecipeDetailData;
import com.caltarel.meishi.mode.ORecipeDetailNavInfo;
import com.caltarel.meishi.netresponse.CollectRecipeResult;
import com.caltarel.meishi.netresponse.OfficialRecipeDetailListResult;
import com.caltarel.meishi.netresponse.OfficialRecipeDetailResult;
import com.caltarel.meishi.view.HorizontalListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class OfficialRecipeDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Main-thread handler used to delay the first load and the closing of the loading indicator.
	 */
	Handler handler = new Handler();
	/**
	 * 被查看的官方菜谱id
	 */
	String recipeId;

	/**
	 * Latest topic response; its nav list, info and is_fav drive the tabs, header image, title,
	 * sharing and collect button. It stays null until the first request succeeds, which is why the
	 * click handlers check it.
	 */
	OfficialRecipeDetailResult detailResult;

	ImageView headerImage;
	HorizontalListView navListView;
	View footerView;
	ListView listView;
	View titleBar;
	private LinearLayout titleBackLayout;
	private TextView backText;
	private TextView titleText;
	View bottomMenu;
	View lineAboveBottomMenu;
	View shareLayout;
	ImageView shareIcon;
	View collectLayout;
	ImageView collectIcon;
	TextView collectText;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	ORecipeNavAdapter navAdapter;
	ORecipeDetailAdapter dishAdapter;
	OfficialRecipeDetailAdapter articleAdapter;

	View headerView;

	/**
	 * Favourite state as last reported by the server or by a successful toggle; onClick turns it
	 * into favAction.
	 */
	boolean isFavorite;
	/**
	 * 1 asks the server to add the favourite, 2 to remove it. It is set in onClick just before
	 * toggleCollect and reused when toggleCollect runs again after login.
	 */
	int favAction;
	CollectRecipeResult collectResult;
	/**
	 * Blocks a second favourite request while one is in flight; both the success and error
	 * callbacks clear it.
	 */
	boolean collecting = false;
	/**
	 * Compared with the ad manager's status text in showGuide; the ad is shown only on a match.
	 */
	private static final String TOPIC_TAG = "guanfang_caidan";

	private ShareDialog shareHelper;
	int scrollOffset;
	int lastPosition;

	/**
	 * Selected tab. Its dish_list and article_list cache rows already shown, has_more says whether
	 * paging may continue, and current_page is the page the next list request asks for.
	 */
	ORecipeDetailNavInfo currentNav;
	int pageIndex;
	int pageCount;
	/**
	 * True while a list page request is pending; loadMore starts nothing new until a callback
	 * resets it.
	 */
	boolean loadingMore;
	OfficialRecipeDetailListResult listResult;
	boolean pendingLoad;
	/**
	 * Set in onCreate and cleared in onDestroy, so delayed runnables and the detail response leave
	 * a destroyed screen alone.
	 */
	boolean alive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_recipe_detail);
		alive = true;
		recipeId = getIntent().getStringExtra("recipe_id");
		// A missing or empty id leaves nothing to request, so the screen closes.
		if (recipeId == null || "".equals(recipeId)) {
			finish();
		}
		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();
		initTitleViews();
		initListViews();
		// The first load is posted 50 ms later rather than run inline; the alive check drops it if
		// the activity was destroyed in between.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (alive) {
					showLoading();
					loadDetail();
				}
			}
		}, 50);
	}

	/**
	 * Binds the title bar and bottom menu; share and collect taps go to onClick, and the back area
	 * just finishes the activity.
	 */
	private void initTitleViews() {
		titleBar = findViewById(R.id.rl_title);
		bottomMenu = findViewById(R.id.ll_bottom_menu);
		bottomMenu.setOnClickListener(this);
		lineAboveBottomMenu = findViewById(R.id.v_line_above_bottom_menu);
		shareLayout = findViewById(R.id.ll_share);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		collectLayout = findViewById(R.id.ll_collect);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		collectText = (TextView) findViewById(R.id.tv_collect);
		collectLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		
		titleBackLayout=(LinearLayout) findViewById(R.id.ll_title_back);
		backText=(TextView) findViewById(R.id.tv_back);
		titleText=(TextView) findViewById(R.id.tv_title);
		backText.setText(CommonUtils.getFourSpaces(getIntent()));
		titleBackLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the list header (image plus tab strip) and footer, then wires tab taps,
	 * horizontal-swipe handling, scroll-driven paging and row taps.
	 */
	private void initListViews() {
		listView = (ListView) findViewById(R.id.lv_official);
		headerView = View.inflate(this, R.layout.header_official_recipe_detail,
				null);
		headerImage = (ImageView) headerView.findViewById(R.id.iv_header);
		navListView = (HorizontalListView) headerView.findViewById(R.id.hlv_menulist_in_header);
		// A sample tab item is inflated and measured only to fix the tab strip's height to one
		// item's measured height.
		View fist=View.inflate(this, R.layout.item_menu_orecipe_detail, null);
		DensityUtils.measureView(fist);
		navListView.getLayoutParams().height=fist.getMeasuredHeight();
		footerView = View.inflate(this, R.layout.footer_common_loading2, null);
		// The footer's spacer takes the bottom menu's measured height, keeping the last rows
		// scrollable above the menu.
		DensityUtils.measureView(bottomMenu);
		footerView.findViewById(R.id.v_space_footer_bottom).getLayoutParams().height=bottomMenu.getMeasuredHeight();
		if (headerImage.getLayoutParams()!=null) {
			
			// Header image height is 70% of the display width, e.g. a 1080 px wide screen gives
			// 756 px.
			int height=(int) (displayWidth*0.7f);
			headerImage.getLayoutParams().height=height;
		}
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Switches the list to the tapped tab. Types 1 and 3 show their cached rows without
		// dividers, or call loadDetail with this tab's i when nothing is cached yet. Types 2 and 4
		// go through showNavDishList, which pages from the list endpoint. The selection is stored
		// on navAdapter so a later loadDetail response reopens this same tab.
		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (detailResult == null || detailResult.nav == null) {
					return;
				}
				
				StatisticsHelper.logEvent(OfficialRecipeDetailActivity.this, "msj4_msjMenuDetail", "scrollBar");
				navAdapter.selectedPosition = position;
				navAdapter.notifyDataSetChanged();
				currentNav = detailResult.nav.get(position);
				if (currentNav.t == 1) {
					listView.setDivider(null);
					listView.setDividerHeight(0);
					if (currentNav.dish_list != null) {
						dishAdapter = new ORecipeDetailAdapter(
								OfficialRecipeDetailActivity.this,
								currentNav.dish_list);
						listView.setAdapter(dishAdapter);
						footerView.findViewById(R.id.ll_loading).setVisibility(
								View.GONE);
					} else {
						loadDetail();
					}

				} else if (currentNav.t == 3) {
					listView.setDivider(null);
					listView.setDividerHeight(0);
					if (currentNav.article_list != null) {
						articleAdapter = new OfficialRecipeDetailAdapter(
								OfficialRecipeDetailActivity.this,
								currentNav.article_list);
						listView.setAdapter(articleAdapter);
						footerView.findViewById(R.id.ll_loading).setVisibility(
								View.GONE);
					} else {
						loadDetail();
					}

				} else if (currentNav.t == 2 || currentNav.t == 4) {
					showNavDishList();
				}
				if (detailResult.info != null) {
					imageLoader.displayImage(detailResult.info.pic,
							headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
				}
			}

		});

		// Once the finger has moved more than 20 px horizontally from where it went down, the
		// strip asks its parents not to intercept, so a sideways drag scrolls the tabs instead of
		// the vertical list. Returning false leaves the event to the strip itself.
		navListView.setOnTouchListener(new View.OnTouchListener() {

			float startX;
			float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					navListView.requestDisallowInterceptTouchEvent(false);

					startX = event.getRawX();
					startY = event.getRawY();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling hands control back to the parents and clears the
					// strip's shared static isDragging flag.
					navListView.requestDisallowInterceptTouchEvent(false);
					HorizontalListView.isDragging = false;
					break;
				case MotionEvent.ACTION_MOVE:

					// 手指在X轴上的移动，(|curX-firstX|>)必须大于20
					if (Math.abs(startX - event.getRawX()) > 20) {
						navListView.requestDisallowInterceptTouchEvent(true);
					}

					break;
				}
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging starts when the last row, footer included, is visible, the tab reports
				// has_more, the footer is attached and the dish adapter holds more than one row.
				// onScroll fires repeatedly at the bottom, and loadMore's loadingMore check keeps
				// this to one request at a time.
				if (currentNav != null
						&& currentNav.has_more
						&& totalItemCount > 0
						&& listView.getFooterViewsCount() > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& dishAdapter != null && dishAdapter.getCount() > 1) {
					loadMore();
				}
			}
		});
		// Row taps act only on types 2 and 4. The header view is position 0, so position 1 is
		// dishAdapter item 0, and the range check drops header and footer taps. is_recipe 1 opens
		// a recipe, 0 an article and 2 a material page, each passing the current title as
		// pre_title.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (detailResult == null || detailResult.nav == null
						|| currentNav == null) {
					return;
				}
				if (currentNav.t == 2 || currentNav.t == 4) {
					if (dishAdapter == null) {
						return;
					}
					if (position - 1 >= 0
							&& position - 1 < dishAdapter.items.size()) {
						ORecipeDetailData item = dishAdapter.items.get(position - 1);
						if (item.is_recipe==1) {
							Intent intent = new Intent(
									OfficialRecipeDetailActivity.this,
									CookDetailActivity.class);
							intent.putExtra("dish_id", item.id);
							intent.putExtra("pre_title", titleText.getText());
							startActivity(intent);
							StatisticsHelper.logEvent(OfficialRecipeDetailActivity.this, "msj4_msjMenuDetail", "recipeDetail");
						}else if (item.is_recipe==0) {
							//文章
							Intent intent = new Intent(
									OfficialRecipeDetailActivity.this,
									ArticleDetailActivity.class);
							intent.putExtra("dish_id", item.id);
							intent.putExtra("pre_title", titleText.getText());
							startActivity(intent);
							StatisticsHelper.logEvent(OfficialRecipeDetailActivity.this, "msj4_msjMenuDetail", "articleGotoRecipe");
						}else if (item.is_recipe==2) {
							//食材
							Intent intent = new Intent(
									OfficialRecipeDetailActivity.this,
									MaterialDetailActivity.class);
							intent.putExtra("id", item.id);
							intent.putExtra("title", item.title);
							intent.putExtra("pre_title", titleText.getText());
							startActivity(intent);
							StatisticsHelper.logEvent(OfficialRecipeDetailActivity.this, "msj4_msjMenuDetail", "MaterialDetail");
						}

					}

				}
			}
		});
	}

	/**
	 * Shows a paged tab (type 2 or 4) and needs currentNav already set. It creates the tab adapter
	 * once, then either shows cached rows with dividers and a loading footer when has_more is set,
	 * or requests the tab's current page when nothing is cached.
	 */
	private void showNavDishList() {
		if (navAdapter == null) {
			navAdapter = new ORecipeNavAdapter(this, detailResult.nav);
			navListView.setAdapter(navAdapter);
			// When the first tab is type 2 the list gets a 55 dp bottom margin. This happens only
			// once, together with the adapter's creation.
			if (2==detailResult.nav.get(0).t) {
				
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) listView.getLayoutParams();
				params.bottomMargin=DensityUtils.dpToPx(this, 55f);
				listView.setLayoutParams(params);
			}
		}
		navListView.setVisibility(View.VISIBLE);

		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		// Integer arithmetic: a density of 480 gives 3 px and 160 gives 1 px; anything below 160
		// gives 0.
		listView.setDividerHeight(density * 1 / 160);
		if (currentNav.dish_list != null) {
			dishAdapter = new ORecipeDetailAdapter(
					OfficialRecipeDetailActivity.this, currentNav.dish_list);
			listView.setAdapter(dishAdapter);
			if (currentNav.has_more) {
				// The count check keeps the single footerView from being attached twice.
				if (listView.getFooterViewsCount() < 1) {
					listView.addFooterView(footerView);
				}
				footerView.findViewById(R.id.ll_loading).setVisibility(
						View.VISIBLE);
			} else {
				footerView.findViewById(R.id.ll_loading).setVisibility(
						View.GONE);
			}
			final ORecipeDetailNavInfo nav = (ORecipeDetailNavInfo) navAdapter
					.getItem(0);
			
		} else {
			// With nothing cached, it requests whatever page current_page holds; renderListPage
			// treats page 1 as a fresh list.
			loadListPage();
		}
	
	}

	/**
	 * Requests the topic with this recipe id, the tab index i (1 before any tab is known) and page
	 * 1. When a user is signed in it adds a Basic Authorization header built from that user's
	 * email and password. The success callback first fills in tabs, title and favourite state; an
	 * error closes the screen.
	 */
	private void loadDetail() {
		String ua = "Version:cookapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("cid", recipeId);
		params.put("i", currentNav == null ? "1" : String.valueOf(currentNav.i));
		params.put("page", "1");
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo == null) {
			} else {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookapp.example/v5/official_topic.php",
				OfficialRecipeDetailResult.class, ua, headers, params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						// The response is stored even after destruction; only the UI work below is
						// skipped when alive is false.
						detailResult = (OfficialRecipeDetailResult) response;
						if (detailResult != null && alive) {
							if (detailResult.info != null) {
								titleText.setText(detailResult.info.title);
							}
							bottomMenu.setVisibility(View.VISIBLE);
							lineAboveBottomMenu.setVisibility(View.VISIBLE);
							if (detailResult.nav != null && detailResult.nav.size() > 0) {
								// Reopens the tab previously chosen in navAdapter. It falls back
								// to index 0 when no adapter exists yet or the index is past the
								// new list, e.g. a stored selection of 5 with three tabs opens tab
								// 0.
								ORecipeDetailNavInfo first = detailResult.nav.get(navAdapter == null
										|| navAdapter.selectedPosition >= detailResult.nav.size() ? 0 : navAdapter.selectedPosition);
								currentNav = first;
								if (1 ==first.t) {
									showDishResult();
								}else if (3==first.t) {
									// For an article tab, a first row carrying the article's
									// title, user name and creation time, marked dt "-2", is
									// inserted ahead of the content. Without content, nothing is
									// shown for this tab.
									if (detailResult.data!=null && detailResult.data.content!=null) {
										ORecipeDetailArticleFragmentInfo temp=new ORecipeDetailArticleFragmentInfo();
										temp.title=detailResult.data.title;
										temp.user_name=detailResult.data.user_name;
										temp.create_time=detailResult.data.create_time;
										temp.dt="-2";
										detailResult.data.content.add(0, temp);
										showArticleResult();
									}
								}else if (2==first.t || 4==first.t) {
									showNavDishList();
								}
							}
							// is_fav 0 means not a favourite; any other value is shown as already
							// collected.
							if (detailResult.is_fav == 0) {
								collectText.setText("收藏到菜单");
								collectText.setTextColor(getResources().getColor(R.color.tab_name_main_normal));
								collectIcon.setImageResource(R.drawable.sc_icon);
								isFavorite = false;
							} else {
								collectText.setText("已收藏");
								collectText.setTextColor(getResources().getColor(R.color.light_red));
								collectIcon.setImageResource(R.drawable.sced_icon);
								isFavorite = true;
							}
							// Loading closes 300 ms later, then the topic ad may be shown.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									closeLoading();
									showGuide();
								}
							}, 300);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure the screen closes after 300 ms; the toast appears whether or
						// not the activity is still alive.
						if (alive) {
							
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									closeLoading();
									finish();
								}
							}, 300);
						}
						Toast.makeText(OfficialRecipeDetailActivity.this,
								"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Type 1 tab: the single data item becomes a one-row list. It is appended to the tab's
	 * dish_list so a later tap on this tab shows it without a request. The footer is attached with
	 * its loading part hidden, since this path does no paging.
	 */
	private void showDishResult() {
		ArrayList<ORecipeDetailData> temp = new ArrayList<ORecipeDetailData>();
		temp.add(detailResult.data);
		if (currentNav.dish_list == null) {
			currentNav.dish_list = new ArrayList<ORecipeDetailData>();
		}
		currentNav.dish_list
				.addAll(temp);
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(footerView);
		}
		footerView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
		dishAdapter = new ORecipeDetailAdapter(OfficialRecipeDetailActivity.this,
				temp);
		listView.setAdapter(dishAdapter);
		
		if (detailResult.info != null) {
			imageLoader.displayImage(detailResult.info.pic,
					headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
		}
		if (navAdapter == null) {
			navAdapter = new ORecipeNavAdapter(this, detailResult.nav);
			navListView.setAdapter(navAdapter);
		}

		navListView.setVisibility(View.VISIBLE);
	
	}
	/**
	 * Type 3 tab: caches the article content, including the extra first row added by loadDetail,
	 * on the tab and shows it with the article adapter. The footer is attached with its loading
	 * part hidden.
	 */
	private void showArticleResult() {
		if (currentNav.article_list == null) {
			currentNav.article_list = new ArrayList<ORecipeDetailArticleFragmentInfo>();
		}
		currentNav.article_list
				.addAll(detailResult.data.content);
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(footerView);
		}
		footerView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
		articleAdapter = new OfficialRecipeDetailAdapter(OfficialRecipeDetailActivity.this,
				detailResult.data.content);
		listView.setAdapter(articleAdapter);
		
		if (detailResult.info != null) {
			imageLoader.displayImage(detailResult.info.pic,
					headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
		}
		if (navAdapter == null) {
			navAdapter = new ORecipeNavAdapter(this, detailResult.nav);
			navListView.setAdapter(navAdapter);
		}

		navListView.setVisibility(View.VISIBLE);
	
	}
	/**
	 * Advances the tab's page before requesting it. The error callback in loadListPage rolls it
	 * back, e.g. a failed page 3 returns current_page to 2 so the next scroll asks for page 3
	 * again.
	 */
	private void loadMore() {
		if (!loadingMore) {
			currentNav.current_page++;
			loadListPage();
			StatisticsHelper.logEvent(this,
					"msj4_msjMenuDetail", "loadMore");
		}

	}

	/**
	 * Requests page current_page of the current tab from the list endpoint and holds loadingMore
	 * until a callback clears it. Parameters and headers match loadDetail, except that page
	 * follows the tab's cursor. Success hands the result to renderListPage, and both callbacks
	 * redisplay the header image from detailResult.info.
	 */
	private synchronized void loadListPage() {
		if (currentNav==null) {
			return;
		}
		loadingMore = true;
		String ua = "Version:cookapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("cid", recipeId);
		params.put("i", String.valueOf(currentNav.i));
		params.put("page", String.valueOf(currentNav.current_page));
		HashMap<String, String> headers = new HashMap<String, String>();
		
		try {
			if (UserSession.getInstance().userInfo == null) {
			} else {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookapp.example/v5/official_topic.php?ut=list", OfficialRecipeDetailListResult.class, ua, headers, params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object response) {
				listResult = (OfficialRecipeDetailListResult) response;
				if (listResult!=null) {
					renderListPage();
				}
				if (detailResult.info != null) {
					imageLoader.displayImage(detailResult.info.pic,
							headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
				}
				loadingMore = false;
			}
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (detailResult.info != null) {
					if (isNetWork(OfficialRecipeDetailActivity.this)) {
						imageLoader.displayImage(detailResult.info.pic,
								headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
					} else {
						imageLoader.displayImage(detailResult.info.pic,
								headerImage,ImageCacheHelper.getDisplayOptions(R.drawable.loading_top_big_img));
					}
				}
				// Page numbers are rolled back only when above 1.
				if (currentNav.current_page > 1) {
					currentNav.current_page--;
				}
				loadingMore = false;
				Toast.makeText(OfficialRecipeDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Page 1 replaces the list with a fresh adapter. Later pages append to both the existing
	 * adapter and the tab's cache. An empty later page clears has_more, which stops onScroll from
	 * calling loadMore.
	 */
	private void renderListPage() {
		if (currentNav == null || listResult.data==null || listResult.data.recipe==null) {
			return;
		}
		if (currentNav.current_page == 1) {
			// A first page with more than 9 recipes, e.g. 10, shows the loading footer so
			// scrolling can fetch more. With 9 or fewer, paging ends at once.
			if (listResult.data.recipe.size() > 9) {
				if (listView.getFooterViewsCount() < 1) {
					listView.addFooterView(footerView);
				}
				footerView.findViewById(R.id.ll_loading).setVisibility(
						View.VISIBLE);
			} else {
				currentNav.has_more = false;
				footerView.findViewById(R.id.ll_loading).setVisibility(
						View.GONE);
			}
			if (currentNav.dish_list==null) {
				
				currentNav.dish_list=new ArrayList<ORecipeDetailData>();
			}
			currentNav.dish_list.addAll(listResult.data.recipe);
			dishAdapter = new ORecipeDetailAdapter(OfficialRecipeDetailActivity.this, listResult.data.recipe);
			listView.setAdapter(dishAdapter);
		} else {

			if (listResult.data.recipe.size() == 0) {
				if (listView.getFooterViewsCount() > 0) {
					footerView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
				}
				currentNav.has_more = false;
			} else {
				footerView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
				currentNav.dish_list.addAll(listResult.data.recipe);
				dishAdapter.appendItems(listResult.data.recipe);
			}

		}
	
	}
	
	/**
	 * Sends favAction (1 add, 2 remove) for this recipe id to the favourite endpoint, one request
	 * at a time through collecting. Only result code 1 changes the UI: the text, colour and icon
	 * flip and the matching inherited HAS_ flag is set. The server's msg is toasted for every
	 * non-null result.
	 */
	private void toggleCollect() {
		if (!collecting) {
			collecting = true;
			String ua = "Version:cookapp" + CommonUtils.getVersionName(this)
					+ ";udid:" + deviceId;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			params.put("i", recipeId);
			params.put("t", String.valueOf(favAction));
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo == null) {
				} else {
					headers.put("Authorization",
							"Basic "
									+ Base64Encoder.encode(
											(UserSession.getInstance().userInfo.email
													+ ":" + UserSession
													.getInstance().userInfo.password)
													.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			
			UILApplication.dataManager.request("http://api.cookapp.example/v2/fav_do_caidan.php",
					CollectRecipeResult.class, ua, headers, params,
					new ContextResponseListener(this, "") {

						@Override
						public void onBaseResponse(Object response) {
							collecting = false;
							collectResult = (CollectRecipeResult) response;
							if (collectResult != null) {
								switch (collectResult.code) {
								case 1:
									if (favAction == 1) {
										StatisticsHelper
												.logEvent(
														OfficialRecipeDetailActivity.this,
														"msj4_msjMenuDetail",
														"favClick");
										isFavorite = true;
										collectText.setText("已收藏");
										collectText.setTextColor(getResources().getColor(
												R.color.light_red));
										collectIcon
												.setImageResource(R.drawable.sced_icon);
										HAS_COLLECT_OTHER = true;
									} else if (favAction == 2) {
										StatisticsHelper
												.logEvent(
														OfficialRecipeDetailActivity.this,
														"msj4_msjMenuDetail",
														"removeFav");
										isFavorite = false;
										collectText.setText("收藏到菜单");
										collectText.setTextColor(getResources().getColor(
												R.color.tab_name_main_normal));
										collectIcon
												.setImageResource(R.drawable.sc_icon);
										HAS_CANCEL_COLLECT_OTHER = true;
									}
									break;
								default:
									break;
								}
								Toast.makeText(
										OfficialRecipeDetailActivity.this,
										collectResult.msg, Toast.LENGTH_SHORT)
										.show();
							}
							// The collect area is made clickable again after any response, as
							// onActivityResult also does when login does not complete.
							collectLayout.setClickable(true);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							collecting = false;
							collectLayout.setClickable(true);
							Toast.makeText(OfficialRecipeDetailActivity.this,
									"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing alive makes pending runnables and the detail callback skip their UI work.
		alive = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Page statistics are recorded on every pause and resume, not only on first display.
		StatisticsHelper
				.recordPageView("msj4_msjMenuDetail");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper
				.recordEvent("msj4_msjMenuDetail");
		StatisticsHelper.logEvent(this,
				"msj4_msjMenuDetail", "page_show");
		super.onResume();
	}
	/**
	 * Shows the topic ad only when the ad manager's status text equals TOPIC_TAG and it currently
	 * allows showing.
	 */
	public void showGuide() {
		if (TOPIC_TAG.equals(TopGroundAdManager.getInstance().getStatusText())) {
			if (TopGroundAdManager.getInstance().allowShow) {
				TopGroundAdManager.getInstance().show(OfficialRecipeDetailActivity.this,
						"msj4_msjMenuDetail");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Share needs a loaded topic with info. Collect takes its action from the current isFavorite,
	 * then either starts login, which resumes the toggle in onActivityResult, or sends the
	 * request, refusing a second one while collecting is set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_share:
			if (detailResult != null && detailResult.info != null) {
				share();
				StatisticsHelper.logEvent(
						OfficialRecipeDetailActivity.this,
						"msj4_msjMenuDetail",
						"shareClick");
			}

			break;
		case R.id.ll_collect:
			if (isFavorite) {
				favAction = 2;
			} else {
				favAction = 1;
			}
			if (UserSession.getInstance().userInfo == null) {
				requireLogin();
			} else {
				if (!collecting) {
					toggleCollect();
				} else {
					Toast.makeText(OfficialRecipeDetailActivity.this,
							"正在收藏到云端，请稍后，亲！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 100 is what onActivityResult matches to resume collecting after login.
	 */
	private void requireLogin() {
		if (UserSession.getInstance().userInfo == null) {
			startActivityForResult(new Intent(this, LoginActivityV2.class),
					100);
		}
	}

	/**
	 * The share dialog is created once and reused; each tap refreshes it with the topic's title,
	 * share_w, picture and href.
	 */
	private void share() {
		if (shareHelper == null) {
			shareHelper = new ShareDialog(umSocialService,
					OfficialRecipeDetailActivity.this);
		}
		shareHelper.updateShareInfo(detailResult.info.title,detailResult.info.share_w,detailResult.info.pic,detailResult.info.href);
	}

	/**
	 * The SSO handler registered for this request code, if any, gets the result first. For the
	 * login request (100), result 101 with login "success" or 201 with register "success" retries
	 * toggleCollect using the favAction chosen before login. A null intent or any other result
	 * code re-enables the collect area.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 100) {
			if (resultCode == 101) {
				if (data != null) {
					String value = data.getStringExtra("login");
					if (value != null && "success".equals(value)) {
						// 登陆成功
						toggleCollect();
					}
				} else {
					collectLayout.setClickable(true);
				}

			} else if (resultCode == 201) {
				if (data != null) {
					String value = data.getStringExtra("register");
					if (value != null && "success".equals(value)) {
						// 注册成功
						toggleCollect();
					}
				} else {
					collectLayout.setClickable(true);
				}
			} else {
				collectLayout.setClickable(true);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly, and the key is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
}
