/*
 * Shows a category's items as grids of tappable labels, built from a JSON string passed in the
 * launching intent. onCreate reads the extras, closes at once if content is null or empty, and
 * sets up the title bar. It then starts a thread that waits 200 ms, parses content on that thread
 * and posts the view building back to the UI thread. The st extra picks the layout: 1 parses
 * titled groups into subCategories, each shown with its own grid, and 0 parses a flat string list
 * into flatItems shown as a single grid. Any other value shows nothing. Tapping an item opens
 * FilterResultActivity for that item.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.NavigationAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.LanmuMaterialSubCategoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanmuMaterialListActivity extends BaseActivity{
	public static final String CATEGORY_DETAIL_EVENT_ID = "msj4_new_categoryDetail";
	
	/**
	 * Cleared in onDestroy; the worker thread checks it before posting UI work, so nothing is
	 * built after the screen has been destroyed.
	 */
	boolean isAlive;
	int layoutType;
	LinearLayout scrollContainer;
	ArrayList<LanmuMaterialSubCategoryInfo> subCategories;
	ArrayList<String> flatItems;
	String preTitle;
	String title;
	String content;
	View trueTitleView;
	TextView titleTextView;
	TextView backTextView;
	LinearLayout titleBackLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanmu_material_list);
		
		isAlive = true;
		preTitle = getIntent().getStringExtra("pre_title");
		title = getIntent().getStringExtra("title");
		layoutType = getIntent().getIntExtra("st", 0);
		content = getIntent().getStringExtra("content");
		// With no content there is nothing to parse, so the screen closes before any views are
		// looked up or the worker thread is started.
		if (content == null || "".equals(content)) {
			finish();
			return;
		}
		
		scrollContainer = (LinearLayout) findViewById(R.id.ll_scrollview);
		
		trueTitleView = findViewById(R.id.true_title);
		titleBackLayout = (LinearLayout) trueTitleView.findViewById(R.id.ll_title_back);
		backTextView = (TextView) trueTitleView.findViewById(R.id.tv_back);
		titleTextView = (TextView) trueTitleView.findViewById(R.id.tv_title);
		
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backTextView.setText(CommonUtils.getFourSpaces(getIntent()));
		titleTextView.setText(title);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Parsing runs here on the worker thread; only the view building is handed back
				// through runOnUiThread.
				if (layoutType == 1) {
					parseSubCategories();
					if (isAlive) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								populateSubCategories();
							}
						});
					}
				} else if (layoutType == 0) {
					parseFlatItems();
					if (isAlive) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								populateFlatGrid();
							}
						});
					}
				}
			}
		}){}.start();
	}

	private void populateSubCategories() {
		// Also reached when the content could not be parsed as an array, since subCategories then
		// stays null.
		if (subCategories == null || subCategories.size() <= 0) {
			return ;
		}
		for (int i = 0; i < subCategories.size(); i++) {
			addSubCategoryView(subCategories.get(i));
		}
	}
	
	private void populateFlatGrid() {
		if (flatItems == null || flatItems.size() <= 0) {
			return ;
		}
		// Inflating with scrollContainer as the root attaches the grid layout to it, which is why
		// the GridView is then looked up inside the container.
		View.inflate(this, R.layout.gridview_lanmu_material_list, scrollContainer);
		GridView gridView = (GridView) scrollContainer.findViewById(R.id.gridview);
		
		// Splits the display width into four cells after subtracting 16*2 scaled by density/160.
		// For displayWidth 1080 and density 480 the margin is 96, giving (1080-96)/4 = 246 pixels
		// per cell.
		int width = (int)((displayWidth - 16 * 2 * density / 160) / 4);
		
		gridView.setAdapter(new NavigationAdapter(this, flatItems, width));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// With a connection, logs the click and opens FilterResultActivity with the item
				// as both keywords and title, filter_type 5, rt "1", and this screen's title as
				// pre_title. Without one, only a toast is shown.
				if(isNetWork(LanmuMaterialListActivity.this)){
					String item = flatItems.get(arg2);
					StatisticsHelper.logEvent(LanmuMaterialListActivity.this, LanmuMaterialListActivity.CATEGORY_DETAIL_EVENT_ID, "itemClicked_" + item);
					Intent intent = new Intent(LanmuMaterialListActivity.this,FilterResultActivity.class);
			        intent.putExtra("keywords", item);
			        intent.putExtra("title", item);
			        intent.putExtra("pre_title", title);
			        intent.putExtra("filter_type", 5);
			        intent.putExtra("rt", "1");
					startActivity(intent);
				}else{
					Toast.makeText(LanmuMaterialListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void parseSubCategories() {
		try {
			// Expects an array of objects, each holding a string "t" and a string array "d". A
			// missing key throws JSONException, which ends the loop and keeps the groups already
			// added.
			JSONArray subsCatesArray = new JSONArray(content);
			JSONArray tmpArray = null;
			JSONObject tmpObj = null;
			LanmuMaterialSubCategoryInfo subCatesItem = null;
			subCategories = new ArrayList<LanmuMaterialSubCategoryInfo>();
			
			for (int i = 0; i < subsCatesArray.length(); i++) {
				tmpObj = subsCatesArray.getJSONObject(i);
				subCatesItem = new LanmuMaterialSubCategoryInfo();
				subCatesItem.t = tmpObj.getString("t");
				tmpArray = tmpObj.getJSONArray("d");
				
				ArrayList<String> d = new ArrayList<String>();
				for (int j = 0; j < tmpArray.length(); j++) {
					d.add(tmpArray.getString(j));
				}
				subCatesItem.d = d;
				
				subCategories.add(subCatesItem);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFlatItems() {
		try {
			JSONArray itemsArray = new JSONArray(content);
			
			// Created only after the outer array parses, so malformed content leaves flatItems
			// null, while a bad element keeps the items read before it.
			flatItems = new ArrayList<String>();
			
			for (int i = 0; i < itemsArray.length(); i++) {
				flatItems.add(itemsArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addSubCategoryView(final LanmuMaterialSubCategoryInfo subCategory) {
		
		// A group with no items adds no view at all, not even its title.
		if (subCategory == null || subCategory.d == null || subCategory.d.size() <= 0) {
			return ;
		}
		
		View subView = View.inflate(LanmuMaterialListActivity.this, R.layout.subview_lanmu_material_list, null);
		TextView nameTextView = (TextView) subView.findViewById(R.id.tv_sub_name);
		
		int width = (int)((displayWidth - 16 * 2 * density / 160) / 4);

		// The name cell is made square at the same width as one grid cell, using the width formula
		// from populateFlatGrid.
		if (nameTextView.getLayoutParams() != null) {
			nameTextView.getLayoutParams().width = width;
			nameTextView.getLayoutParams().height = width;
		}
		nameTextView.setText(subCategory.t);
		
		GridView gridView = (GridView) subView.findViewById(R.id.gridview);
		gridView.setAdapter(new NavigationAdapter(this, subCategory.d, width));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(isNetWork(LanmuMaterialListActivity.this)){
					// The click position indexes this group's own list, because each group's grid
					// has its own adapter built from subCategory.d.
					String item = subCategory.d.get(arg2);
					StatisticsHelper.logEvent(LanmuMaterialListActivity.this, LanmuMaterialListActivity.CATEGORY_DETAIL_EVENT_ID, "itemClicked_" + item);
					Intent intent = new Intent(LanmuMaterialListActivity.this,FilterResultActivity.class);
			        intent.putExtra("keywords", item);
			        intent.putExtra("title", item);
			        intent.putExtra("pre_title", title);
			        intent.putExtra("rt", "1");
			        intent.putExtra("filter_type", 5);
					startActivity(intent);
				}else{
					Toast.makeText(LanmuMaterialListActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		scrollContainer.addView(subView);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAlive = false;
	}
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(CATEGORY_DETAIL_EVENT_ID);
	    super.onPause();
	}
   @Override
	protected void onResume() {
		StatisticsHelper.recordEvent(CATEGORY_DETAIL_EVENT_ID); 
		StatisticsHelper.endSession(this, CATEGORY_DETAIL_EVENT_ID);
	    super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// finish is called and the key event still goes on to the superclass.
			case KeyEvent.KEYCODE_BACK:// 点击回退键
				finish();
				break;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
