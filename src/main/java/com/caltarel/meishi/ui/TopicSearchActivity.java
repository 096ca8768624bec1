/*
 * Runs a topic search screen: the user types a keyword, presses the search label or Enter, and the
 * screen asks the server for paged results and shows them in a list that loads more rows when
 * pulled at the bottom. search() sets page to 1 and empties the adapter, then requestSearch()
 * sends the keyword and page number. The success callback passes the parsed result to
 * showResults(), which builds a new adapter for page 1 or appends rows for later pages. The shared
 * page field goes up before a load-more request and back down if that request fails. Tapping a row
 * opens a topic detail screen or an event detail screen, chosen by the row's type.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.TopicSearchResult;
import com.caltarel.meishi.netresponse.TopicSearchResult.SearchAddFocusInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class TopicSearchActivity extends BaseActivity {

	private Context context = null;
	private LinearLayout searchLayout = null;
	private LinearLayout headerLayout = null;
	private ImageView clearButton = null;
	private EditText keywordEdit = null;
	private XListView listView = null;
	private ResultAdapter adapter = null;
	private int itemCount = 0,itemsPerPage = 0;
	private boolean loading = false;
	/**
	 * Bound to the looper of the thread that builds the activity, which is the main thread, so the
	 * delayed runnables below can touch views.
	 */
	private Handler handler = new Handler();
	private InputMethodManager inputMethodManager = null;

	/**
	 * This 1-based page number is read again when a response arrives, to choose between replacing
	 * and appending rows and between ending a refresh or a load-more.
	 */
	private int page = 1;
	/**
	 * 默认的关键词
	 */
	private String keyword = "aa";
	/**
	 * 最后一次刷新的时间
	 */
	private long lastRefreshTime;
	/**
	 * 搜索结果
	 */
	protected TopicSearchResult searchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_search);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		context = this;
		listView = (XListView) findViewById(R.id.lv_search_result);
		keywordEdit = (EditText) findViewById(R.id.et_search_keywords);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		// The field starts empty, so the clear button starts hidden and unclickable; the text
		// watcher below keeps both in step with whether there is text.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setClickable(false);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keywordEdit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				clearButton.setClickable(false);
			}
		});
		((TextView) findViewById(R.id.tv_search)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty text becomes the keyword; text of only spaces counts as non-empty
				// and is sent as typed.
				if(!"".equals(keywordEdit.getText().toString())){
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					keyword = keywordEdit.getText().toString();
					search();
				}else{
					Toast.makeText(context, "请先输入要搜索的关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭输入框
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				finish();
			}
		});

		listView.setPullLoadEnable(true);
		// Only load-more at the bottom is on; showResults turns it off when a page has fewer than
		// 10 rows.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new RefreshListener());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, so position 3 maps to index 2,
				// the third result.
				SearchAddFocusInfo searchinfo = (SearchAddFocusInfo) adapter.getItem(position - 1);
				// Type "1" opens topic detail with gid and tid; any other type, null included,
				// goes to the event screen with the type and huodong_id.
				if("1".equals(searchinfo.type)){
					Intent intent = new Intent(context, TopicDetailActivity.class);
					intent.putExtra("gid", searchinfo.gid);
					intent.putExtra("tid", searchinfo.tid);
					intent.putExtra("pre_title", "搜索");
					context.startActivity(intent);
				}else{
					HuodongDetailActivity.start(context, searchinfo.type, searchinfo.huodong_id, "搜索");
				}
				// The event name carries the adapter index, so tapping position 3 logs
				// "item_click2".
				StatisticsHelper.logEvent(TopicSearchActivity.this, "TopicSearchPage", "item_click" + (position - 1));
			}
		});

		searchLayout = (LinearLayout) findViewById(R.id.ll_search1);
		searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call means the focus runnable is posted once,
				// not on every later layout pass.
				searchLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 200 ms after the first layout the field gets focus and the keyboard is forced
				// open; a separate non-forced request is posted 500 ms after onCreate.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						keywordEdit.setClickable(true);
						keywordEdit.requestFocus();
						inputMethodManager.showSoftInput(keywordEdit, InputMethodManager.SHOW_FORCED);
					}
				}, 200);
			}
		});

		keywordEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the key-up of Enter runs a search, so one press searches once; the key-down
				// returns false and is left to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					if(!"".equals(keywordEdit.getText().toString())){
						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						keyword = keywordEdit.getText().toString();
						search();
					}else{
						Toast.makeText(context, "请先输入要搜索的关键字", Toast.LENGTH_SHORT).show();
					}
					// Enter key-up is reported as consumed whether or not the field was empty.
					ret = true;
				}
				return ret;
			}
		});
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					// Visibility is checked first so the button changes only when the text goes
					// from empty to non-empty or back.
					if (clearButton.getVisibility() == View.INVISIBLE) {
						clearButton.setVisibility(View.VISIBLE);
						clearButton.setClickable(true);
					}
				} else {
					if (clearButton.getVisibility() == View.VISIBLE) {
						clearButton.setVisibility(View.INVISIBLE);
						clearButton.setClickable(false);
					}
				}
			}
		});
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				inputMethodManager.showSoftInput(keywordEdit, 0);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		// A page view is recorded on every pause, so each visit logs once when the screen goes to
		// the background or closes.
		StatisticsHelper.recordPageView("TopicSearchPage");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("TopicSearchPage");
		StatisticsHelper.logEvent(this, "TopicSearchPage", "page_show");
		super.onResume();
	}

	/**
	 * Empties the old rows before the request and sets page to 1, so the response builds a fresh
	 * adapter.
	 */
	private void search() {
		// 显示Loading
		showLoading();
		if (adapter != null) {
			// The adapter stays null until the first successful response builds one.
			adapter.clear();
		}
		// 新的关键词从第一页开始
		page = 1;
		lastRefreshTime = System.currentTimeMillis();
		requestSearch();
	}

	/**
	 * 刷新请求
	 */
	private void requestSearch() {
		String userAgent = "Version:recipesapp" + CommonUtils.getVersionName(context) + ";udid:" + deviceId;
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("keyword", keyword);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("format", "json");
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The header is added only when userInfo exists: "Basic " plus the Base64 of
			// "email:password" in UTF-8, as in HTTP Basic auth. If getBytes throws, the request
			// goes out without it.
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization",
						"Basic "
								+ Base64Encoder.encode(
										(UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Keyword, page and format go as request parameters; the reply is parsed into
		// TopicSearchResult.
		UILApplication.dataManager.request("http://api.recipes.example/v5/topic_search.php?format=json",
				TopicSearchResult.class, userAgent, headers, requestParams, new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object result) {
						// 成功
						searchResult = (TopicSearchResult) result;
						// A null result leaves the list as it was.
						if (searchResult != null) {
							showResults();
						}
						// Page 1 ends the refresh state; later pages end the load-more state.
						if(page==1){
							listView.finishRefresh();
						}else{
							listView.finishLoadMore();
						}
						
						listView.finishRefresh();
						// Set after every response, success or failure; the next pull shows it as
						// a relative time.
						lastRefreshTime = System.currentTimeMillis();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败
						closeLoading();
						if(page==1){
							listView.finishRefresh();
						}else{
							listView.finishLoadMore();
							// A failed load-more rolls the page back, so if page 3 fails, page
							// returns to 2 and the next load-more asks for page 3 again.
							--page;
						}
						lastRefreshTime = System.currentTimeMillis();
						// The toast shows only when there was no HTTP response at all; a reply
						// with an error status shows nothing here.
						if (error.networkResponse == null) {
							Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 下一页
	 */
	private void nextPage() {
		++page;
		requestSearch();
	}

	/**
	 * 显示搜索结果
	 */
	private void showResults() {
		// 关闭Loading
		closeLoading();
		// Page 1 swaps in a whole new adapter built on the new list; later pages append to the
		// current one.
		if (page == 1) {
			// 新的查询
			adapter = new ResultAdapter(searchResult.search_list);
			listView.setAdapter(adapter);
		} else {
			// 追加到Adapter中
			adapter.appendResults(searchResult.search_list);
		}
		if (searchResult.search_list != null) {
			// A page with fewer than 10 rows is treated as the last and load-more is turned off;
			// 10 or more turns it back on. A null list leaves the setting unchanged.
			if (searchResult.search_list.size() < 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

			// This toast can show on any page, including a later page that comes back empty.
			if (searchResult.search_list.size() < 1) {
				Toast.makeText(context, "没有搜到相关内容!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class ResultAdapter extends BaseAdapter {

		ArrayList<SearchAddFocusInfo> results = null;

		public ResultAdapter(ArrayList<SearchAddFocusInfo> _results) {
			// A null list becomes an empty one so later calls need no null checks; a non-null list
			// is kept itself, so clear and appendResults change searchResult.search_list too.
			results = _results != null ? _results : new ArrayList<SearchAddFocusInfo>();
		}

		public void clear() {
			results.clear();
			notifyDataSetChanged();
		}

		public void appendResults(ArrayList<SearchAddFocusInfo> newResults) {
			if (newResults != null) {
				results.addAll(newResults);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler works from position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is offered for reuse; the holder kept in its
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_topic_search_result, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_topic_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchAddFocusInfo info = results.get(position);
			holder.title.setText(info.title);
			holder.userName.setText(info.user_name);
			// Rows are reused, so each call points the loader at the recycled icon view for this
			// position's image.
			imageLoader.displayImage(info.img, holder.icon);
			return convertView;
		}

		private class ViewHolder {
			public ImageView icon;
			public TextView userName;
			public TextView title;
		}
	}

	class RefreshListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
			// Setting page to 1 makes the response replace the adapter rather than append to it.
			page = 1;
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			requestSearch();
		}

		@Override
		public void onLoadMore() {
			// The page goes up before the request; the error handler lowers it again if the
			// request fails.
			++page;
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
			requestSearch();
			StatisticsHelper.logEvent(TopicSearchActivity.this, "TopicSearchPage", "loadmore");
		}
	}
}
