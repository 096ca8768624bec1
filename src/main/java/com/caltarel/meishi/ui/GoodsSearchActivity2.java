/*
 * Runs a goods search screen where a query can come from typed text, the keyboard's search key, a
 * suggestion, a history entry or a hot word, and each path opens the result screen through
 * startSearch and then records the keyword with saveSearchRecord. Typing sends suggestion
 * requests, and their replies switch the view between the suggestion list and the history and
 * hot-word content. History lives in the "config" preferences as one delimited string, is rebuilt
 * on every onStart, and holds at most five entries, newest first. When the launching intent
 * carries isReport "true", results are opened for request 107, and a picked result is passed back
 * to the caller before this screen closes.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.SearchRecordAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.netresponse.AssociateResult;
import com.caltarel.meishi.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GoodsSearchActivity2 extends BaseActivity {
	private static final String PAGE_NAME = "GoodsSearchPage";
	private static final String RELATE_CLICK = "relateClick";
	private static final String HISTORY_CLICK = "historyClick";
	private static final String HOT_CLICK = "hotClick";
	private static final String CLEAN_HISTORY = "cleanHistory";
	private static final String SWITCH_HISTORY = "switchHistory";
	private static final String SWITCH_HOT = "switchHot";
	private SharedPreferences prefs;
	private EditText searchEdit;
	private TextView searchButton;
	private TextView historyTitle;
	private LinearLayout hotContainer; 
	private LinearLayout clearHistoryContainer;
	private InputMethodManager softInputManager;
	private ImageView clearButton;
	private MyListView historyList;
	private String searchKey;
	private MyListView tipList;
	private List<String> hotWords;
	private SearchRecordAdapter2 historyAdapter;
	private SearchRecordAdapter2 relateAdapter;
	private ArrayList<String> historyRecords = new ArrayList<String>();
	private AssociateResult associateResult;
	/**
	 * Time of the last suggestion request. It starts at 0, so the first non-blank edit always
	 * passes the 100 ms gap check.
	 */
	long lastSearchTime;
	private LinearLayout tipLayout;
	private LinearLayout contentLayout;
	private ArrayList<String> hotKeywordsList = new ArrayList<String>();
	private InputMethodManager inputMethodManager;
	private Boolean firstLoad = true;
	private LinearLayout hotLayout;
	private Boolean pendingSearch = false;
	private ScrollView scrollView;
	/**
	 * True while the trimmed input is empty. The suggestion callback reads it so that a late reply
	 * cannot reopen the suggestion list after the box was cleared.
	 */
	private Boolean inputEmpty = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);		
		inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		prefs = getSharedPreferences("config", MODE_PRIVATE); 
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.ll_search_yuyin).setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.sv_search);
		clearButton = (ImageView)findViewById(R.id.iv_clear);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setClickable(false);
		searchEdit = (EditText)findViewById(R.id.et_search_keywords);
		searchButton = (TextView)findViewById(R.id.tv_search);
		historyTitle = (TextView) findViewById(R.id.tv_lishi_title);
		hotContainer = (LinearLayout)findViewById(R.id.ll_search_hot);
		clearHistoryContainer = (LinearLayout)findViewById(R.id.ll_search_clear);
		tipLayout = (LinearLayout)findViewById(R.id.ll_search_tishi);
		contentLayout = (LinearLayout)findViewById(R.id.ll_search_neirong);
		hotLayout = (LinearLayout)findViewById(R.id.layout_hot_search);
		historyList = (MyListView) findViewById(R.id.lv_search_record);
		tipList = (MyListView) findViewById(R.id.lv_search_tishi);
		softInputManager = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// On a drag, hides the keyboard only when the window's soft input mode is 0, with no state
		// or adjust flags set. Returning false leaves the event to the scroll view, so scrolling
		// still works.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				  switch(action){
				  //手指滑动时隐藏软键盘
				  case MotionEvent.ACTION_MOVE:
					  if(getWindow().getAttributes().softInputMode==0){
						  softInputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					  }
				    break;
				  default:
				    break;
				  }
				return false;
			}
		});
		// Same drag-to-hide-keyboard rule as the scroll view, applied to the suggestion list;
		// returning false keeps list scrolling and item clicks working.
		tipList.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					  switch(action){
					  //手指滑动时隐藏软键盘
					  case MotionEvent.ACTION_MOVE:
						  if(getWindow().getAttributes().softInputMode==0){
							  softInputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
						  }
					    break;
					  default:
					    break;
					  }
					return false;
				}
			});
		
		// Setting the text to "" also fires afterTextChanged, which hides the suggestions and
		// shows the history and hot-word content.
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				clearButton.setClickable(false);
			}
		});
		
		// All three views share one listener class that branches on the clicked view's id.
		hotContainer.setOnClickListener(new SearchClickListener());
		clearHistoryContainer.setOnClickListener(new SearchClickListener());		
		searchButton.setOnClickListener(new SearchClickListener());
		// The caller's searchKey becomes the hint and also the query used when the search button
		// or key is pressed with an empty box.
		searchKey = getIntent().getStringExtra("searchKey");
		if(!TextUtils.isEmpty(searchKey)){
			searchEdit.setHint(searchKey);
		}else{
			searchEdit.setHint("商品名");
		}
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Uses the trimmed text: typing "  " counts as empty, so suggestions are hidden,
				// while the clear button below still appears because the raw length is 2.
				if(s.toString().trim().length() > 0){
						
							inputEmpty = false;
							long searchTime = System.currentTimeMillis();
							// Skips the request when offline or when less than 100 ms passed since
							// the last one. For example, edits at 1000 and 1050 ms send only the
							// first, and the skipped edit is not retried later.
							if(isNetWork(GoodsSearchActivity2.this) && searchTime - lastSearchTime > 100) {
							    lastSearchTime = searchTime;
							    requestAssociate(s.toString());
							}
				}else{
						inputEmpty = true;
						tipLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
				}
				if(s.length()>0){
					if(clearButton.getVisibility()==View.INVISIBLE){
						clearButton.setVisibility(View.VISIBLE);
						clearButton.setClickable(true);
					}
				}else{
					if(clearButton.getVisibility()==View.VISIBLE){
						clearButton.setVisibility(View.INVISIBLE);
						clearButton.setClickable(false);
					}
					
				}
			}
		});
			searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the IME search action is consumed. Empty text falls back to searchKey,
					// and whitespace-only text is dropped after trimming, so nothing is searched
					// or saved.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						String key = searchEdit.getEditableText().toString();
						if(TextUtils.isEmpty(key)){
							key = searchKey;
						}
						if (!TextUtils.isEmpty(key)) {
							key = key.trim();
							if (key.length() > 0) {
								startSearch(key);
								saveSearchRecord(key);
							}
						}
						return true;
					}
					return false;
				}
			});
		
		tipList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// relateAdapter is built in the suggestion callback, which is also the only place
				// that makes this list visible. Position therefore indexes the current suggestion
				// results.
				String key = relateAdapter.associates.get(position).title;
					startSearch(key);
					StatisticsHelper.logEvent(GoodsSearchActivity2.this, PAGE_NAME, RELATE_CLICK);
					saveSearchRecord(key);
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					}
			}
		});
		
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showHotWords();
	}
	
	private void requestAssociate(String words){
		
		// Header value made of the app version name and deviceId, passed to the request along with
		// the headers map.
		String versionName = "Version:recipeapp" + CommonUtils.getVersionName(GoodsSearchActivity2.this) + ";udid:" + deviceId;
		
		HashMap<String, String> headers = new HashMap<String, String>();
		
		// Adds a Basic Authorization header only for a logged-in session: "email:password" encoded
		// as UTF-8 bytes, then Base64. On an encoding error the request goes out without it.
		if (UserSession.getInstance().userInfo != null) {
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
									.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Common parameters plus type=goods and the untrimmed text exactly as typed.
		List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
		params.add(new BasicNameValuePair("type", "goods"));
		params.add(new BasicNameValuePair("words", words));
		
		UILApplication.dataManager.request("http://api.recipes.example/v5/associate.php?format=json", AssociateResult.class,
				versionName, headers, params,
				new ContextResponseListener(GoodsSearchActivity2.this, "") {
					@Override
					public void onBaseResponse(Object response) {
						// A null result, a null list or an empty list shows the content area.
						// Suggestions replace it only when the box is still non-empty, and a new
						// adapter is built for every reply.
						associateResult = (AssociateResult) response;
						if (associateResult != null && associateResult.obj != null) {
							if(associateResult.obj.size() == 0) {
								tipLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
							}else {
								if(inputEmpty){
									tipLayout.setVisibility(View.GONE);
									contentLayout.setVisibility(View.VISIBLE);
								}else{
									tipLayout.setVisibility(View.VISIBLE);
									relateAdapter = new SearchRecordAdapter2(GoodsSearchActivity2.this, associateResult.obj, true);
									tipList.setAdapter(relateAdapter);
									contentLayout.setVisibility(View.GONE);
								}
							}
						}else {
							tipLayout.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					// Errors leave the current layout as it is.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
	}
	
	@Override
	protected void onStart() {
		// Reloads history each time the screen becomes visible, so searches made from here show up
		// after returning from the result screen.
		loadHistory();
		super.onStart();
	}
	
	/**
	 * 添加历史搜索词记录
	 */
	private void saveSearchRecord(String key) {
		// Moves a repeated keyword to the front instead of storing it twice. For example,
		// [a,b,c,d,e] plus "c" gives [c,a,b,d,e], and then adding "f" gives [f,c,a,b,d] once the
		// sixth entry is dropped.
		if (historyRecords.contains(key)) {
			historyRecords.remove(key);
		}
		historyRecords.add(0, key);
		if (historyRecords.size() > 5) {
			historyRecords.remove(historyRecords.size() - 1);
		}
		// Each entry is followed by ",,@,," ("f,,@,,c,,@,,"). String.split discards the trailing
		// empty piece, so loading gives back exactly the entries.
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < historyRecords.size(); i++) {
			records.append(historyRecords.get(i));
			records.append(",,@,,");
		}
		Editor editor = prefs.edit();
		editor.putString("goods_search_records", records.toString());
		// commit writes synchronously, so an onStart right after sees the new list.
		editor.commit();
	}
	
	/**
	 * 加载历史搜索词
	 */
	private void loadHistory() {
		
		String records=prefs.getString("goods_search_records", "");
		// An empty stored string means no history, and the list, its title and the clear control
		// are hidden. This is also the state the clear action produces.
		if(!"".equals(records)){
			historyList.setVisibility(View.VISIBLE);
			clearHistoryContainer.setVisibility(View.VISIBLE);
			historyTitle.setVisibility(View.VISIBLE);
			String[] strArr = records.split(",,@,,");
			historyRecords.clear();
			// Replaces the in-memory list with the stored order, so later saves build on what was
			// persisted.
			historyRecords.addAll(Arrays.asList(strArr));
			historyAdapter = new SearchRecordAdapter2(this, historyRecords);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Logs a per-position event before the generic history-click event.
					StatisticsHelper.logEvent(GoodsSearchActivity2.this, PAGE_NAME, "keyList_click_" + position);
					String keyword = historyAdapter.keywords.get(position);
					startSearch(keyword);
					StatisticsHelper.logEvent(GoodsSearchActivity2.this, PAGE_NAME, HISTORY_CLICK);
					saveSearchRecord(keyword);
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					}
				}
			});
		}else{
			historyList.setVisibility(View.GONE);
			clearHistoryContainer.setVisibility(View.GONE);
			historyTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示热词
	 */
	private void showHotWords() {
		// Hot words come from the ad config result. The section is hidden when that result is
		// absent or its word list is null or empty.
		if (AdConfigManager.getAdResult() != null) {
			hotLayout.setVisibility(View.VISIBLE);
			hotWords = AdConfigManager.getAdResult().obj.shop_hot_words;
			if (hotWords != null) {
				hotKeywordsList = new ArrayList<>(hotWords);
				if (hotKeywordsList.size() > 0) {
					for (int i = 0; i < hotKeywordsList.size(); i++) {
						String keyword = hotKeywordsList.get(i);
						// Inflated with a null parent. addView then assigns the container's
						// default LinearLayout params, which is what makes the margin casts below
						// valid.
						View heatKeyView = View.inflate(this, R.layout.item_hot_keywords, null);
						TextView text = (TextView) heatKeyView.findViewById(R.id.tv);
						text.setText(keyword);
						heatKeyView.setTag(keyword);
						heatKeyView.setOnClickListener(hotKeywordClickListener);
						hotContainer.addView(heatKeyView);
						// Only the first chip gets a 10 dp left margin, and every chip gets 4 dp
						// on the right, so the row starts inset from the edge.
						if(i == 0) {
							((LayoutParams) heatKeyView.getLayoutParams()).leftMargin = DensityUtils.dpToPx(this, 10.0F);
						}else {
							((LayoutParams) heatKeyView.getLayoutParams()).leftMargin = 0;
						}
						((LayoutParams) heatKeyView.getLayoutParams()).rightMargin = DensityUtils.dpToPx(this, 4.0F);
					}
				}else {
					hotLayout.setVisibility(View.GONE);
				}
			}else {
				hotLayout.setVisibility(View.GONE);
			}
		}else {
			hotLayout.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener hotKeywordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyword was stored as the view's tag when the chip was built. A blank tag does
			// nothing.
			String keyword = (String) v.getTag();
			if (!CommonUtils.isBlank(keyword)) {
				startSearch(keyword);
				StatisticsHelper.logEvent(GoodsSearchActivity2.this, PAGE_NAME, HOT_CLICK);
				StatisticsHelper.logTongjiEvent(GoodsSearchActivity2.this, "ms_shangcheng", "search_goods_GJZ");
				saveSearchRecord(keyword);
				if(inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Page-tracking calls paired with the recordPageView call in onPause.
		StatisticsHelper.recordEvent(PAGE_NAME);
		StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_NAME);
		super.onPause();
	}
	
	/**
	 * Result screens get the keyword under "keywords". Only a launch with isReport "true" forwards
	 * that flag and waits for request 107, and onActivityResult handles the reply.
	 */
	public void startSearch(String keyword){
		Intent intent = new Intent(GoodsSearchActivity2.this, GoodsSearchResultActivity.class);
		intent.putExtra("keywords", keyword);
		String isReport = getIntent().getStringExtra("isReport");
		if("true".equals(isReport)){
			intent.putExtra("isReport", isReport);
			startActivityForResult(intent, 107);
		}else{
			startActivity(intent);
		}
	}
	
	public class SearchClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_search:
				// Same fallback and trimming rules as the keyboard search action.
				String key = searchEdit.getEditableText().toString();
				if(TextUtils.isEmpty(key)){
					key = searchKey;
				}
				if (!TextUtils.isEmpty(key)) {
					key = key.trim();
					if (key.length() > 0) {
						startSearch(key);
						saveSearchRecord(key);
					}
				}
				// a report's search waits for the goods picked in its results (request 107) and hands them on
				if (!"true".equals(getIntent().getStringExtra("isReport"))) {
					finish();
				}
				break;
			case R.id.ll_search_clear:
				// Stores an empty string, so the loadHistory call below takes its hide branch.
				// That branch leaves historyRecords untouched, hence the explicit clear
				// afterwards, which stops the old entries from coming back on the next save.
				Editor editor = prefs.edit();
				editor.putString("goods_search_records", "");
				editor.commit();
				loadHistory();
				historyRecords.clear();
				StatisticsHelper.logEvent(GoodsSearchActivity2.this, PAGE_NAME, CLEAN_HISTORY);
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to request 107 is forwarded: the caller receives the result
		// screen's data, and this screen closes.
		if(resultCode == RESULT_OK && requestCode == 107){
			setResult(RESULT_OK, data);
			onBackPressed();
		}
	}
}
