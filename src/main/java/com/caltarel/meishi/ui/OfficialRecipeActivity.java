/*
 * Shows a "专题" screen with two paged topic lists, an editor list and a supplier list, each in its
 * own XListView with its own page counter, total, adapter and refresh time. Data for both comes
 * from one list endpoint through UILApplication.dataManager, and the two calls differ only in the
 * "uf" parameter. The editor list loads in onCreate. The supplier list loads the first time its
 * tab is picked, and that tab bar only appears once an editor response reports vendors. One shared
 * PullRefreshListener and one shared loading flag serve both lists, so xiaobianSelected decides
 * which list a pull or load-more goes to. Item clicks open either a web page or a detail screen.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CaidanTopicAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.CaidanInfo;
import com.caltarel.meishi.netresponse.CaidanListResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class OfficialRecipeActivity extends BaseActivity {

	XListView recipeListView;

	XListView supplierListView;
	TextView emptyTextView;

	/**
	 * Holds this activity so the anonymous listeners and response callbacks can pass it as a
	 * Context and reach the per-tab fields through it.
	 */
	OfficialRecipeActivity context;

	// 厨房小编
	int xiaobianPage = 1;
	/**
	 * Set only from a page-1 editor response; later pages compare the adapter's item count against
	 * it to decide whether load-more stays on.
	 */
	int xiaobianTotal;
	/**
	 * Sent as the "t" parameter. Both tabs send 3, so only "uf" tells the two requests apart.
	 */
	int xiaobianType = 3;
	CaidanListResult xiaobianResult;
	CaidanTopicAdapter xiaobianAdapter;
	// 供应商
	int supplierPage = 1;
	int supplierTotal;
	int supplierType = 3;
	CaidanListResult supplierResult;
	CaidanTopicAdapter supplierAdapter;

	/**
	 * Shared by both loaders, so while one tab's request is in flight a refresh or load-more on
	 * the other tab returns at once without a request. Both the success and error callbacks clear
	 * it.
	 */
	boolean loading;

	private static final String pageTag = "OfficialRecipePage";// 页面统计

	private TextView xiaobianTab;
	private TextView supplierTab;
	/**
	 * The two lists use separate PullRefreshListener instances, but each one checks this flag
	 * rather than which list it belongs to.
	 */
	boolean xiaobianSelected = true;

	private LinearLayout tabLayout;

	private TextView titleView;

	/**
	 * Stay 0 until a successful response with code 1. The pull-down header shows them through
	 * CommonUtils.formatRecentTime.
	 */
	private long xiaobianRefreshTime;
	private long supplierRefreshTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_recipe);
		context = this;
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				StatisticsHelper.logEvent(context, pageTag, "top_left_back");
				onBackPressed();
			}
		});

		initViews();
		// The loading indicator opened here is closed by closeLoading in whichever callback
		// answers the first editor request.
		showLoading();
		loadXiaobianData();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		titleView.setText("专题");
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
		// Hidden until the first editor response sets is_have_vendor to 1, so the supplier tab
		// cannot be clicked before then.
		tabLayout.setVisibility(View.GONE);
		xiaobianTab = (TextView) findViewById(R.id.tv_tab_xiaobian);
		supplierTab = (TextView) findViewById(R.id.tv_tab_supplier);
		xiaobianTab.setOnClickListener(tabClickListener);
		supplierTab.setOnClickListener(tabClickListener);

		recipeListView = (XListView) findViewById(R.id.lv_recipe);
		// Load-more starts off and is turned on only after a response shows fewer items loaded
		// than the server total.
		recipeListView.updateLoadState(false, false);
		recipeListView.footer.setEndStyle();
		recipeListView.setOnItemClickListener(new ItemClickListener("xiaobian"));
		recipeListView.setXListViewListener(new PullRefreshListener());
		// Refreshes the "last updated" label each time the user starts pulling, using this list's
		// own timestamp.
		recipeListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				recipeListView.setRefreshTime(CommonUtils.formatRecentTime(xiaobianRefreshTime));
			}
		});

		supplierListView = (XListView) findViewById(R.id.lv_recipe_supplier);
		supplierListView.updateLoadState(false, false);
		supplierListView.footer.setEndStyle();
		supplierListView.setOnItemClickListener(new ItemClickListener("supplier"));
		supplierListView.setXListViewListener(new PullRefreshListener());
		supplierListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				supplierListView.setRefreshTime(CommonUtils.formatRecentTime(supplierRefreshTime));
			}
		});
	}

	/**
	 * Requests one supplier page (supplierPage) and then either builds the adapter or appends to
	 * it. On failure it rolls the page counter back so the next load-more asks for the same page
	 * again.
	 */
	public void loadSupplierData() {
		if (loading) {
			return;
		}
		loading = true;
		// Sent by dataManager.request together with the headers and params; deviceId comes from
		// BaseActivity.
		String appVersion = "Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("t", String.valueOf(supplierType));
		params.put("uf", String.valueOf(1));
		params.put("page", String.valueOf(supplierPage));

		// 请求时添加用户验证
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The Basic Authorization header is added only when a user is logged in. It is the
			// Base64 of the UTF-8 bytes of "email:password". Java always supports UTF-8, so the
			// catch is not expected to run.
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic "
						+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
								.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.recipes.example/v5/caidans_list1.php", CaidanListResult.class,
				appVersion, headers, params, new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						loading = false;
						closeLoading();

						// Page 1 comes from a pull-to-refresh or the first load, and any later
						// page comes from load-more, so only the indicator that was started gets
						// stopped.
						if (supplierPage == 1) {
							supplierListView.finishRefresh();
						} else {
							supplierListView.finishLoadMore();
						}

						supplierResult = (CaidanListResult) response;
						// Only code 1 counts as success. A null result or any other code takes the
						// error branch below.
						if (supplierResult != null && supplierResult.code == 1) {
							supplierRefreshTime = System.currentTimeMillis();
							// An empty or null data list leaves the current adapter and its items
							// untouched, so a refresh that returns nothing keeps showing the old
							// list.
							if (supplierResult.data != null && supplierResult.data.size() > 0) {
								if (supplierPage == 1) {
									context.supplierTotal = supplierResult.total;
									// Example: with displayWidth 1080 and density 480,
									// density*20/160 gives 60, then (1080-60)*2/3 gives 680, minus
									// 20 gives an image height of 660.
									int imageHeight = (int) ((displayWidth - density * 20 / 160.0F) * 2.0F / 3.0F - 20.0F);
									supplierAdapter = new CaidanTopicAdapter(imageLoader, context, supplierResult.data,
											imageHeight);
									supplierListView.setAdapter(supplierAdapter);
								} else {
									// Reached when page 1 came back empty, so no adapter exists
									// yet and this later page has to create it.
									if (supplierAdapter == null) {
										int imageHeight = (int) ((displayWidth - density * 20 / 160.0F) * 2.0F / 3.0F - 20.0F);
										supplierAdapter = new CaidanTopicAdapter(imageLoader, context,
												supplierResult.data, imageHeight);
										supplierListView.setAdapter(supplierAdapter);
									} else {
										supplierAdapter.addItems(supplierResult.data);
										supplierAdapter.notifyDataSetChanged();
									}
								}
							}

							if (supplierAdapter != null) {
								// Example: with a total of 25 and 20 items loaded, load-more stays
								// enabled. Once 25 or more are loaded it is disabled, and the "no
								// more topics" toast shows only if this was not page 1.
								if (supplierAdapter.getCount() < supplierTotal) {
									supplierListView.updateLoadState(true, false);
								} else {
									supplierListView.updateLoadState(false, supplierPage > 1);

									if (supplierPage > 1) {
										Toast.makeText(context, "没有专题菜单了", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								// No adapter means every response so far has had no data, so the
								// user is told there are no topics at all.
								Toast.makeText(context, "没有专题菜单了", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Page 1 is never decremented. Example: if page 3 fails, the counter
							// drops to 2, and the next load-more raises it back to 3.
							if (supplierPage > 1) {
								supplierPage--;
							}

							// Shows the server's message when one is given, and a generic retry
							// message otherwise.
							if (supplierResult != null && !TextUtils.isEmpty(supplierResult.msg)) {
								Toast.makeText(context, supplierResult.msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						closeLoading();

						// A network error does the same cleanup as a failed response: it clears
						// the flag, stops the indicator and rolls back the page.
						if (supplierPage == 1) {
							supplierListView.finishRefresh();
						} else {
							supplierListView.finishLoadMore();
						}
						if (supplierPage > 1) {
							supplierPage--;
						}
						// Uses the application context, unlike the success path, which uses the
						// activity.
						Toast.makeText(UILApplication.getInstance().getApplicationContext(), "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					};

				});
	}

	/**
	 * Same request-and-page flow as loadSupplierData, but it uses the editor fields and "uf" 0,
	 * and also chooses between the tab bar and the plain title from the response.
	 */
	private synchronized void loadXiaobianData() {
		if (loading) {
			return;
		}
		loading = true;

		String appVersion = "Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("t", String.valueOf(xiaobianType));
		params.put("uf", String.valueOf(0));
		params.put("page", String.valueOf(xiaobianPage));

		// 请求时添加用户验证
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization",
						"Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
								+ UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.recipes.example/v5/caidans_list1.php", CaidanListResult.class,
				appVersion, headers, params, new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						loading = false;
						closeLoading();

						if (xiaobianPage == 1) {
							recipeListView.finishRefresh();
						} else {
							recipeListView.finishLoadMore();
						}

						xiaobianResult = (CaidanListResult) response;
						if (xiaobianResult != null && xiaobianResult.code == 1) {
							xiaobianRefreshTime = System.currentTimeMillis();
							if (xiaobianResult.data != null && xiaobianResult.data.size() > 0) {
								if (xiaobianPage == 1) {
									context.xiaobianTotal = xiaobianResult.total;
									int imageHeight = (int) ((displayWidth - density * 20 / 160.0F) * 2.0F / 3.0F - 20.0F);
									// A value of 0 shows the title only, 1 shows the tabs in place
									// of the title, and any other value leaves both views as they
									// are. This is only checked when an adapter is being created,
									// not when appending.
									if (xiaobianResult.is_have_vendor == 0) {
										tabLayout.setVisibility(View.GONE);
										titleView.setVisibility(View.VISIBLE);
									} else if (xiaobianResult.is_have_vendor == 1) {
										tabLayout.setVisibility(View.VISIBLE);
										titleView.setVisibility(View.GONE);
									}

									xiaobianAdapter = new CaidanTopicAdapter(imageLoader, context, xiaobianResult.data,
											imageHeight);
									recipeListView.setAdapter(xiaobianAdapter);
								} else {
									if (xiaobianAdapter == null) {
										if (xiaobianResult.is_have_vendor == 0) {
											tabLayout.setVisibility(View.GONE);
											titleView.setVisibility(View.VISIBLE);
										} else if (xiaobianResult.is_have_vendor == 1) {
											tabLayout.setVisibility(View.VISIBLE);
											titleView.setVisibility(View.GONE);
										}
										int imageHeight = (int) ((displayWidth - density * 20 / 160.0F) * 2.0F / 3.0F - 20.0F);
										xiaobianAdapter = new CaidanTopicAdapter(imageLoader, context,
												xiaobianResult.data, imageHeight);
										recipeListView.setAdapter(xiaobianAdapter);
									} else {
										xiaobianAdapter.addItems(xiaobianResult.data);
										xiaobianAdapter.notifyDataSetChanged();
									}
								}
							}

							if (xiaobianAdapter != null) {
								if (xiaobianAdapter.getCount() < xiaobianTotal) {
									recipeListView.updateLoadState(true, false);
								} else {
									recipeListView.updateLoadState(false, xiaobianPage > 1);

									if (xiaobianPage > 1) {
										Toast.makeText(context, "没有专题菜单了", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(context, "没有专题菜单了", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (xiaobianPage > 1) {
								xiaobianPage--;
							}

							if (xiaobianResult != null && !TextUtils.isEmpty(xiaobianResult.msg)) {
								Toast.makeText(context, xiaobianResult.msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						closeLoading();

						if (xiaobianPage == 1) {
							recipeListView.finishRefresh();
						} else {
							recipeListView.finishLoadMore();
						}
						if (xiaobianPage > 1) {
							xiaobianPage--;
						}
						Toast.makeText(UILApplication.getInstance().getApplicationContext(), "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					};

				});
	}

	@Override
	public void onPause() {
		StatisticsHelper.recordPageView(pageTag);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatisticsHelper.recordEvent(pageTag);
		StatisticsHelper.logEvent(context, pageTag, "page_show");
		super.onResume();
	}

	// 下拉刷新监听
	class PullRefreshListener implements XListView.OnXListViewListener {
		/**
		 * Resets the selected tab to page 1 before loading, so the success path rebuilds the
		 * adapter and rereads the total instead of appending.
		 */
		@Override
		public void onRefresh() {
			if (xiaobianSelected) {
				xiaobianPage = 1;
				loadXiaobianData();
				StatisticsHelper.logEvent(context, pageTag, "xiaobian_pullrefresh");
			} else {
				supplierPage = 1;
				loadSupplierData();
				StatisticsHelper.logEvent(context, pageTag, "supplier_pullrefresh");
			}
		}

		@Override
		public void onLoadMore() {
			if (xiaobianSelected) {
				xiaobianPage++;
				loadXiaobianData();
				StatisticsHelper.logEvent(context, pageTag, "xiaobian_loadmore");
			} else {
				supplierPage++;
				loadSupplierData();
				StatisticsHelper.logEvent(context, pageTag, "supplier_pullrefresh");
			}
		}
	}

	/**
	 * Restyles both tabs by swapping text color, background and padding, and switches which list
	 * is visible. Padding is set again after setBackgroundResource, which can replace a view's
	 * padding with the drawable's.
	 */
	OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_tab_xiaobian:
				xiaobianSelected = true;
				StatisticsHelper.logEvent(context, pageTag, "tag_xiaobian_click");
				xiaobianTab.setTextColor(Color.WHITE);
				xiaobianTab.setBackgroundResource(R.drawable.topbar1);
				xiaobianTab.setPadding(DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5));

				supplierTab.setTextColor(getResources().getColor(R.color.light_red));
				supplierTab.setBackgroundResource(R.drawable.topbar2);
				supplierTab.setPadding(DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5));

				recipeListView.setVisibility(View.VISIBLE);
				supplierListView.setVisibility(View.GONE);
				break;

			case R.id.tv_tab_supplier:
				StatisticsHelper.logEvent(context, pageTag, "tag_supplier_click");
				xiaobianSelected = false;
				xiaobianTab.setTextColor(getResources().getColor(R.color.light_red));
				xiaobianTab.setBackgroundResource(R.drawable.topbar11);
				xiaobianTab.setPadding(DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5));

				supplierTab.setTextColor(Color.WHITE);
				supplierTab.setBackgroundResource(R.drawable.topbar22);
				supplierTab.setPadding(DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 10),
						DensityUtils.dpToPx(OfficialRecipeActivity.this, 5));

				recipeListView.setVisibility(View.GONE);
				supplierListView.setVisibility(View.VISIBLE);

				// The supplier list is fetched only the first time its tab is shown. After that,
				// switching tabs reuses the loaded adapter until the user pulls to refresh.
				if (supplierAdapter == null) {
					showLoading();
					loadSupplierData();
				}

				break;
			}
		}
	};

	/**
	 * The tag given here prefixes the analytics event name, so clicks from the two lists are
	 * logged separately.
	 */
	class ItemClickListener implements OnItemClickListener {
		String sourceTag;

		public ItemClickListener(String sourceTag) {
			this.sourceTag = sourceTag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent instanceof XListView) {
				XListView lv = (XListView) parent;
				CaidanTopicAdapter adapter = null;
				// Once XListView has headers or footers, getAdapter returns a
				// HeaderViewListAdapter wrapping the real adapter, so both cases are unwrapped to
				// reach items.
				ListAdapter adp = lv.getAdapter();
				if (adp instanceof CaidanTopicAdapter) {
					adapter = (CaidanTopicAdapter) adp;
				} else if (adp instanceof HeaderViewListAdapter) {
					adapter = (CaidanTopicAdapter) ((HeaderViewListAdapter) adp).getWrappedAdapter();
				}
				if (adapter != null && adapter.items != null) {
					// 扣除XListView的headerView
					int newposition = position - lv.getHeaderViewsCount();
					// Clicks on headers (negative index) or on the footer (past the last item) are
					// ignored.
					if (newposition < 0 || newposition > adapter.items.size() - 1) {
						return;
					}

					CaidanInfo info = adapter.items.get(newposition);
					StatisticsHelper.logEvent(context, pageTag, sourceTag + "_item_click" + newposition);
					// A non-empty f_s_type is used as the URL for MyWebView. Otherwise the topic
					// opens in OfficialRecipeDetailActivity by its id and title.
					if (info.f_s_type != null && !"".equals(info.f_s_type)) {
						Intent intent = new Intent(context, MyWebView.class);
						intent.putExtra("url", info.f_s_type);
						intent.putExtra("pre_title", "专题");
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, OfficialRecipeDetailActivity.class);
						intent.putExtra("recipe_id", info.id);
						intent.putExtra("title", info.title);
						intent.putExtra("pre_title", "专题");
						startActivity(intent);
					}
				}
			}
		}
	}

}
