/*
 * Runs the shopping-list screen: a two-page ViewPager of saved ingredients, plus a search panel
 * for adding new rows to the local shopping_list table. Tapping the add button fetches hot words
 * and slides the title bar out. Typing then queries related ingredients, throttled by
 * lastSearchTime. Confirming with the button or Enter makes addMaterial insert a row, rebuild both
 * pager pages and slide the title bar back. selectedWord links a tapped suggestion to the row that
 * is later inserted, and hotWordsResult is cached so that clearing the input restores the hot list
 * without a new request.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.SearchRecordAdapter;
import com.caltarel.meishi.adapter.ShoppingListPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.MaterialHotWordInfo;
import com.caltarel.meishi.netresponse.MaterialHotWordsResult;
import com.caltarel.meishi.view.ScrollViewOnSizeChange;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ShoppingListActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener {

	private View clearAllView;
	private TextView titleView;
	InputMethodManager inputMethodManager;
	
	DatabaseHelper dbHelper ; 
	/**
	 * Opened once in onCreate and shared by addMaterial's insert and the clear-all delete.
	 */
	SQLiteDatabase database ;
	
	ListView shoppingListView;
	
	View emptyView;

	View rootLayout;
	View titleBar;
	View addMaterialButton;
	View cancelAddView;
	
	View searchContent;
	EditText searchInput;
	ListView guessingWordList;
	ListView secondListView;
	
	// time of the last suggestion request, used to throttle requests
	long lastSearchTime;
	
	TextView listTitle;
	SearchRecordAdapter wordAdapter;
	TextView addCountButton;
	TextView addOverButton;
	
	ViewPager viewPager;
	ShoppingListPagerAdapter pagerAdapter;
	
	TextView relatedTab;
	TextView gouwuTab;
	
	int tabIndex;
	
	ScrollViewOnSizeChange scrollView;
	
	/**
	 * Set when a suggestion is tapped and cleared when the panel closes; addMaterial uses its ids
	 * only if the typed name still equals its t.
	 */
	MaterialHotWordInfo selectedWord;
	
	/**
	 * Cached from loadHotWords so afterTextChanged can show hot words again when the input is
	 * emptied.
	 */
	MaterialHotWordsResult hotWordsResult;
	
	/**
	 * scrollView is given this handler in onCreate; only what == -1 is acted on, and it closes the
	 * search panel the same way addMaterial does, also hiding the keyboard and forgetting
	 * selectedWord.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
					titleBar.setVisibility(View.VISIBLE);
					// The title bar is made visible first, which pushes the content down by its
					// height, so starting the slide at -height keeps the content where it was and
					// then moves it down into place.
					TranslateAnimation animation = new TranslateAnimation(0, 0, -titleBar.getHeight(), 0);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							searchContent.setVisibility(View.GONE);
							pagerAdapter.pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.lv_shoppinglist).setVisibility(View.VISIBLE);
							rootLayout.clearAnimation();
							searchInput.setText("");
							listTitle.setText("热门食材");
							// A null-backed adapter empties the suggestion list, so the next
							// opening starts blank until loadHotWords answers.
							wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, null);
							guessingWordList.setAdapter(wordAdapter);
							
							if (inputMethodManager.isActive()) {
								inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
							}
							selectedWord = null;
						}
					});
					rootLayout.startAnimation(animation);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	MaterialHotWordsResult searchResult;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears skipNextShow only when the ad status text is "gouwuqingdan"; refreshTopItems
		// repeats this check on every resume.
		if("gouwuqingdan".equals(TopGroundAdManager.getInstance().getStatusText())){
			TopGroundAdManager.skipNextShow = false;
		}
		setContentView(R.layout.activity_shoppinglist);
		// Cleared here so that onResume rebuilds the pages on every resume after the first while
		// the flag stays false.
		pageReady = false;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dbHelper = DatabaseHelper.getInstance(this); 
	    database = dbHelper.getReadableDatabase(); 
	    
	    viewPager = (ViewPager) findViewById(R.id.viewpager);
	    pagerAdapter = new ShoppingListPagerAdapter(this, umSocialService);
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Repeats the tab styling done in onClick so that a swipe and a tab tap end with
				// the same look; page 0 is the related tab and page 1 is the shopping-list tab.
				switch (position) {
				case 0:
					relatedTab.setTextColor(0xffffffff);
					relatedTab.setBackgroundResource(R.drawable.topbar1);
					// Integer arithmetic, multiplied before dividing: with density 240, 10*240/160
					// = 15 and 5*240/160 = 7, because 7.5 is truncated.
					relatedTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
					
					gouwuTab.setTextColor(getResources().getColor(R.color.light_red));
					gouwuTab.setBackgroundResource(R.drawable.topbar2);
					gouwuTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
					break;
					
				case 1:
					relatedTab.setTextColor(getResources().getColor(R.color.light_red));
					relatedTab.setBackgroundResource(R.drawable.topbar11);
					relatedTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
					
					gouwuTab.setTextColor(0xffffffff);
					gouwuTab.setBackgroundResource(R.drawable.topbar22);
					gouwuTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	    rootLayout = findViewById(R.id.ll_parent);
		scrollView = (ScrollViewOnSizeChange)findViewById(R.id.scrollview);
		scrollView.setHandler(handler);
		
		gouwuTab = (TextView) rootLayout.findViewById(R.id.tv_tab_gouwuqingdan);
		relatedTab = (TextView) rootLayout.findViewById(R.id.tv_tab_xiangguancaipu);
		gouwuTab.setOnClickListener(this);
		relatedTab.setOnClickListener(this);
		
		titleBar = rootLayout.findViewById(R.id.rl_title_activity_shoppinglist);
		cancelAddView = findViewById(R.id.tv_cancel_add_material);
		
	    searchContent = findViewById(R.id.ll_search_content);
	    addMaterialButton = findViewById(R.id.ll_tv_add_material);
	    
	    addMaterialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The hot-word request is sent before the panel animates, so its answer can fill
				// the list while the slide is running.
				loadHotWords();
				StatisticsHelper.logEvent(ShoppingListActivity.this, "msj4_shoppingList", "beginEditing");
				pagerAdapter.pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.lv_shoppinglist).setVisibility(View.GONE);
				searchContent.setVisibility(View.VISIBLE);
				// Slides the whole root up by the title bar's height; fillAfter holds it there
				// until the end listener hides the bar.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						titleBar.setVisibility(View.GONE);
						// Once the title bar is GONE, the layout itself moves up by the same
						// height, so the translation must be cleared or the content would move
						// twice.
						rootLayout.clearAnimation();
						StatisticsHelper.endSession(ShoppingListActivity.this, "msj4_shoppingList");
						searchInput.requestFocus();
						inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
					}
				});
				rootLayout.startAnimation(animation);
			}
		});
	    
	    // This only hides the keyboard; the panel itself is closed through the handler's -1
	    // message.
	    cancelAddView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ShoppingListActivity.this, "msj4_shoppingList", "endEditing");
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
			}
		});
	    
	    searchInput = (EditText) findViewById(R.id.edittext_add_material);
	    searchInput.setOnKeyListener(this);
	    // Relies on listTitle and addCountButton, which are assigned later in onCreate, so the
	    // text must not change before onCreate finishes.
	    searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					listTitle.setText(s.toString() + " 相关的食材");
					// The suggestions are emptied at once, and searchMaterials fills them again
					// only if its answer has at least one word.
					wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, null);
					guessingWordList.setAdapter(wordAdapter);
					
					// The add-count button is enabled only while no ':' has been typed, so " : "
					// is appended at most once through it.
					if (!s.toString().contains(":")) {
						addCountButton.setClickable(true);
						addCountButton.setTextColor(getResources().getColor(R.color.light_red));
					} else {
						addCountButton.setClickable(false);
						addCountButton.setTextColor(getResources().getColor(R.color.color_6d));
					}
					
					long now = System.currentTimeMillis();
					// lastSearchTime moves only when a request is sent: keys at 1000 ms and 1050
					// ms send one request, since 50 is not more than 100, and the 1050 text is not
					// searched unless another change comes after 1100.
					if (isNetWork(ShoppingListActivity.this) && (now - lastSearchTime) >100) {
						lastSearchTime = now;
						searchMaterials(s.toString());
					}
				} else {
					// An empty input shows the cached hot words; if none were cached, the list
					// keeps whatever adapter it already has.
					if (hotWordsResult != null && hotWordsResult.hot_words != null) {
						listTitle.setText("热门食材");
						wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, hotWordsResult.hot_words);
						guessingWordList.setAdapter(wordAdapter);
					}
					
					addCountButton.setClickable(false);
					addCountButton.setTextColor(getResources().getColor(R.color.color_6d));
				}
			}
		});
	    
	    guessingWordList = (ListView) findViewById(R.id.lv_search_guessing_word);
		guessingWordList.setPadding(DensityUtils.dipToPx(this, 10), 0, DensityUtils.dipToPx(this, 10), 0);
		guessingWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The title is either the hot-words text or "<word> 相关的食材", so this selects the
				// hotClick event only for the hot list.
				if ("热门食材".contains(listTitle.getText().toString())) {
					StatisticsHelper.logEvent(ShoppingListActivity.this, "msj4_shoppingList", "hotClick");
				} else {
					StatisticsHelper.logEvent(ShoppingListActivity.this, "msj4_shoppingList", "relateClick");
				}
				selectedWord = wordAdapter.items.get(position);
				String word = selectedWord.t;
				// Tapping "egg" gives "egg : ", with the cursor at the end, ready for a count; the
				// ':' also disables the add-count button through afterTextChanged.
				word = word + " : ";
				searchInput.setText(word);
				searchInput.setSelection(word.length());
			}
		});
		
		listTitle = (TextView) findViewById(R.id.tv_listview_title);
		addCountButton = (TextView) findViewById(R.id.tv_bt_add_count);
		addCountButton.setClickable(false);
		addCountButton.setTextColor(getResources().getColor(R.color.color_6d));
		addCountButton.setOnClickListener(this);
		addOverButton = (TextView) findViewById(R.id.tv_bt_add_over);
		addOverButton.setOnClickListener(this);
		
		clearAllView = rootLayout.findViewById(R.id.tv_clear_all);
		titleView = (TextView) rootLayout.findViewById(R.id.tv_pre_title);
		
		titleView.setText(CommonUtils.getFourSpaces(getIntent()));
		
		rootLayout.findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setOnClickListener(this);
		clearAllView.setOnClickListener(this);
	}
	
	/**
	 * Queries related ingredients for the typed text and replaces the suggestions only when the
	 * answer holds a non-empty hot_words list; failures show a toast and leave the list empty.
	 */
	private void searchMaterials(String word) {
		// Built as "Version:recipeapp" plus the version name plus ";udid:" plus deviceId;
		// loadHotWords builds the same header.
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;

		String url = "http://api.cookbook.example/v2/sc_rel2.php";
		Map<String, String> url_args = new HashMap<String, String>();
		url_args.put("format", "json");
		url_args.put("q", word);

		Map<String, String> headers = new HashMap<String, String>();
		try {
			// The Authorization header is added only while UserSession has a userInfo; otherwise
			// the request goes without it.
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic "
						+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
								.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		UILApplication.dataManager.request(url, MaterialHotWordsResult.class, userAgent, headers, url_args,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(final Object response) {
						searchResult = (MaterialHotWordsResult) response;
						if (searchResult != null && searchResult.hot_words != null && searchResult.hot_words.size() != 0) {
							wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, searchResult.hot_words);
							guessingWordList.setAdapter(wordAdapter);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShoppingListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	
	}
	
	/**
	 * Same endpoint as searchMaterials, but with ih=1 and no query; the answer is stored in
	 * hotWordsResult and shown under the hot-words title.
	 */
	private void loadHotWords() {
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;

		String url = "http://api.cookbook.example/v2/sc_rel2.php?ih=1";
		Map<String, String> url_args = new HashMap<String, String>();
		url_args.put("format", "json");
		url_args.put("ih", "1");

		Map<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic "
						+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
								.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		UILApplication.dataManager.request(url, MaterialHotWordsResult.class, userAgent, headers, url_args,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(final Object response) {
						hotWordsResult = (MaterialHotWordsResult) response;
						if (hotWordsResult != null && hotWordsResult.hot_words != null) {
							listTitle.setText("热门食材");
							wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, hotWordsResult.hot_words);
							guessingWordList.setAdapter(wordAdapter);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShoppingListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	
	}
	
	/**
	 * Splits the input at ':' into name and count, stores one row under the "其他" dish and type
	 * with bought = 0, then rebuilds both pages and closes the panel.
	 */
	private void addMaterial() {
		String entry = searchInput.getEditableText().toString();
		if (entry != null) {
			entry = entry.trim();
			if (entry.length() > 0) {
				// "egg : 3" gives entries ["egg ", " 3"], stored as name "egg" and count "3"; a
				// third part, as in "a:b:c", is ignored, and with no ':' no count is put.
				String[] entries = entry.split(":");
					ContentValues cv = new ContentValues(); 
					cv.put("dish_id", 0); 
					cv.put("dish_name", "其他"); 
					cv.put("material_name", entries[0].trim()); 
					if (entries.length > 1) {
						cv.put("material_count", entries[1].trim());
					}
					cv.put("material_type_name", "其他"); 
					if (selectedWord != null) {
						// A name that was edited after the tap no longer matches selectedWord.t,
						// so the row falls back to material_id 0 and an empty is_c.
						if (entries[0].trim() != null && entries[0].trim().equals(selectedWord.t)) {
							cv.put("is_c", selectedWord.is_c);
							cv.put("material_id", selectedWord.i);
						} else {
							cv.put("material_id", 0);
							cv.put("is_c", "");
						}
					} else {
						cv.put("material_id", 0);
						cv.put("is_c", "");
					}
					cv.put("bought", 0); 
					database.insert("shopping_list", null, cv);
					
					// Both pages are rebuilt, so the new row appears on whichever tab is current.
					pagerAdapter.createPage(0);
					pagerAdapter.createPage(1);
					
					// Unlike the handler's close path, this path keeps selectedWord and does not
					// check isActive before hiding the keyboard.
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					titleBar.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, 0, -titleBar.getHeight(), 0);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							searchContent.setVisibility(View.GONE);
							pagerAdapter.pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.lv_shoppinglist).setVisibility(View.VISIBLE);
							rootLayout.clearAnimation();
							searchInput.setText("");
							listTitle.setText("热门食材");
							wordAdapter = new SearchRecordAdapter(ShoppingListActivity.this, null);
							guessingWordList.setAdapter(wordAdapter);
						}
					});
					rootLayout.startAnimation(animation);
					
			} else {
				Toast.makeText(this, "请输入要添加的食材和数量。", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入要添加的食材和数量。", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticsHelper.recordPageView("msj4_shoppingList");
	}
	
	/**
	 * Lets onResume skip the page rebuild on the first resume, right after onCreate has built the
	 * adapter.
	 */
	boolean firstResume = true;
	
	boolean pageReady = true;
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume after the first rebuilds both pages, picking up rows changed while the
		// screen was hidden.
		if (!firstResume && !pageReady && pagerAdapter != null) {
			pagerAdapter.createPage(0);
			pagerAdapter.createPage(1);
		}
		StatisticsHelper.recordEvent("msj4_shoppingList");
		StatisticsHelper.endSession(this, "msj4_shoppingList");
		firstResume = false;
		refreshTopItems();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pre_title:
			StatisticsHelper.logEvent(this, "msj4_shoppingList", "top_left_back");
			finish();
			break;
			
			
		case R.id.tv_bt_add_count:
			// The append fires afterTextChanged, which disables the button again and may send a
			// search for text that now contains " : ".
			searchInput.getEditableText().append(" : ");
			addCountButton.setClickable(false);
			addCountButton.setTextColor(getResources().getColor(R.color.color_6d));
			break;
			
		case R.id.tv_bt_add_over:
			StatisticsHelper.logEvent(this, "msj4_shoppingList", "addMaterialSuccess");
			addMaterial();
			break;
			
		case R.id.tv_tab_xiangguancaipu:
			StatisticsHelper.logEvent(this, "msj4_shoppingList", "switchClick_1");
			// Tab taps style the tabs at once instead of waiting for onPageSelected;
			// tv_tab_xiangguancaipu maps to page 0 and tv_tab_gouwuqingdan to page 1.
			viewPager.setCurrentItem(0, true);
			relatedTab.setTextColor(0xffffffff);
			relatedTab.setBackgroundResource(R.drawable.topbar1);
			relatedTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
			
			gouwuTab.setTextColor(getResources().getColor(R.color.light_red));
			gouwuTab.setBackgroundResource(R.drawable.topbar2);
			gouwuTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
			break;
			
		case R.id.tv_tab_gouwuqingdan:
			StatisticsHelper.logEvent(this, "msj4_shoppingList", "switchClick_0");
			viewPager.setCurrentItem(1, true);
			relatedTab.setTextColor(getResources().getColor(R.color.light_red));
			relatedTab.setBackgroundResource(R.drawable.topbar11);
			relatedTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
			
			gouwuTab.setTextColor(0xffffffff);
			gouwuTab.setBackgroundResource(R.drawable.topbar22);
			gouwuTab.setPadding(10 * density/160, 5 * density/160, 10 * density/160, 5 * density/160);
			break;
			
		case R.id.tv_clear_all:
			StatisticsHelper.logEvent(this, "msj4_shoppingList", "emptyClick");
			// A null or empty materialItems list gives a toast and no dialog.
			if (pagerAdapter.materialItems == null || pagerAdapter.materialItems != null && pagerAdapter.materialItems.size() == 0) {
				Toast.makeText(this, "没有内容需要删除!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("是否清除全部？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								
								// A null where clause deletes every row in shopping_list, and the
								// pages are then rebuilt so they show the empty table.
								database.delete("shopping_list", null, null);
								Toast.makeText(ShoppingListActivity.this, "清除完毕", Toast.LENGTH_LONG).show();
								if (pagerAdapter != null) {
									pagerAdapter.createPage(0);
									pagerAdapter.createPage(1);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {

							}
						}).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on each resume; it shows the top item only when the status text is "gouwuqingdan" and
	 * allowShow is true.
	 */
	public void refreshTopItems(){
		if("gouwuqingdan".equals(TopGroundAdManager.getInstance().getStatusText())){
			TopGroundAdManager.skipNextShow = false;
			if(TopGroundAdManager.getInstance().allowShow){
				TopGroundAdManager.getInstance().show(this, "msj4_topItems");
			}
		}
	}
	
	boolean enterPending;
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// onKey is called for both key down and key up; add only on every other call
			if (!enterPending) {
				addMaterial();
			}
			// Enter is consumed on both calls, so it never reaches the EditText as a newline.
			enterPending = !enterPending;
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the object returned by umSocialService.c().a(requestCode),
		// if that object is not null.
		e ssoHandler = umSocialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}
}
