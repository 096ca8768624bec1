/*
 * Shows the locally stored recently viewed items from the recently_viewed table, newest first, in
 * pages of ten inside an XListView that loads more as the user scrolls. onCreate sets up the title
 * bar, the clear dialog and the list, then calls loadRecords for page 1; each load-more bumps page
 * and calls loadRecords again. loadRecords queries on a worker thread, fills dishList, and then on
 * the UI thread either builds the adapter (page 1) or appends to it. The shared loading flag stops
 * a second load-more while one is still running. Tapping a row opens the recipe or article detail
 * screen.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.adapter.SearchResultAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.CommonUtils;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;

public class RecentlyViewedActivity extends BaseActivity {

	private LinearLayout backButton;
	private TextView titleView;
	private TextView clearButton;
	XListView listView;
	View emptyView;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	ArrayList<SearchResultDishInfo> dishList;
	SearchResultAdapter adapter;
	/**
	 * Set true on the worker thread when a query starts and false on the UI thread once its rows
	 * are shown; loadNextPage checks it.
	 */
	boolean loading;
	/**
	 * One-based page number that sets the query offset: page 3 gives "limit 20,10".
	 */
	int page = 1;
	/**
	 * Compared in onResume with TopGroundAdManager's status text to decide whether this screen
	 * shows the ad.
	 */
	private static final String pageKey ="zuijinliulan";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recently_viewed);
		StatisticsHelper.endSession(this, "msj4_browseRecord");
		dbHelper = DatabaseHelper.getInstance(this);
		// This one handle serves both the paged query and the delete in the clear dialog.
		database = dbHelper.getReadableDatabase();

		backButton = (LinearLayout) findViewById(R.id.ll_title_back);
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		clearButton = (TextView) findViewById(R.id.tv_title_right);
		clearButton.setTextColor(Color.parseColor("#FF5151"));
		clearButton.setText("清空");
		titleView.setText("最近浏览");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is offered only while an adapter holds at least one row; otherwise a
				// short toast is shown instead.
				if (adapter != null && adapter.getCount() > 0) {
					new AlertDialog.Builder(RecentlyViewedActivity.this)
							.setTitle("提示")
							.setMessage("是否清除全部？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// A null where clause deletes every row of
											// recently_viewed.
											database.delete(
													"recently_viewed", null,
													null);
											Toast.makeText(
													RecentlyViewedActivity.this,
													"清除完毕",
													Toast.LENGTH_LONG).show();
											// The adapter is detached before its list is emptied
											// and the field nulled. A later press of the clear
											// button then takes the toast branch.
											listView.setAdapter(null);
											adapter.items.clear();
											adapter = null;
											listView.setVisibility(View.INVISIBLE);
											emptyView
													.setVisibility(View.VISIBLE);

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
							}).show();
				} else {
					Toast.makeText(RecentlyViewedActivity.this, "你没有要清除的内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		initListView();
		loadRecords();
	}

	private void initListView() {
		emptyView = findViewById(R.id.iv_no_content);
		listView = (XListView) findViewById(R.id.lv_resultlist);
		// Pull-to-refresh is off. The footer starts as if nothing more exists until page 1 reports
		// a full ten rows.
		listView.setPullRefreshEnable(false);
		listView.updateLoadState(false, false);
		listView.hideFooterDivider();
		listView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The code treats position 0 as a non-item row, so position 1 maps to items index
				// 0; the range check drops any tap outside the list.
				if (position - 1 >= 0
						&& position - 1 < adapter.items.size()) {
					// An is_recipe of 1 opens CookDetailActivity and 0 opens
					// ArticleDetailActivity; any other value opens nothing, but the click is still
					// logged.
					if (adapter.items.get(position - 1).is_recipe == 1) {
						Intent intent = new Intent(RecentlyViewedActivity.this,
								CookDetailActivity.class);
						intent.putExtra("dish_id",
								adapter.items.get(position - 1).id);
						intent.putExtra("pre_title", "最近浏览");
						startActivity(intent);
					} else if (adapter.items.get(position - 1).is_recipe == 0) {
						Intent intent = new Intent(RecentlyViewedActivity.this,
								ArticleDetailActivity.class);
						intent.putExtra("dish_id",
								adapter.items.get(position - 1).id);
						intent.putExtra("pre_title", "最近浏览");
						startActivity(intent);
					}

					StatisticsHelper.logEvent(RecentlyViewedActivity.this,
							"msj4_browseRecord", "browseItemClick");
				}
			}
		});
	}

	private void loadNextPage() {
		// Skips while a query is in flight, so one outstanding load-more cannot advance page
		// twice.
		if (!loading) {
			page++;
			loadRecords();
		}
	}

	private void loadRecords() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loading = true;
				try {
					// Waits 50 ms before querying; an interrupt is only printed and the query
					// still runs.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The offset is (page - 1) * 10 and the count is 10, so page 2 returns rows 11 to
				// 20 ordered by visited_time, newest first.
				Cursor cursor = database.rawQuery(
						"select * from "
								+ "recently_viewed"
                                +" order by visited_time desc limit "
								+ ((page - 1) * (10)) + "," + (10), null);

				// A fresh list is made on each call; the UI runnable posted below reads this
				// field, so it holds only the page just loaded.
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

						// The id is turned back into an int for decodeUrlParam. If parsing fails,
						// 0 is passed.
						int id = 0;
						try {
							id = Integer.parseInt(info.id);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// item_type decides which columns are read. Type 0 decodes descr and sets
						// is_recipe to 0. Type 1 reads the cooking fields and sets is_recipe to 1.
						// Type 2 copies titlepic into image and decodes descr. Any other type
						// keeps only the common fields.
						switch (info.item_type) {
						case 0:
							info.smalltext = CommonUtils.decodeUrlParam(
									id,
									cursor.getString(cursor
											.getColumnIndex("descr")));
							info.is_recipe = 0;
							break;

						case 1:
							info.is_recipe = 1;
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
							info.smalltext = CommonUtils.decodeUrlParam(
									id,
									cursor.getString(cursor
											.getColumnIndex("descr")));
						}

						dishList.add(info);
					}
					cursor.close();
				} else {
					// With a null cursor no UI update is posted for this page.
					return;
				}
				// Page 1 replaces the adapter and toggles the empty view; later pages only append.
				if (page == 1) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A full page of ten means more may exist. For example, 7 rows give
							// updateLoadState(false, false) and a visible list.
							if (dishList.size() >= 10) {
								listView.updateLoadState(true, false);
							} else {
								listView.updateLoadState(false, false);
							}
							adapter = new SearchResultAdapter(
									RecentlyViewedActivity.this, dishList, false);
							listView.setAdapter(adapter);
							loading = false;

							if (dishList.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.INVISIBLE);
							} else {
								emptyView.setVisibility(View.INVISIBLE);
								listView.setVisibility(View.VISIBLE);
							}
						}
					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A short later page, such as 4 rows, passes (false, true) and still
							// appends those rows.
							if (dishList.size() < 10) {
								listView.updateLoadState(false, true);
							} else {
								listView.updateLoadState(true, false);
							}
							adapter.appendItems(dishList);
							loading = false;
						}
					});
				}
			};
		}) {};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_browseRecord");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj4_browseRecord");
		super.onResume();
		
		// The ad is shown only when the manager's status text equals pageKey and its allowShow
		// flag is set.
		if(pageKey.equals(TopGroundAdManager.getInstance().getStatusText())&&TopGroundAdManager.getInstance().allowShow)
			TopGroundAdManager.getInstance().show(this, "msj4_browseRecord");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the key to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
