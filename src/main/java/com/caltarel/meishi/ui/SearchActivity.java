/*
 * Runs the search screen, where a query can come from typed text, a suggestion, a saved history
 * entry, a hot word or speech. As the user types, suggestions are fetched from the network and
 * swap places with the history and hot-word section. The history list (historyRecords) is mirrored
 * as JSON in the "config" preferences under search_records. Speech runs through a recognizer and a
 * lazily built full-screen dialog whose views stay null until its first show. Each chosen keyword
 * is saved to history, then opens FilterResultActivity through openSearchResult, or
 * ShiliaoActivity for entries of type "1".
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.SearchKeywordAdapter;
import com.caltarel.meishi.mode.SearchKeywordInfo;
import com.caltarel.meishi.netresponse.SearchGuessingWordResult;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.api.ResultParser;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {

	/**********录音面板的控件***********/
	private TextView tipText4;
	/**
	 * These dialog views are looked up from the voice dialog window in showVoiceDialog, so they
	 * stay null until that dialog is first shown; the recognizer callbacks that use them only run
	 * after that point.
	 */
	private TextView tipText3;
	private TextView tipText2;
	private TextView tipText1;
	private TextView voiceTitle;
	private Button againButton;
	private ImageView waveImage4;
	private ImageView waveImage3;
	private ImageView waveImage2;
	private ImageView waveImage1;
	private LinearLayout tipLayout;
	
//----------------- 类变量声明-------------
	/**页面名称*/
	private static final String PAGE_NAME = "msj4_searchInput";
	/**语音搜索的点击*/
	private static final String VOICE_CLICK = "voiceClick";
	/**联想词的点击*/
	private static final String RELATE_CLICK = "relateClick";
	/**输入法搜索的点击*/
	private static final String SOFT_INPUT_CLICK = "softInputClick";
	/**历史搜索的点击*/
	private static final String HISTORY_CLICK = "historyClick";
	/**热门搜索的点击*/
	private static final String HOT_CLICK = "hotClick";
	/**清空历史*/
	private static final String CLEAN_HISTORY = "cleanHistory";
	/**取消的点击*/
	private static final String CANCEL = "cancle";
	
//------------------成员变量声明--------
	/**输入法的状态服务*/
	private InputMethodManager inputMethodManager;
	/**大部分保存数据在这里面*/
	private SharedPreferences prefs;
	/**控制键盘的显示*/
	private InputMethodManager softInputManager;
	/**热门搜索的词汇*/
	private List<SearchKeywordInfo> hotWords;
	/**联想搜索的词汇*/
	private SearchKeywordAdapter suggestAdapter;
	/**搜索记录的JSON转换实例*/
	Gson jsonHelper;
	/**语音识别器*/
	private SpeechRecognizer speechRecognizer;
	/**语音的对话框*/
	AlertDialog voiceDialog;
	/**联想搜索的布局*/
	private LinearLayout suggestLayout;
	/**语音搜索的布局*/
	private LinearLayout voiceLayout;
	/**搜索内容的布局*/
	private LinearLayout contentLayout;
	/**联想搜索的词汇*/
	private SearchGuessingWordResult suggestResult;
	/**搜索历史ListView*/
	private MyListView historyList;
	/**联想ListView*/
	private MyListView suggestList;
	/**搜索输入框*/
	private EditText searchInput;
	/**热门搜索*/
	private LinearLayout hotWordsLayout;
	/**热门搜索的布局*/
	private LinearLayout hotSearchLayout;
	/**热门搜索的点击*/
	View.OnClickListener hotWordClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag is the SearchKeywordInfo attached to each hot-word view in loadHotWords.
			// Type "0" runs a keyword search, and type "1" opens ShiliaoActivity with the entry id
			// passed as cid. Either way the entry moves to the top of history, the keyboard is
			// hidden and the click is logged before this page backs out.
			SearchKeywordInfo info = (SearchKeywordInfo)v.getTag();
			if(info != null){
				if ("0".equals(info.type)) {
					saveSearchRecord(info);
					openSearchResult(info.t);
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					}
					StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, HOT_CLICK);
				
				}else if ("1".equals(info.type)){
					// Request code 800 makes onActivityResult reload history or hot words when
					// that page returns.
					Intent intent = new Intent(SearchActivity.this, ShiliaoActivity.class);
					intent.putExtra("title", info.t);
					intent.putExtra("cid", info.id);
					intent.putExtra("pre_title", "搜索");
					startActivityForResult(intent,800);
					
					saveSearchRecord(info);
					
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					}
					StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, HOT_CLICK);
				}
				onBackPressed();
			}
		}
	};
	/**清空历史按钮*/
	private LinearLayout clearHistoryLayout;
	/**搜索按钮*/
	private TextView searchButton;
	/**第一次进来保存的关键词*/
	private String initialKeywords;
	/**语音识别结果的缓存*/
	StringBuilder resultBuffer = new StringBuilder();
	/**输入框的清空按钮*/
	private ImageView clearButton;
	/**搜索页面里边的滚动视图*/
	private ScrollView scrollView;
	/**录音面板取消按钮*/
	private Button cancelButton;
	/**关闭语音的开关*/
	private int voiceSwitch;
	/**消息弹出框*/
	Toast toast;
	/**历史联现词汇*/
	private SearchKeywordAdapter historyAdapter;
	/**滑入的动画*/
	private TranslateAnimation slideInAnimation;
	/**滑出的动画*/
	private TranslateAnimation slideOutAnimation;
	
	/**历史标题的*/
	private TextView historyTitle;
//-----------------------
	/**搜索历史*/
	private ArrayList<SearchKeywordInfo> historyRecords = new ArrayList<SearchKeywordInfo>();
	  /** 热词*/
	private ArrayList<SearchKeywordInfo> hotWordList = new ArrayList<SearchKeywordInfo>();
	private int pendingCount;
	/**下一个动画的编号*/
	private int tipIndex = 0;
	/**文本框里边内容是空*/
	private Boolean inputEmpty = true;
	/**
	 * Time in milliseconds of the last suggestion request; afterTextChanged compares against it to
	 * throttle requests.
	 */
	long lastSearchTime;
	private static final String SHARED_KEY_SEARCH_RECORD="search_records";
	/**
	 * onActivityResult reloads search history while this is 0 and hot words otherwise.
	 */
	private int historyChanged = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);
		// Both inputMethodManager and softInputManager hold the input method service; the item
		// click handlers use the first and the touch listeners use the second.
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		prefs = SearchActivity.this.getSharedPreferences("config", MODE_PRIVATE);
		// A stored value of 1, or no stored value, shows the voice search entry and 0 hides it.
		// initViews reads this, so it must be loaded before that call.
		voiceSwitch = prefs.getInt(AppConstants.showVoiceKey, 1);
		initialKeywords = getIntent().getStringExtra("keywords");
		jsonHelper = new Gson();
		// The recognizer is created and configured here but only starts listening in
		// showVoiceDialog or when the retry button is pressed.
		speechRecognizer = SpeechRecognizer.createRecognizer(SearchActivity.this, null);
		speechRecognizer.setParameter("domain", "iat");
		speechRecognizer.setParameter("language", "zh_cn");
		speechRecognizer.setParameter("accent", "mandarin ");
		initViews();
		// An empty long toast kept on the activity.
		toast=Toast.makeText(this, "", Toast.LENGTH_LONG);
	}
	


	private void initViews() {
		scrollView =(ScrollView)findViewById(R.id.sv_search);
		clearButton = (ImageView)findViewById(R.id.iv_clear);
		historyTitle = (TextView)findViewById(R.id.tv_lishi_title);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setClickable(false);
		searchInput = (EditText)findViewById(R.id.et_search_keywords);
		searchInput.setHint("搜索你感兴趣的");
		// The text watcher is attached further down, so a keyword prefilled from the intent does
		// not fire a suggestion request. It also does not reveal the clear button.
		if(initialKeywords!=null){
			searchInput.setText(initialKeywords);
			searchInput.setSelection(initialKeywords.length());
		}
		searchButton = (TextView)findViewById(R.id.tv_search);
		hotWordsLayout = (LinearLayout)findViewById(R.id.ll_search_hot);
		hotSearchLayout = (LinearLayout)findViewById(R.id.layout_hot_search);
		clearHistoryLayout = (LinearLayout)findViewById(R.id.ll_search_clear);
		suggestLayout = (LinearLayout)findViewById(R.id.ll_search_tishi);
		contentLayout =(LinearLayout)findViewById(R.id.ll_search_neirong);
		voiceLayout = (LinearLayout) findViewById(R.id.ll_search_yuyin);
		voiceLayout.setVisibility(View.VISIBLE);
		if(voiceSwitch==1){
			/**表示开关打开*/
			voiceLayout.setVisibility(View.VISIBLE);
		}else if(voiceSwitch==0){
			voiceLayout.setVisibility(View.GONE);
		}
		historyList = (MyListView)findViewById(R.id.lv_search_record);
		suggestList = (MyListView)findViewById(R.id.lv_search_tishi);
		softInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// On a drag, the keyboard is hidden only when the window's soft input mode is
		// SOFT_INPUT_STATE_UNSPECIFIED. The listener returns false so the scroll view still gets
		// the event and scrolls.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (MotionEvent.ACTION_MOVE == arg1.getAction()) {
					if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
						softInputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					}
				}
				
				
				return false;
			}
		});
		// Same drag rule as the scroll view, so scrolling the suggestion list also dismisses the
		// keyboard.
		suggestList.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (MotionEvent.ACTION_MOVE == arg1.getAction()) {
					if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {

						softInputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					}
				}
				
				return false;
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires afterTextChanged, which sets inputEmpty and swaps
				// the suggestion list back for the content layout.
				searchInput.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				clearButton.setClickable(false);
			}
		});
		voiceLayout.setOnClickListener(new SearchClickListener());
		clearHistoryLayout.setOnClickListener(new SearchClickListener());
		searchButton.setOnClickListener(new SearchClickListener());
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Emptiness is judged on trimmed text, but the clear button on raw length. For
				// example, "  " marks the input empty and hides suggestions, yet still shows the
				// clear button.
				if(arg0.toString().trim().length()>0){
					inputEmpty = false;
					long t =System.currentTimeMillis();
					// A request goes out only when a network is available and more than 100 ms
					// have passed since the last one. With a request at t=1000, an edit at t=1080
					// is skipped, while one at t=1101 sends a new request.
					if (isNetWork(SearchActivity.this)&&t-lastSearchTime>100) {
						lastSearchTime=t;
						requestGuessWords(arg0.toString());
					}
				}else{
					inputEmpty = true;
					suggestLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				}
				if (arg0.length() > 0) {
					if (clearButton.getVisibility() == View.INVISIBLE) {
						clearButton.setVisibility(View.VISIBLE);
						clearButton.setClickable(true);
					}
				}else {
					if (clearButton.getVisibility() == View.VISIBLE) {
						clearButton.setVisibility(View.INVISIBLE);
						clearButton.setClickable(false);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled and consumed. Any other action
				// returns false so the default handling still runs.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					String keywords = searchInput.getEditableText().toString();
					if (keywords != null) {
						keywords = keywords.trim();
						if (keywords.length() > 0) {
							//记录
							StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, SOFT_INPUT_CLICK);
							saveSearchRecord(new SearchKeywordInfo(keywords, "0", ""));
							openSearchResult(keywords);
						} else {
							Toast.makeText(SearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				
				return false;
			}
		});
		suggestList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes the adapter's keywords, so it matches the list most
				// recently set by requestGuessWords.
				SearchKeywordInfo info = suggestAdapter.keywords.get(arg2);
				if(info!=null){
					if ("0".equals(info.type)) {
						saveSearchRecord(info);
						openSearchResult(info.t);
						if(inputMethodManager.isActive()){
							inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						}
						StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, RELATE_CLICK);
					
					}else if ("1".equals(info.type)){
						Intent intent = new Intent(SearchActivity.this, ShiliaoActivity.class);
						intent.putExtra("title", info.t);
						intent.putExtra("cid", info.id);
						intent.putExtra("pre_title", "搜索");
					  startActivityForResult(intent,800);
						
						saveSearchRecord(info);
						
						if(inputMethodManager.isActive()){
							inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						}
						StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, RELATE_CLICK);
					}
					onBackPressed();
				}
			}

		});

		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Hot words are loaded before history; the two lists fill separate layouts and do not
		// depend on each other.
		loadHotWords();
		loadSearchRecords();
	}
	
	// 关联搜索
	private void requestGuessWords(String keyword) {
		// The user-agent string joins the app version name with deviceId, which this class uses
		// but does not declare.
		String ua = "Version:foodapp" + CommonUtils.getVersionName(this) + ";udid:"+ deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("q", keyword);
		UILApplication.dataManager.request("http://api.recipes.example/v5/s_rel2.php",
				SearchGuessingWordResult.class, ua, params,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						// Responses can arrive after the user has cleared the box, so inputEmpty
						// is checked again here. A late result then keeps the history and hot-word
						// content visible instead of the suggestions.
						suggestResult = (SearchGuessingWordResult) response;
						if(suggestResult!=null&&suggestResult.obj!=null){
							if(suggestResult.obj.size()==0){
								//没有搜索到内容
								suggestLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
							}else{
								if(!inputEmpty){
									suggestLayout.setVisibility(View.VISIBLE);
									// A new adapter is built for each response, so suggestList's
									// click handler always reads the latest result set.
									suggestAdapter = new SearchKeywordAdapter(SearchActivity.this, suggestResult.obj);
									suggestList.setAdapter(suggestAdapter);
									contentLayout.setVisibility(View.GONE);
								}else{
									suggestLayout.setVisibility(View.GONE);
									contentLayout.setVisibility(View.VISIBLE);
								}
							}
						}else{
							suggestLayout.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a failed request only a toast is shown, and the current layout
						// visibility stays as it was.
						Toast.makeText(SearchActivity.this, "吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Plain data holder with public fields. Being a non-static inner class, each instance is tied
	 * to a SearchActivity instance.
	 */
	public class ScoredWord{
		public String word;
		public double weight;
	}
	
	/**
	 * Groups scored words under a numeric id; words has package access, unlike groupId.
	 */
	public class WordGroup {
		public int groupId;
		List<ScoredWord> words;
	}
	
	/**
	 * Paging data holder: page number, page size, total count, a more-pages flag and the word
	 * groups of this page.
	 */
	public class SearchPage{
		public int page;
		public int pageSize;
		public int total;
		public boolean hasMore;
		public List<WordGroup> groups;
	}

	/** 保存搜索记录，最多保存7条 */
	private void saveSearchRecord(SearchKeywordInfo info) {
		// Entries are matched on their text t only, so re-saving moves the entry to the front
		// rather than adding a duplicate. From [a,b,c,d,e,f,g], saving d gives [d,a,b,c,e,f,g].
		// Saving a new h gives eight entries, and the last (g) is dropped to keep seven.
		if(info!=null){
			SearchKeywordInfo history = null;
			for(SearchKeywordInfo record: historyRecords){
				if(!CommonUtils.isBlank(record.t)&&record.t.equals(info.t)){
					history = record;
					break;
				}
			}
			if(history!=null){
				historyRecords.remove(history);
			}
			historyRecords.add(0, info);
			
			//最大为7
			if(historyRecords.size()>7){
				historyRecords.remove(historyRecords.size()-1);
			}
			//将List转成json保存
			String jsonStr = jsonHelper.toJson(historyRecords);
			Editor editor = prefs.edit();
			editor.putString(SHARED_KEY_SEARCH_RECORD, jsonStr);
			editor.commit();
		}
	}
	
	private void loadSearchRecords() {
		// An empty string stands for no history, both before anything is saved and after the clear
		// button writes "" over the key.
		String jsonStr = prefs.getString(SHARED_KEY_SEARCH_RECORD, "");
		if(!"".equals(jsonStr)){
			historyList.setVisibility(View.VISIBLE);
			clearHistoryLayout.setVisibility(View.VISIBLE);
			historyTitle.setVisibility(View.VISIBLE);
			ArrayList<SearchKeywordInfo> historys = new ArrayList<SearchKeywordInfo>();
			try{
				// On success the parsed list replaces historys. If parsing throws, historys is
				// still the empty list made above, so the fallback fills it.
				historys = jsonHelper.fromJson(jsonStr, new TypeToken<ArrayList<SearchKeywordInfo>>(){}.getType());
			}catch(JsonSyntaxException e){
				//json解析失败时，按",,@,,"分隔的关键词解析
				List<String> oldKeywordStrings = Arrays.asList(jsonStr.split(",,@,,"));
				for(String keywordStr: oldKeywordStrings){
					historys.add(new SearchKeywordInfo(keywordStr, "0", ""));
				}
			}
			// historyRecords is refilled in place instead of being reassigned, so saveSearchRecord
			// keeps working on this same list.
			historyRecords.clear();
			historyRecords.addAll(historys);
			historyAdapter = new SearchKeywordAdapter(SearchActivity.this, historyRecords);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// History entries follow the same type "0" and type "1" handling as hot words
					// and suggestions, but are logged as HISTORY_CLICK.
					SearchKeywordInfo info = historyAdapter.keywords.get(arg2);
					if(info!=null){
						if ("0".equals(info.type)) {
							saveSearchRecord(info);
							openSearchResult(info.t);
							if(inputMethodManager.isActive()){
								inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
							}
							StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, HISTORY_CLICK);
						
						}else if ("1".equals(info.type)){
							Intent intent = new Intent(SearchActivity.this, ShiliaoActivity.class);
							intent.putExtra("title", info.t);
							intent.putExtra("cid", info.id);
							intent.putExtra("pre_title", "搜索");
							startActivityForResult(intent,800);
							
							saveSearchRecord(info);
							
							if(inputMethodManager.isActive()){
								inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
							}
							StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, HISTORY_CLICK);
						}
						onBackPressed();
					}				}
			});
		}else{
			historyList.setVisibility(View.GONE);
			clearHistoryLayout.setVisibility(View.GONE);
			historyTitle.setVisibility(View.GONE);
		}
	}
	
	/** 加载热词 */
	private void loadHotWords() {
		// The hot-word list is read from the ad configuration result. A missing result, or a null
		// or empty list, hides the hot search section.
		if(AdConfigManager.getAdResult()!=null){
			hotWords = AdConfigManager.getAdResult().obj.hot_words2;
			if(hotWords!=null&&hotWords.size()>0){
				hotSearchLayout.setVisibility(View.VISIBLE);
				hotWordList = new ArrayList<SearchKeywordInfo>(hotWords);
				int count = 0;
				for(SearchKeywordInfo hotword: hotWordList){
					View itemView = View.inflate(this, R.layout.item_hot_keywords, null);
					((TextView)itemView.findViewById(R.id.tv)).setText(hotword.t);
					itemView.setTag(hotword);
					itemView.setOnClickListener(hotWordClickListener);
					// Margins are set after addView because the item is inflated with no parent.
					// Only addView gives it LinearLayout.LayoutParams to adjust. Every item gets a
					// 10 dp right margin, and only the first also gets a 10 dp left margin.
					hotWordsLayout.addView(itemView);
					((LinearLayout.LayoutParams)itemView.getLayoutParams()).rightMargin=DensityUtils.dpToPx(this, 10);
					if(count==0){
						((LinearLayout.LayoutParams)itemView.getLayoutParams()).leftMargin=DensityUtils.dpToPx(this,10);
					}
					count++;
				}
			}else{
				hotSearchLayout.setVisibility(View.GONE);
			}
		}else{//为null时也表示没有热词，那么也要进行隐藏
			hotSearchLayout.setVisibility(View.GONE);
		}
	}
	
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			//转换语音消息
			String keywords = ResultParser.extractSpeechText(results.getResultString()); 
			// Partial results are added to resultBuffer until the recognizer flags the last one.
			resultBuffer.append(keywords);
			//最后一次得到最终结果
			if(isLast){
				String result = resultBuffer.toString();
	
				// ASCII and full-width punctuation is stripped before the text is used as a
				// keyword.
				result = result.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
				
				// A fresh buffer means the next listening session does not carry over text from
				// this one.
				resultBuffer = new StringBuilder();
			
				// Non-blank text is saved and searched after closing the dialog and stopping the
				// tips and the recognizer. Blank text shows the "no speech" state so the user can
				// retry.
				if (!CommonUtils.isBlank(result)) {
					saveSearchRecord(new SearchKeywordInfo(result, "0", ""));
					voiceDialog.cancel();
					
					/**当语音识别完成的时候，然后将提示词停止显示*/
					resetVoiceTips();
					if(speechRecognizer != null){
						speechRecognizer.stopListening();
					}
					openSearchResult(result);
					
				} else {
					showNoSpeechTip();
				}
			}
		}
		
		
		@Override
		public void onError(SpeechError speechError) {
			// The error detail is fetched but not shown; the dialog always reports that no speech
			// was detected and offers the retry button.
			speechError.getPlainDescription(true);
			
			voiceTitle.setText("没有检测到语音");
			againButton.setVisibility(View.VISIBLE);
			waveImage1.setVisibility(View.INVISIBLE);
			waveImage2.setVisibility(View.INVISIBLE);
			waveImage3.setVisibility(View.INVISIBLE);
			waveImage4.setVisibility(View.INVISIBLE);
			/**当语音识别完成的时候，然后将提示词停止显示*/
			resetVoiceTips();
			//停止录音
			if(speechRecognizer != null){
				speechRecognizer.stopListening();
			}
		}
		
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
	
		}
		
		//语音波纹的图片区域
		@Override
		public void onVolumeChanged(int volumeLevel) {
			// The volume maps to how many wave bars show. Above 70 all four are opaque, 46–70
			// shows four and 31–45 shows three. 16–30 shows two and 1–15 shows one, while 0 or
			// below leaves the bars as they are.
			if(volumeLevel > 70){
				waveImage1.setVisibility(View.VISIBLE);
				waveImage2.setVisibility(View.VISIBLE);
				waveImage3.setVisibility(View.VISIBLE);
				waveImage4.setVisibility(View.VISIBLE);
				waveImage1.setAlpha(255);
				waveImage2.setAlpha(255);
				waveImage3.setAlpha(255);
				waveImage4.setAlpha(255);
			}else if(volumeLevel > 45){
				waveImage1.setVisibility(View.VISIBLE);
				waveImage2.setVisibility(View.VISIBLE);
				waveImage3.setVisibility(View.VISIBLE);
				waveImage1.setAlpha(255);
				waveImage2.setAlpha(255);
				waveImage3.setAlpha(255);
				waveImage4.setVisibility(View.VISIBLE);
				if (volumeLevel < 55) {
					waveImage4.setAlpha(255*(1-(55-volumeLevel)/10));
				}
			}else if (volumeLevel > 30) {
				waveImage1.setVisibility(View.VISIBLE);
				waveImage2.setVisibility(View.VISIBLE);
				waveImage1.setAlpha(255);
				waveImage2.setAlpha(255);
				waveImage3.setVisibility(View.VISIBLE);
				waveImage4.setVisibility(View.INVISIBLE);
				if (volumeLevel < 40) {
					waveImage3.setAlpha(255*(1-(40-volumeLevel)/10));
				}
			}else if (volumeLevel > 15) {
				waveImage1.setVisibility(View.VISIBLE);
				waveImage1.setAlpha(255);
				waveImage2.setVisibility(View.VISIBLE);
				if (volumeLevel < 25) {
					waveImage2.setAlpha(255*(1-(30-volumeLevel)/10));
				}
				waveImage3.setVisibility(View.INVISIBLE);
				waveImage4.setVisibility(View.INVISIBLE);
			}else if (volumeLevel > 0) {
				waveImage1.setVisibility(View.VISIBLE);
				if (volumeLevel < 10) {
					waveImage1.setAlpha(255*(1-(10-volumeLevel)/10));
				}
				waveImage2.setVisibility(View.INVISIBLE);
				waveImage3.setVisibility(View.INVISIBLE);
				waveImage4.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onEndOfSpeech() {
			// Once speech ends, the tips stop and the wave bars hide while the final result is
			// pending.
			voiceTitle.setText("识别中...");
			resetVoiceTips();
			waveImage1.setVisibility(View.INVISIBLE);
			waveImage2.setVisibility(View.INVISIBLE);
			waveImage3.setVisibility(View.INVISIBLE);
			waveImage4.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onBeginOfSpeech() {

		}
	};
	
	
	
	private void onTextEntered(String text) {
		
	}
	/** 提示没有检测到说话 */
	private void showNoSpeechTip() {
		// Called when the final recognition result is blank after punctuation is stripped; it
		// leaves the dialog open with the retry button visible.
		voiceTitle.setText("你好像没有说话");
		againButton.setVisibility(View.VISIBLE);
		/**当语音识别完成的时候，然后将提示词停止显示*/
		resetVoiceTips();
		waveImage1.setVisibility(View.INVISIBLE);
		waveImage2.setVisibility(View.INVISIBLE);
		waveImage3.setVisibility(View.INVISIBLE);
		waveImage4.setVisibility(View.INVISIBLE);
	}

	public void openSearchResult(String keywords) {
		
		// The close broadcast goes out first, before the new list opens, so a search list already
		// listening for this action can close. FilterResultActivity then gets the keyword as both
		// title and keywords, with filter_type 5.
		Intent refreshIntent = new Intent("com.caltarel.meishi.action.close.search_list");
		sendBroadcast(refreshIntent);

		Intent intent  = new Intent(SearchActivity.this, FilterResultActivity.class);
		intent.putExtra("title", keywords);
		intent.putExtra("keywords", keywords);
		intent.putExtra("pre_title", "搜索");
		intent.putExtra("filter_type", 5);
		startActivity(intent);
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The recognizer is cancelled before it is destroyed, so an active session ends first.
		if(speechRecognizer!=null){
			speechRecognizer.cancel();
			speechRecognizer.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Resume records the page and logs a page_show event; onPause records the page view.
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
	 * 搜索页面上按钮的点击
	 * */
	public class SearchClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Follows the keyboard search action: trim, then reject empty input with a toast.
			// Otherwise save, log and open the results, then finish.
			case R.id.tv_search:
				String keywords = searchInput.getEditableText().toString();
				if (keywords != null) {
					keywords = keywords.trim();
					if (keywords.length() > 0) {
						StatisticsHelper.logEvent(SearchActivity.this,PAGE_NAME,SOFT_INPUT_CLICK);
						saveSearchRecord(new SearchKeywordInfo(keywords, "0", ""));
						openSearchResult(keywords);
						finish();
					} else {
						Toast.makeText(SearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
				}
				StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, CANCEL);
				break;
				
			case R.id.ll_search_clear:
				Editor editor = prefs.edit();
				// Writing "" lets loadSearchRecords take its no-history branch and hide the
				// history list, title and clear button. The in-memory list is then emptied to
				// match.
				editor.putString(SHARED_KEY_SEARCH_RECORD, "");
				editor.commit();
				loadSearchRecords();
				historyRecords.clear();
				StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, CLEAN_HISTORY);
				break;
				
			case R.id.ll_search_yuyin:
				StatisticsHelper.logEvent(SearchActivity.this, PAGE_NAME, VOICE_CLICK);
				showVoiceDialog();
				break;
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, recognition is cancelled before the page finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(speechRecognizer!=null){
				speechRecognizer.cancel();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/** 语音搜索确认框里的监听菜单 */
	class VoiceDialogListener implements View.OnClickListener{
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// Cancelling the dialog also triggers its OnCancelListener, which stops listening
			// again.
			case R.id.btn_quxiao://取消
				if(speechRecognizer!=null){
					speechRecognizer.stopListening();
				}
				voiceDialog.cancel();
				break;

			case R.id.btn_again://再次语音识别
				if(speechRecognizer!=null){
					speechRecognizer.stopListening();
				}
				// Listening restarts with the same listener. Setting tipIndex to 2 makes the loop
				// show the home-style dish group (index 2 % 3) after the first slide-out, then the
				// other two groups in turn.
				speechRecognizer.startListening(recognizerListener);
				againButton.setVisibility(View.GONE);
				voiceTitle.setText("");
				tipIndex=2;
				startTipAnimation();
				break;
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns from the request code 800 launches are handled here.
		if(requestCode==800){
			if(historyChanged==0){
				loadSearchRecords();
			}else{
				loadHotWords();
			}
		}
	}
	/** 语音搜索弹出框上边的提示文字动画 */
	private void startTipAnimation() {
		// Tips slide up from one layout height below into place over 2000 ms, slowing as they
		// arrive. After a 1000 ms pause they slide up out of view over 2000 ms.
		slideInAnimation = new TranslateAnimation(0, 0, tipLayout.getHeight(), 0);
		slideInAnimation.setDuration(2000);
		//插值器，使得动画运动效果比较柔和
		slideInAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		slideInAnimation.setFillAfter(true);
		
		slideOutAnimation = new TranslateAnimation(0, 0, 0, -tipLayout.getHeight());
		slideOutAnimation.setDuration(2000);
		slideOutAnimation.setStartOffset(1000);
		slideOutAnimation.setFillAfter(false);
		slideOutAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Between groups, the layout stays hidden for 1000 ms. The runnable then picks the
				// next text group by tipIndex % 3 and starts the next slide-in.
				tipLayout.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tipLayout.setVisibility(View.VISIBLE);
						tipLayout.clearAnimation();
						// tipIndex at or above 100 is the stop signal set by resetVoiceTips. Once
						// set, the pending runnable hides the layout instead of showing a new
						// group.
						if (tipIndex < 100) {
							if (tipIndex % 3 == 2) {
								showFoodTips();
							} else if (tipIndex % 3 == 0) {
								showPregnancyTips();
							} else {
								showSeafoodTips();
							}
							tipIndex++;
							tipLayout.startAnimation(slideInAnimation);
						}else{
							tipLayout.setVisibility(View.INVISIBLE);
						}
					}
				}, 1000);
			}
		});
		
		slideInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Clearing first drops the fill-after state of the slide-in before the slide-out
				// starts from the resting position.
				tipLayout.clearAnimation();
				tipLayout.startAnimation(slideOutAnimation);
			}
		});
		// The first slide-in starts 500 ms after this call.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				tipLayout.startAnimation(slideInAnimation);
				
			}
		}, 500);
	}
	/** 停止语音提示动画 */
	private void resetVoiceTips(){
		// 100 is past any value the loop reaches on its own, so the delayed runnable in
		// startTipAnimation stops the cycle.
		tipIndex=100;
		tipLayout.clearAnimation();
		tipLayout.setVisibility(View.INVISIBLE);
	}
	/** 插入家常菜 */
	private void showFoodTips() {
		tipText1.setText("家常菜");
		tipText2.setText("红烧肉");
		tipText3.setText("可乐鸡翅");
		tipText4.setText("山药炒木耳");
	}
	
	/** 插入孕妇食谱 */
	private void showPregnancyTips() {
		tipText1.setText("孕妇吃什么");
		tipText2.setText("豆腐");
		tipText3.setText("凉菜");
		tipText4.setText("糖醋排骨");
	}
	
	/** 插入第三组提示词 */
	private void showSeafoodTips() {
		tipText1.setText("油焖大虾");
		tipText2.setText("炸带鱼");
		tipText3.setText("红烧茄子");
		tipText4.setText("水煮肉片");
	}
	private void showVoiceDialog(){
		// The dialog is built once and reused. Later calls only reset the title and hide the retry
		// button before showing it again.
		if (voiceDialog == null) {
		    voiceDialog = new AlertDialog.Builder(this).create();
		    /**录音面板显示时开始提示动画*/
			voiceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					startTipAnimation();
				}
			});
		    // show() comes before the window changes, because the layout, size and view lookups
		    // below work on the shown dialog's window.
		    voiceDialog.show();
			Window window = voiceDialog.getWindow();
			LayoutParams params = window.getAttributes();
			params.width=LayoutParams.MATCH_PARENT;
			params.height=LayoutParams.MATCH_PARENT;
			// The window is stretched to full width and height with bottom gravity, and the
			// R.style.mystyle window animation is applied.
			params.gravity=Gravity.BOTTOM;
			window.setAttributes(params);
			window.setContentView(R.layout.dialog_yuyin);
			window.setWindowAnimations(R.style.mystyle);
			voiceDialog.setCanceledOnTouchOutside(true);
			//当点击面板的返回键退出面板的监听
			voiceDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Touching outside or pressing back cancels the dialog, and this stops the
					// recognizer.
					if(speechRecognizer != null){
						speechRecognizer.stopListening();
					}
				}
			});

			VoiceDialogListener voiceDialogListener = new VoiceDialogListener();
			cancelButton = (Button)window.findViewById(R.id.btn_quxiao);
			cancelButton.setOnClickListener(voiceDialogListener);
			againButton = (Button)window.findViewById(R.id.btn_again);
			againButton.setOnClickListener(voiceDialogListener);
			
			voiceTitle = (TextView)window.findViewById(R.id.tv_shibie);
			tipText1 = (TextView)window.findViewById(R.id.tv_01);
			tipText2 = (TextView)window.findViewById(R.id.tv_02);
			tipText3 = (TextView)window.findViewById(R.id.tv_03);
			tipText4 = (TextView)window.findViewById(R.id.tv_04);

			
			tipLayout = (LinearLayout)window.findViewById(R.id.ll_tishi);
			tipLayout.setVisibility(View.INVISIBLE);
			
			waveImage1 = (ImageView)window.findViewById(R.id.iv_yy1);
			waveImage2 = (ImageView)window.findViewById(R.id.iv_yy2);
			waveImage3 = (ImageView)window.findViewById(R.id.iv_yy3);
			waveImage4 = (ImageView)window.findViewById(R.id.iv_yy4);
		}else{
			// On reuse, the views found on first build are reset. Any exception while doing so is
			// swallowed so the dialog still shows.
			try {
				voiceTitle.setText("");
				againButton.setVisibility(View.GONE);
			} catch (Exception e) {
				// 控件异常时忽略，继续显示面板
			}
			voiceDialog.show();
		}
		// Listening starts on both the first and later shows, after the dialog is visible.
		speechRecognizer.startListening(recognizerListener);
	}
}
