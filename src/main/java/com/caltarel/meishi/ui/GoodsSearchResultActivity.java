/*
 * Shows paged goods results for the keyword from the intent, loading page 1 on create and further
 * pages through XListView's refresh and load-more callbacks. requestGoods sends the current
 * pageIndex, and showGoods either builds a new adapter for page 1 or appends to the existing one.
 * In report mode (isReport "true") tapping an item returns it to the caller instead of opening it.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.GoodsListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.netresponse.GoodsListResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class GoodsSearchResultActivity extends BaseActivity {

	public static final String PAGE_NAME = "GoodsSearchResultPage";
	private XListView resultList;
	/**
	 * The 1-based page sent to the server. It is increased before a load-more and rolled back if
	 * that load fails.
	 */
	private int pageIndex = 1;
	private GoodsListAdapter goodsAdapter;
	private String keywords;
	private TextView emptyView;
	boolean loading;
	protected GoodsListResult goodsListResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		keywords = getIntent().getStringExtra("keywords");

		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsHelper.logEvent(GoodsSearchResultActivity.this, PAGE_NAME, "top_left_back");
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title_middle)).setText(keywords);
		initResultList();
		initListListener();
		requestGoods();
	}

	private void initResultList() {
		resultList = (XListView) findViewById(R.id.lv_search_result);
	}

	private void initListListener() {
		emptyView = (TextView) findViewById(R.id.tv_no_content);
		resultList.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 and turns load-more back on, since a short last
				// page may have disabled it.
				pageIndex = 1;
				resultList.setPullLoadEnable(true);
				requestGoods();
				StatisticsHelper.logEvent(GoodsSearchResultActivity.this, PAGE_NAME, "pullrefresh");
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				requestGoods();
				StatisticsHelper.logEvent(GoodsSearchResultActivity.this, PAGE_NAME, "loadmore");
			}
		});

	}
	private void requestGoods() {
		// A null keyword sends nothing and shows nothing; an empty one only shows a toast.
		if (keywords != null) {
			if ("".equals(keywords)) {
				Toast.makeText(this, "搜索的商品名不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				showLoading();
				loading = true;
				String versionName = "Version:recipeapp" + CommonUtils.getVersionName(GoodsSearchResultActivity.this) + ";udid:" + deviceId;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("format", "json");
				params.put("keywords", keywords);
				params.put("page", String.valueOf(pageIndex));
				// Report mode adds type 0 to the query parameters.
				boolean isReport = "true".equals(getIntent().getStringExtra("isReport"));
				if(isReport){
					params.put("type", "0");
				}
				HashMap<String, String> headers = new HashMap<String, String>();

				try {
					if(UserSession.getInstance().userInfo != null) {
						headers.put("Authorization", "Basic " + Base64Encoder
								.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				UILApplication.dataManager.request("http://api.recipes.example/v5/goods_search.php", GoodsListResult.class, versionName, headers, params,
						new ContextResponseListener(GoodsSearchResultActivity.this, "") {

					@Override
					public void onBaseResponse(Object bResult) {
						goodsListResult = (GoodsListResult) bResult;
						if (goodsListResult != null && goodsListResult.goods_list != null) {
							showGoods();
							// A page with fewer than 10 goods is treated as the last one and turns
							// off load-more. For example, pages of 10, 10 and 7 items disable it
							// on the third load.
							if (goodsListResult.goods_list.size() < 10) {
								resultList.setPullLoadEnable(false);
							}
						}
						loading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoading();
						// A failed load-more undoes its pageIndex++. Failing on page 3 leaves 2,
						// so the next load-more asks for page 3 again.
						if (pageIndex > 1) {
							pageIndex--;
							resultList.finishLoadMore();
						} else {
							resultList.finishRefresh();
						}
						loading = false;
						Toast.makeText(GoodsSearchResultActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void showGoods() {
		closeLoading();
		// Page 1 gets a fresh adapter, which also covers a refresh; later pages are appended.
		if (pageIndex == 1) {
			goodsAdapter = new GoodsListAdapter(this, goodsListResult.goods_list, imageLoader, false, null, PAGE_NAME, "buy_search", new GoodsListAdapter.OnGoodsClickListener() {
				@Override
				public void onGoodsClick(GoodsItem goodsItem) {
					StatisticsHelper.logEvent(GoodsSearchResultActivity.this, PAGE_NAME, "listItem_click_" + goodsItem.index);
					
					boolean isReport = "true".equals(getIntent().getStringExtra("isReport"));
					if(!isReport){
						// With no jump target, type "0" opens the detail screen and type "1" a web
						// view with the item's url; any other type opens nothing. With a jump
						// target, ClickInfoListener handles it.
						if (goodsItem.jump == null) {
							Intent intent = null;
							if ("0".equals(goodsItem.type)) {
								intent = new Intent(GoodsSearchResultActivity.this, GoodsDetailActivity.class);
								intent.putExtra("sourceContent", "buy_search");
								intent.putExtra("id", goodsItem.id);
								intent.putExtra("goodsSource", goodsItem.goodsSource);
							} else if ("1".equals(goodsItem.type)) {
								intent = new Intent(GoodsSearchResultActivity.this, MyWebView.class);
								intent.putExtra("url", goodsItem.url);
							}
							if (intent != null) {
								startActivity(intent);
							}
						}else {
							new ClickInfoListener(GoodsSearchResultActivity.this, "", goodsItem.jump, umeng, "goods_searchResult_click", "").onClick(null);
						}
					}else {
						// Items already in MasterReportActivity.goodsIds are refused with a toast.
						// Otherwise the item becomes the RESULT_OK data, which
						// GoodsSearchActivity2 passes on to its caller.
						if(MasterReportActivity.goodsIds.contains(goodsItem.id)){
							Toast.makeText(GoodsSearchResultActivity.this, "亲，已经添加过了哦～", Toast.LENGTH_SHORT).show();
						}else {
							Intent data = new Intent();
							data.putExtra("GoodsItem",goodsItem);
							setResult(RESULT_OK,data);
							onBackPressed();
						}
					}
				}
			});
			resultList.setAdapter(goodsAdapter);
			resultList.finishRefresh();
			// An empty first page hides the list and shows the empty-content text; nothing here
			// makes the list visible again.
			if (goodsListResult.goods_list.size() == 0) {
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// goodsAdapter is null only if no first page has been shown yet.
			if (goodsAdapter != null) {
				goodsAdapter.appendGoods(goodsListResult.goods_list);
			}
			resultList.finishLoadMore();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(PAGE_NAME);
		StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_NAME);
		super.onPause();
	}

}
