/*
 * Shows a paged list of seasonal ingredients under four category tabs, and opens a detail screen
 * when an item is tapped. onCreate builds the title bar and list, then after a short delay
 * loadMaterials fetches page 1 of the current category. The first successful page installs the
 * adapter and the footer and wires the tabs, which happens once. Scrolling to the footer calls
 * loadNextPage, which raises page and appends results until an empty page clears hasMore. A tab
 * click resets page and hasMore, restyles the tabs, slides the dot indicator and reloads; isActive
 * and loading guard against late callbacks and overlapping requests.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.SeasonMaterialAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.SeasonMaterialInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.netresponse.SeasonMaterialListResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

public class SeasonMaterialListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack,tvTitle;
	private ImageView ivBack;

	private View titleBar;
	View footerView,emptyView,errorView;
	/**
	 * isActive is cleared in onDestroy so that late handler and network callbacks skip their work.
	 * hasMore turns false once a later page returns no items. loading is true while a request is
	 * in flight.
	 */
	boolean isActive,hasMore = true,loading,scrollInitialized,tabsInitialized;
	View bottomCategoryBar;
	Handler handler= new Handler();
	ListView listView;
	/**
	 * Index of the tab the dot indicator rests on. It is updated only when the slide animation
	 * ends.
	 */
	int indicatorPosition = 0;

	TextView tabName1,tabName2,tabName3,tabName4,selectedTab;
	private View dotView;

	/**
	 * page is 1-based and is reset to 1 on each tab change.
	 */
	int requestIndex,page = 1;
	/**
	 * Category code sent with each request. Tabs one to four map to "2", "1", "3" and "4", and the
	 * list starts on "2".
	 */
	String category = "2";

	private Typeface typeface;
	SeasonMaterialListResult materialResult;
	SeasonMaterialAdapter adapter;

	public View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_season_material_list);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/FZXiHei-YS01.ttf");

		isActive = true;
		initTitleBarAndList();
		showLoading();

		// The load runs 50 ms later, and the isActive check skips it if the activity was destroyed
		// in the meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isActive)
					loadMaterials();
			}
		},50);
	}

	/**
	 * State for the title bar alpha computed in the scroll listener below.
	 */
	int lastScrollY,titleAlpha;
	private void initTitleBarAndList() {
		titleBar = findViewById(R.id.in_title);
		ivBack = (ImageView) titleBar.findViewById(R.id.iv_back);
		tvBack = (TextView) titleBar.findViewById(R.id.tv_back);
		tvTitle = (TextView) titleBar.findViewById(R.id.tv_title);

		// The back label text is derived from the launching intent.
		tvBack.setText(CommonUtils.getFourSpaces(getIntent()));
		tvTitle.setText("当季食材");
		ivBack.setOnClickListener(finishClickListener);
		tvBack.setOnClickListener(finishClickListener);

		listView = (ListView) findViewById(R.id.lv_menulist);
		listView.setHeaderDividersEnabled(false);
		// The footer is inflated here but added to the list only when page 1 arrives, so the
		// load-more check in onScroll cannot pass before then.
		footerView = View.inflate(this,R.layout.footer_common_loading,null);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (titleBar != null) {
					int[] location = new int[2];

					if (!scrollInitialized) {
						scrollInitialized = true;
						lastScrollY = location[1];
					}

					// titleAlpha accumulates lastScrollY minus location[1]. Starting from 0 with
					// no difference, it is raised to 64 by the clamp below.
					titleAlpha += lastScrollY - location[1];

					lastScrollY = location[1];

					// Title bar alpha is clamped to [64, 243]
					if (titleAlpha > 243)
						titleAlpha = 243;
					if (titleAlpha < 64)
						titleAlpha = 64;
					// Only the alpha varies on a white bar, so 64 gives a mostly see-through white
					// and 243 an almost opaque one.
					int argb = Color.argb(titleAlpha, 255, 255, 255);
					titleBar.setBackgroundColor(argb);
				}

				// Reached the footer: request the next page
				if (hasMore && totalItemCount > 0 && listView.getFooterViewsCount() > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					loadNextPage();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted so that the position indexes adapter.items. The
				// footer is added as not selectable and gives no item click.
				int realPosition = position - listView.getHeaderViewsCount();

				StatisticsHelper.logEvent(SeasonMaterialListActivity.this,"msj4_seasonMaterial","itemClicked_"+realPosition);
				SeasonMaterialInfo info = adapter.items.get(realPosition);

				Intent intent = new Intent(SeasonMaterialListActivity.this,MaterialDetailActivity.class);
				intent.putExtra("title", info.title);
				intent.putExtra("id", info.id);
				intent.putExtra("keywords", info.title);
				intent.putExtra("pre_title", tvTitle.getText().toString());
				intent.putExtra("filter_type",5);
				startActivity(intent);
			}
		});

		bottomCategoryBar = findViewById(R.id.ll_bottom_fenlei);

		DensityUtils.adjustLayout(bottomCategoryBar);
	}

	private void initTabs() {
		// This is set first, so a later page-1 response does not wire the tabs again.
		tabsInitialized = true;

		tabName1 = (TextView) findViewById(R.id.tv_name1);
		tabName2 = (TextView) findViewById(R.id.tv_name2);
		tabName3 = (TextView) findViewById(R.id.tv_name3);
		tabName4 = (TextView) findViewById(R.id.tv_name4);

		tabName1.setOnClickListener(this);
		tabName2.setOnClickListener(this);
		tabName3.setOnClickListener(this);
		tabName4.setOnClickListener(this);

		selectedTab = tabName1;

		// performClick runs onClick for the first tab. Because category already starts as "2",
		// this only logs the tab event and does not reload.
		selectedTab.performClick();

		dotView = findViewById(R.id.rl_dot);
	}

	private void loadNextPage(){
		if(!loading){
			// The loading check stops repeated scroll events at the footer from requesting another
			// page while one is still pending.
			page++;
			loadMaterials();
		}
	}

	private synchronized void loadMaterials(){
		loading = true;

		UILApplication.dataManager.request("http://api.cookbook.example/v5/season_list.php", NewCookDetailResult.class, null, null,
				ApiRequestParams.buildSctPageParams(category, String.valueOf(page)), new ContextResponseListener(this,"") {

					@Override
					public void onBaseResponse(Object response) {
						materialResult = (SeasonMaterialListResult) response;
						if (materialResult != null && isActive) {
							if (materialResult.obj != null) {
								// Page 1 means a fresh list for the category, so the adapter is
								// replaced rather than appended to.
								if (page == 1) {
									// The footer is added once per activity. Later page-1 loads
									// make it visible again and restore its height to density * 50
									// / 160.
									if (listView.getFooterViewsCount() == 0) {
										listView.addFooterView(footerView, null, false);
									} else {
										footerView.setVisibility(View.VISIBLE);
										footerView.findViewById(R.id.tv_more_loading).getLayoutParams().height
												= (density * 50 / 160);
									}
									// Fewer than a full page: hide the footer, keeping the bottom bar's height as spacing
									if (materialResult.obj.size() < 10) {
										footerView.findViewById(R.id.tv_more_loading).getLayoutParams().height
												= bottomCategoryBar
												.getMeasuredHeight();

										footerView.setVisibility(View.INVISIBLE);
									}

									adapter = new SeasonMaterialAdapter(SeasonMaterialListActivity.this, materialResult.obj);
									listView.setAdapter(adapter);

									if (!tabsInitialized) {
										initTabs();
									}
								} else {
									// An empty later page marks the end, and hasMore false stops
									// onScroll from calling loadNextPage.
									if (materialResult.obj.size() == 0) {
										if (listView.getFooterViewsCount() > 0) {
											footerView.findViewById(R.id.tv_more_loading).getLayoutParams().height
													= bottomCategoryBar
													.getMeasuredHeight();

											footerView.setVisibility(View.INVISIBLE);
										}
										hasMore = false;
									} else {
										adapter.appendItems(materialResult.obj);
									}
								}
							}

							// The loading view shown in onCreate is closed only for page 1; later
							// pages use the footer instead.
							if (page == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeLoading();
									}
								});
							}
						}

						// This reset also runs when the result is null or the activity is
						// inactive, so later requests are not blocked by a stale flag.
						loading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isActive) {
							// A failed first page closes the loading view and leaves the screen
							// through onBackPressed.
							if (page == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeLoading();
										onBackPressed();
									}
								});
							}
							// This undoes the increment from loadNextPage so the next scroll
							// retries the same page. page never drops below 1 here.
							if (page - 1 > 0) {
								page--;
							}
							loading = false;
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		isActive = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj4_seasonMaterial");
		StatisticsHelper.logEvent(this, "msj4_seasonMaterial", "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_seasonMaterial");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_name1:
				StatisticsHelper.logEvent(this, "msj4_seasonMaterial",tabName1.getText().toString());
				// Each branch acts only when its category differs from the current one, so tapping
				// the selected tab just logs it.
				if (!"2".equals(category)) {
					hasMore = true;
					if(selectedTab != null) {
						// The typeface is set again after each setTextAppearance so that the tab
						// keeps the font loaded from assets.
						selectedTab.setTextAppearance(this, R.style.SeasonMaterial_nomral);
						selectedTab.setTypeface(typeface);
					}
					moveIndicator(0);
					selectedTab = tabName1;
					tabName1.setTextAppearance(this, R.style.SeasonMaterial_choice);
					tabName1.setTypeface(typeface);
					category = "2";
					// Paging is reset before loading so that the response takes the page-1 path
					// and rebuilds the adapter for the new category.
					page = 1;
					loadMaterials();
				}
				break;
			case R.id.tv_name2:
				StatisticsHelper.logEvent(this, "msj4_seasonMaterial", tabName2.getText().toString());
				if (!"1".equals(category)) {
					hasMore = true;
					if(selectedTab != null) {
						selectedTab.setTextAppearance(this, R.style.SeasonMaterial_nomral);
						selectedTab.setTypeface(typeface);
					}
					moveIndicator(1);
					selectedTab = tabName2;
					tabName2.setTextAppearance(this, R.style.SeasonMaterial_choice);
					tabName2.setTypeface(typeface);
					category = "1";
					page = 1;
					loadMaterials();
				}
				break;
			case R.id.tv_name3:
				StatisticsHelper.logEvent(this, "msj4_seasonMaterial",tabName3.getText().toString());
				if (!"3".equals(category)) {
					hasMore = true;
					if(selectedTab != null) {
						selectedTab.setTextAppearance(this, R.style.SeasonMaterial_nomral);
						selectedTab.setTypeface(typeface);
					}
					moveIndicator(2);
					selectedTab = tabName3;
					tabName3.setTextAppearance(this, R.style.SeasonMaterial_choice);
					tabName3.setTypeface(typeface);
					category = "3";
					page = 1;
					loadMaterials();
				}
				break;
			case R.id.tv_name4:
				StatisticsHelper.logEvent(this, "msj4_seasonMaterial",tabName4.getText().toString());
				if (!"4".equals(category)) {
					hasMore = true;
					if(selectedTab != null) {
						selectedTab.setTextAppearance(this, R.style.SeasonMaterial_nomral);
						selectedTab.setTypeface(typeface);
					}
					moveIndicator(3);
					selectedTab = tabName4;
					tabName4.setTextAppearance(this, R.style.SeasonMaterial_choice);
					tabName4.setTypeface(typeface);
					category = "4";
					page = 1;
					loadMaterials();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// finish is called for back, and the key is then still passed to the default
				// handling.
				finish();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void moveIndicator(final int position) {

		if (position != indicatorPosition) {

			// RELATIVE_TO_SELF values are multiples of the dot's own width. For example, going
			// from tab 0 to tab 2 slides it from 0 to 2 widths.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, indicatorPosition,
					Animation.RELATIVE_TO_SELF, position,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// indicatorPosition changes only at the end, so a second tap during the 200 ms
					// slide animates from the old position.
					indicatorPosition = position;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			animation.setDuration(200);
			// setFillAfter keeps the dot at its end offset, because the animation does not move
			// the view itself.
			animation.setFillAfter(true);

			dotView.startAnimation(animation);
		}
	}
	public void showExperimentGuide(){
		// The ad is shown only when the manager's status text matches this page's key and its
		// static allowShow flag is set.
		if("dangjishicai".equals(TopGroundAdManager.getInstance().getStatusText())){
			TopGroundAdManager.getInstance();
			if(TopGroundAdManager.allowShow){
				TopGroundAdManager.getInstance().show(this,"msj4_seasonMaterial");
			}
		}
	}
}
