/*
 * Shows recently viewed dishes as a checkable list so the user can pick dishes for a menu,
 * returning the picks through a static list owned by the calling screen. The caller passes already
 * listed ids under "ids" and whether it is the menu detail screen under "is_detail_page". Rows are
 * read on a background thread, and the adapter is built on the UI thread only while isActive is
 * true, which onDestroy clears. The add button copies the selected ids into
 * MyRecipeDetailActivity.selectedIds or CreateRecipeOneActivity2.selectedDishIds and finishes with
 * result 2.
 */
package com.caltarel.meishi.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchResultAdapter3;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.CommonUtils;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;

/**
 * 
 * 创建菜谱2
 * 
 * 
 */
public class CreateRecipeTwoActivity extends BaseActivity {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	ArrayList<SearchResultDishInfo> dishList;
	private XListView listView;
	private String[] dishIds;
	private SearchResultAdapter3 adapter;
	private View emptyView;
	private boolean isDetailPage;
	/**
	 * Set in onCreate and cleared in onDestroy; the loader checks it so that no adapter is
	 * attached after the screen is gone.
	 */
	boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		setContentView(R.layout.activity_create_recipe_two);
		findViewById(R.id.ll_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView txtTitle = (TextView) findViewById(R.id.tv_title_middle);
		TextView rightButton = (TextView) findViewById(R.id.tv_title_right);
		txtTitle.setText("添加菜谱");
		rightButton.setVisibility(View.GONE);

		Button addToRecipeBtn = (Button) findViewById(R.id.btn_add_to_recipe);
		addToRecipeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(CreateRecipeTwoActivity.this,
						"AddDishPage", "add_to_menu_click");
				// The adapter exists only after the background load finishes; a tap before then
				// returns without setting a result.
				if (adapter == null) {
					return;
				}

				// The target list is cleared before filling, so it holds exactly this round's
				// picks; each id is a numeric string built from an integer column, so
				// Integer.valueOf can parse it.
				if (isDetailPage) {
					MyRecipeDetailActivity.selectedIds.clear();
					// Selections are copied only when the list has items; otherwise the target
					// list stays empty.
					if (adapter.items != null && adapter.items.size() > 0) {
						for (SearchResultDishInfo info : adapter.selectedItems) {
							MyRecipeDetailActivity.selectedIds.add(Integer
									.valueOf(info.id));
						}
					}
				} else {
					CreateRecipeOneActivity2.selectedDishIds.clear();
					if (adapter.items != null && adapter.items.size() > 0) {
						for (SearchResultDishInfo info : adapter.selectedItems) {
							CreateRecipeOneActivity2.selectedDishIds
									.add(Integer.valueOf(info.id));
						}
					}
				}
				// Result 2 is the code CreateRecipeOneActivity2 checks before reading
				// selectedDishIds.
				setResult(2);
				finish();
			}
		});

		initListView();
		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();
		// These ids go to the adapter along with the loaded list; the value is null when the
		// caller sent none.
		dishIds = getIntent().getStringArrayExtra("ids");
		isDetailPage = getIntent().getBooleanExtra("is_detail_page", false);
		loadRecentDishes();
	}

	private void initListView() {
		emptyView = findViewById(R.id.iv_no_content);
		listView = (XListView) findViewById(R.id.lv_list);
		listView.updateLoadState(false, false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_selecte);
				if (cb.isChecked()) {
					cb.setChecked(false);
					// List positions run one ahead of adapter indices, so position 1 maps to item
					// 0.
					adapter.deselectItem(position - 1);
				} else {
					cb.setChecked(true);
					adapter.selectItem(position - 1);
				}

			}
		});
	}

	/**
	 * 在后台线程加载最近浏览的菜谱
	 */
	private void loadRecentDishes() {
		new Thread() {
			public void run() {
				Cursor cursor = database
						.rawQuery(
								"select * from recently_viewed order by visited_time desc",
								null);

				// Rows come newest first by visited_time. Type 2 rows get an image and description
				// filled in but are then dropped, so only types 0 and 1 are listed.
				dishList = new ArrayList<SearchResultDishInfo>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						SearchResultDishInfo info = new SearchResultDishInfo();
						info.item_type = cursor.getInt(cursor
								.getColumnIndex("item_type"));
						info.id = String.valueOf(cursor.getInt(cursor
								.getColumnIndex("id")));
						info.title = cursor.getString(cursor
								.getColumnIndex("name"));
						info.titlepic = cursor.getString(cursor
								.getColumnIndex("photo"));

						int id = 0;
						try {
							id = Integer.parseInt(info.id);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						switch (info.item_type) {

						case 0:
							info.smalltext = CommonUtils.decodeUrlParam(id,
									cursor.getString(cursor
											.getColumnIndex("descr")));
							break;
						case 1:

							info.step = cursor.getString(cursor
									.getColumnIndex("cook_step"));
							info.make_time = cursor.getString(cursor
									.getColumnIndex("cook_time"));
							info.kouwei = cursor.getString(cursor
									.getColumnIndex("dish_kouwei"));
							info.gongyi = cursor.getString(cursor
									.getColumnIndex("cook_gongyi"));
							info.rate = cursor.getFloat(cursor
									.getColumnIndex("rate"));
							info.is_video = cursor.getInt(cursor
									.getColumnIndex("is_video"));
							break;
						case 2:
							info.title = info.title;
							info.image = info.titlepic;
							info.smalltext = CommonUtils
									.decodeUrlParam(
											id,
											cursor.getString(cursor
													.getColumnIndex("descr")));
							break;
						}

						if (info.item_type != 2) {
							dishList.add(info);
						}
					}
					cursor.close();

					// Checked on the worker thread and again on the UI thread, since the activity
					// may be destroyed between posting the task and running it.
					if (isActive) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (isActive) {
									adapter = new SearchResultAdapter3(
											CreateRecipeTwoActivity.this,
											dishList, imageLoader, dishIds);
									listView.setAdapter(adapter);
									// With no dishes, the empty-state image replaces the list.
									if (dishList.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.INVISIBLE);
									} else {
										emptyView.setVisibility(View.INVISIBLE);
										listView.setVisibility(View.VISIBLE);
									}
								}
							}

						});
					}

				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("AddDishPage");
		StatisticsHelper.logEvent(this, "AddDishPage", "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("AddDishPage");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isActive = false;
		super.onDestroy();
	}
}
