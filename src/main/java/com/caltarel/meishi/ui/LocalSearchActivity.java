/*
 * Search entry screen: the user types a keyword or picks a recent one, and the screen opens
 * LocalSearchResultActivity with it. Recent keywords are kept in the "config" SharedPreferences
 * under "local_search_records" as one string joined by ",,@,,". loadRecords splits that string
 * into searchRecords on every onStart, and saveRecord writes the list back after each search,
 * newest first and capped at five. The keyboard's search action and the search button run the same
 * validate, launch and save steps. Typing toggles a clear icon, dragging the scroll view or
 * suggestion list hides the keyboard, and clicks are reported through StatisticsHelper.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lib.json.JsonParser;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchRecordAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSearchActivity extends BaseActivity {

    private static final String PAGE_NAME = "LocalSearch";

    private static final String SOFT_INPUT_CLICK_EVENT = "softInputClick";

    private static final String HISTORY_CLICK_EVENT = "historyClick";

    private static final String CLEAN_HISTORY_EVENT = "cleanHistory";

    /**
     * Opened in onCreate; holds the history string that loadRecords reads, saveRecord rewrites and
     * the clear-history click empties.
     */
    private SharedPreferences preferences;

    /**
     * Optional "keywords" extra from the launching intent; null when absent, in which case the
     * input starts empty.
     */
    private String keywords;

    private ScrollView scrollView;

    // 清楚图标
    private ImageView clearButton;

    private EditText searchInput;

    private TextView searchButton;

    private LinearLayout hotSearchLayout;

    // 热门搜索列表的头部布局
    private LinearLayout hotSearchHeader;

    // 清除搜索记录布局
    private LinearLayout clearHistoryLayout;

    // 搜索提示显示的布局
    private LinearLayout tipLayout;

	// 搜索历史显示布局
    private LinearLayout contentLayout;

    private MyListView recordListView, tipListView;

    private InputMethodManager inputMethodManager;

    private SearchRecordAdapter2 searchAdapter;

    private SearchRecordAdapter2 recordAdapter;

    private View emptyView;

    private JsonParser dataHelper;

    private Toast toast;

    /**
     * In-memory history, newest first. loadRecords hands this same list to recordAdapter, and
     * saveRecord edits it before serialising, so its order is the order written to preferences.
     */
    private ArrayList<String> searchRecords = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        keywords = getIntent().getStringExtra("keywords");
        dataHelper = new JsonParser();
        // initViews reads keywords to prefill the input, so the extra must be fetched before this
        // call.
        initViews();
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    
    }
    
    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.sv_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Starts hidden. The prefilled keyword below is set before the TextWatcher is attached, so
        // the icon stays hidden until the next edit.
        clearButton.setVisibility(View.INVISIBLE);
        searchInput = (EditText) findViewById(R.id.et_search_keywords);
        if (keywords != null) {
            searchInput.setText(keywords);
            // Places the cursor after the prefilled text so typing appends to it.
            searchInput.setSelection(keywords.length());
        }

        searchButton = (TextView) findViewById(R.id.tv_search);

        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_search_hot);
        hotSearchHeader = (LinearLayout) findViewById(R.id.layout_hot_search);
        hotSearchHeader.setVisibility(View.GONE);
        clearHistoryLayout = (LinearLayout) findViewById(R.id.ll_search_clear);
        tipLayout = (LinearLayout) findViewById(R.id.ll_search_tishi);
        contentLayout = (LinearLayout) findViewById(R.id.ll_search_neirong);
        LinearLayout viewById = (LinearLayout) findViewById(R.id.ll_search_yuyin);
		viewById.setVisibility(View.GONE);

        recordListView = (MyListView) findViewById(R.id.lv_search_record);
        tipListView = (MyListView) findViewById(R.id.lv_search_tishi);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Dragging hides the keyboard, but
                    // only when the window's soft input mode is unspecified.
                    case MotionEvent.ACTION_MOVE:
                        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED) {
                            // 隐藏输入法
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // while the keyboard hides.
                return false;
            }

        });

        // Same drag-to-hide rule for the suggestion list; it also returns false so the list keeps
        // handling the touch.
        tipListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED) {
                            // 隐藏输入法
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // setText fires afterTextChanged synchronously, which already hides a visible
                // icon; the next two lines leave it hidden and unclickable either way.
                searchInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                clearButton.setClickable(false);
            }
        });

        findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Both views route through SearchClickListener, which tells them apart by view id; each
        // view gets its own instance.
        clearHistoryLayout.setOnClickListener(new SearchClickListener());
        searchButton.setOnClickListener(new SearchClickListener());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // State flips only on a transition between empty and non-empty; typing a second
                // character leaves the already visible icon alone.
                if (s.length() > 0) {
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

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean flag = false;
                // Only the keyboard's search key is handled; other actions return false so default
                // handling proceeds. The search key returns true even for blank text, after
                // showing the toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchInput.getEditableText().toString();
                    // The text is trimmed before the length check and before use, so "  soup "
                    // searches and saves "soup", while input of only spaces counts as empty.
                    if (text != null && (text = text.trim()).length() > 0) {

                        StatisticsHelper.logEvent(LocalSearchActivity.this, PAGE_NAME, SOFT_INPUT_CLICK_EVENT);
                        
                        Intent resultIntent = new Intent(LocalSearchActivity.this, LocalSearchResultActivity.class);
                      	resultIntent.putExtra("title", text);
                        resultIntent.putExtra("keywords", text);
                        resultIntent.putExtra("pre_title", "搜索");
                        resultIntent.putExtra("filter_type", 5);
                        startActivity(resultIntent);

                        // Saved after the result screen is started; this screen's history list is
                        // rebuilt by onStart when the user comes back.
                        saveRecord(text);
                    } else {
                        Toast.makeText(LocalSearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
                    }

                    flag = true;
                }

                return flag;
            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Reloading on every onStart picks up searches saved while the result screen was in front.
        loadRecords();
    }

    /**
     * <p>
     * 功能描述：显示搜索历史记录
     */
    private void loadRecords() {

        // A missing entry yields "" and takes the else branch, which hides the whole history
        // section.
        String recordString = preferences.getString("local_search_records", "");
        if(!"".equals(recordString)){

        	 contentLayout.setVisibility(View.VISIBLE);
        	 recordListView.setVisibility(View.VISIBLE);
        	 clearHistoryLayout.setVisibility(View.VISIBLE);
            // String.split drops trailing empty strings, so the delimiter saveRecord writes after
            // every entry adds no blank record: "a,,@,,b,,@,," gives [a, b].
            String[] records = recordString.split(",,@,,");
            searchRecords.clear();
            searchRecords.addAll(Arrays.asList(records));
            // A new adapter and item listener are built on each load, wrapping searchRecords.
            recordAdapter = new SearchRecordAdapter2(this, searchRecords);
            recordListView.setAdapter(recordAdapter);
            recordListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The keyword is taken from the adapter's keywords list at the clicked
                    // position.
                    String text = recordAdapter.keywords.get(position);
                    Intent resultIntent = new Intent(LocalSearchActivity.this, LocalSearchResultActivity.class);
                    // Unlike a typed search, only the keywords extra is sent, with no title,
                    // pre_title or filter_type.
                    resultIntent.putExtra("keywords", text);
                    startActivity(resultIntent);

                    StatisticsHelper.logEvent(LocalSearchActivity.this, PAGE_NAME, HISTORY_CLICK_EVENT);
                    // Moves the chosen keyword to the front of the stored history.
                    saveRecord(text);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                }
            });

        }else{
        	
            contentLayout.setVisibility(View.GONE); 
            recordListView.setVisibility(View.GONE);
            clearHistoryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * <p>
     * 功能描述：保存搜索记录，最多保留5条
     * 
     * @param text
     */
    private void saveRecord(String text) {

        // Removing an existing copy first keeps entries unique, so repeating a search moves it to
        // the front instead of duplicating it.
        if (searchRecords.contains(text)) {
            searchRecords.remove(text);
        }

        searchRecords.add(0, text);

        // One insert grows the list by at most one, so a single removal of the last, oldest entry
        // brings five back to five: with [a,b,c,d,e], saving f gives [f,a,b,c,d,e] then
        // [f,a,b,c,d]; saving c gives [c,a,b,d,e] with nothing dropped.
        if (searchRecords.size() > 5) {
            searchRecords.remove(searchRecords.size() - 1);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < searchRecords.size(); i++) {
            builder.append(searchRecords.get(i));
            // Every entry, the last included, is followed by the delimiter; loadRecords relies on
            // split discarding the trailing empty piece.
            builder.append(",,@,,");
        }

        Editor editor = preferences.edit();
        editor.putString("local_search_records", builder.toString());
        // commit writes synchronously, so the next onStart reads the updated string.
        editor.commit();
    }

    @Override
    protected void onPause() {
    
    	// Reports the page under PAGE_NAME each time the screen leaves the foreground.
    	StatisticsHelper.recordPageView(PAGE_NAME);
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	// Each return to the foreground records the page and logs a page_show event.
    	StatisticsHelper.recordEvent(PAGE_NAME);
    	StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
    	super.onResume();
    }
    
    /**
     * Handles the search button and the clear-history row by view id; any other view falls to the
     * default case and does nothing.
     */
    public class SearchClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_search:

                    // Same trim, validation, launch extras and save as the keyboard search action,
                    // so the two paths must be changed together.
                    String text = searchInput.getEditableText().toString();
                    if (text != null && (text = text.trim()).length() > 0) {

                        StatisticsHelper.logEvent(LocalSearchActivity.this, PAGE_NAME, SOFT_INPUT_CLICK_EVENT);

                        Intent resultIntent = new Intent(LocalSearchActivity.this, LocalSearchResultActivity.class);
                        resultIntent.putExtra("title", text);
                        resultIntent.putExtra("keywords", text);
                        resultIntent.putExtra("pre_title", "搜索");
                        resultIntent.putExtra("filter_type", 5);
                        startActivity(resultIntent);

                        saveRecord(text);
                    } else {
                        Toast.makeText(LocalSearchActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.ll_search_clear:

                    // 清除本地保存的记录
                    Editor editor = preferences.edit();
                    // Writing "" rather than removing the key makes loadRecords take its empty
                    // branch and hide the history views.
                    editor.putString("local_search_records", "");
                    editor.commit();

                    loadRecords();

                    // The empty branch of loadRecords leaves searchRecords untouched, so the
                    // in-memory list is cleared here; otherwise the next saveRecord would write
                    // the old entries back.
                    searchRecords.clear();
                    StatisticsHelper.logEvent(LocalSearchActivity.this, PAGE_NAME, CLEAN_HISTORY_EVENT);
                    break;

                default:
                    break;
            }
        }
    }

}
