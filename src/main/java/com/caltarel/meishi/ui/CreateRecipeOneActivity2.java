/*
 * Lets the user name and describe a new menu, pick dishes for it on CreateRecipeTwoActivity, and
 * store it in the local SQLite database. The header holding the title and description fields is
 * handed to a SearchResultAdapter4 that backs the XListView. The add button opens the picker with
 * request code 2 and the ids already listed; the picker fills the static selectedDishIds and
 * returns result 2, after which refreshSelectedDishes rebuilds the selection from recently_viewed
 * rows. The right title button validates the inputs and calls saveRecipe, which writes the recipe,
 * its dishes and their links, then finishes with result 1.
 */
package com.caltarel.meishi.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchResultAdapter4;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.CommonUtils;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;

/**
 * 创建菜单 菜单标题 和 菜单描述
 * 
 * @category 创建菜谱
 * @category CreateRecipeOneActivity2
 */
public class CreateRecipeOneActivity2 extends BaseActivity {

	private XListView listView;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private SearchResultAdapter4 adapter;
	private View headerView;
	private EditText titleEdit, descEdit;
	private Button addButton;
	/**
	 * Dishes from the latest picker round; refreshSelectedDishes clears and refills it, and
	 * saveRecipe writes only these dishes.
	 */
	private ArrayList<SearchResultDishInfo> selectedDishes = new ArrayList<SearchResultDishInfo>();
	/**
	 * Static so CreateRecipeTwoActivity can fill it before returning; it is read here only after
	 * that screen returns result 2 for request 2.
	 */
	public static ArrayList<Integer> selectedDishIds = new ArrayList<Integer>();
	private boolean isDetailPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_recipe_one);

		TextView txtTitle = (TextView) findViewById(R.id.tv_title_middle);
		txtTitle.setText("创建菜单");

		listView = (XListView) findViewById(R.id.lv_my_recipe);

		findViewById(R.id.ll_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The header is inflated without a parent and passed to the adapter in setupAdapter rather
		// than added to the layout here.
		headerView = View.inflate(this, R.layout.item_create_recipe_head, null);
		titleEdit = (EditText) headerView.findViewById(R.id.et_recipe_title);
		if (isDetailPage) {
			titleEdit.setEnabled(false);
		}
		descEdit = (EditText) headerView.findViewById(R.id.et_recipe_desc);

		addButton = (Button) findViewById(R.id.btn_add_recipe2);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoAddDish();
				StatisticsHelper.logEvent(CreateRecipeOneActivity2.this,
						"CreateRecipePage", "add_recipe_click");
			}
		});
		// Pull-to-refresh is off; the list only changes through refreshSelectedDishes.
		listView.updateLoadState(false, false);
		listView.setPullRefreshEnable(false);

		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();

		TextView rightTxt = (TextView) findViewById(R.id.tv_title_right);
		rightTxt.setText("完成");
		rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String recipeName = titleEdit.getText().toString();
				String recipeDesc = descEdit.getText().toString();
				// Checks run in order: a non-empty name, no non-deleted recipe with the same name,
				// then a description of at most 150 characters; an empty description is allowed
				// and saved as an empty string.
				if ((recipeName != null) && !"".equals(recipeName)) {
					Cursor nameCursor = database
							.rawQuery(
									"select recipe_name from recipe where recipe_name = ? and deleted = 0",
									new String[] { recipeName });
					// If the query returns a null cursor, nothing is saved and no message is
					// shown.
					if (nameCursor != null) {
						if (nameCursor.getCount() > 0) {
							Toast.makeText(CreateRecipeOneActivity2.this,
									"该名字已存在", Toast.LENGTH_SHORT).show();
							nameCursor.close();
						} else {
							nameCursor.close();
							if ((recipeDesc != null)
									&& !"".equals(recipeDesc)) {
								if (recipeDesc.length() > 150) {
									Toast.makeText(CreateRecipeOneActivity2.this,
											"描述内容太长了，请控制在150字以内!",
											Toast.LENGTH_SHORT).show();
								} else {
									saveRecipe(recipeName, recipeDesc);

								}
							} else {
								saveRecipe(recipeName, recipeDesc);
							}
							return;
						}
					}
				} else {
					Toast.makeText(CreateRecipeOneActivity2.this, "请先输入菜单名称!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		setupAdapter();

	}

	/**
	 * 
	 * 保存菜单及所选菜谱
	 * 
	 * @param recipeName
	 * @param desc
	 */
	private void saveRecipe(String recipeName, String desc) {
		// This timestamp is used for the recipe's create_time; each dish row takes its own later
		// time.
		long time = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("recipe_id", "0");
		values.put("recipe_name", recipeName);
		values.put("create_time", time);
		// dish_count starts at 0 and rises by one for each dish linked below, so it counts only
		// dishes whose collection insert succeeded.
		values.put("dish_count", 0);
		if ((desc != null) && !"".equals(desc)) {
			values.put("descr", desc);
		} else {
			values.put("descr", "");
		}
		values.put("is_mine", 1);

		// insert returns -1 on failure; then nothing else is written and the screen stays open
		// with a failure message.
		long id = database.insert("recipe", null, values);
		if (id != -1) {
			int count;

			if (selectedDishes != null && selectedDishes.size() > 0) {
				for (SearchResultDishInfo info : selectedDishes) {
					ContentValues valuesSave = new ContentValues();
					valuesSave.put("id", info.id);
					valuesSave.put("name", info.title);
					valuesSave.put("photo", info.titlepic);
					valuesSave.put("descr", info.smalltext);
					valuesSave.put("item_type", info.item_type);
					valuesSave.put("cook_step", info.step);
					valuesSave.put("cook_time", info.make_time);
					valuesSave.put("dish_kouwei", info.kouwei);
					valuesSave.put("cook_gongyi", info.gongyi);
					valuesSave.put("operation_time", System.currentTimeMillis());
					valuesSave.put("deleted", 0);
					valuesSave.put("rate", info.rate);

					// Deleting any collection row with the same id first turns the insert into a
					// replacement, so an already collected dish is rewritten rather than
					// duplicated.
					database.delete("collection", "id = ?",
							new String[] { info.id });
					long ret = database.insert("collection", null, valuesSave);
					if (ret != -1) {
						ContentValues values1 = new ContentValues();
						values1.put("recipe_id", "0");
						values1.put("recipe_name", recipeName);
						values1.put("id", info.id);
						values1.put("operation_time",
								System.currentTimeMillis());
						values1.put("deleted", 0);
						database.insert("dish_in_recipe", null, values1);

						count = 0;
						// The count is read back and incremented per dish rather than kept in a
						// local total; with two dishes it goes 0, then 1, then 2. Rows are matched
						// by name among non-deleted recipes, which the name check before saving
						// keeps to one.
						Cursor cursor = database
								.rawQuery(
										"select dish_count from recipe where recipe_name = ? and deleted = 0",
										new String[] { recipeName });
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								count = cursor.getInt(cursor
										.getColumnIndex("dish_count")) + 1;
							}
							cursor.close();
						}
						ContentValues valuesRecipe = new ContentValues();
						valuesRecipe.put("dish_count", count);
						database.update("recipe", valuesRecipe,
								"recipe_name = ? and deleted = 0",
								new String[] { recipeName });
					}
				}
			}
			// Result 1 tells the caller that a menu was created.
			setResult(1);
			finish();
		} else {
			Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("CreateRecipePage");
		StatisticsHelper.logEvent(this, "CreateRecipePage", "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("CreateRecipePage");
		super.onPause();
	}

	private void setupAdapter() {
		adapter = new SearchResultAdapter4(this, imageLoader, headerView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a picker return with result 2 refreshes; backing out of the picker gives the
		// cancelled result and leaves the list unchanged.
		if (requestCode == 2) {
			if (resultCode == 2) {
				refreshSelectedDishes();
			}
		}
	}

	public void gotoAddDish() {
		Intent intent = new Intent(this, CreateRecipeTwoActivity.class);
		// Ids of dishes already listed are sent to the picker; slots for null ids are not filled
		// and stay null at the end of the array.
		if (adapter != null && adapter.dishes.size() > 0) {
			String[] ids = new String[adapter.dishes.size()];
			int i = 0;
			for (DishInfo info : adapter.dishes) {
				if (info.id != null) {
					ids[i] = info.id;
					i++;
				}
			}
			intent.putExtra("ids", ids);
		}
		startActivityForResult(intent, 2);
	}

	/**
	 * Each id in selectedDishIds is looked up in recently_viewed and ids with no row are skipped.
	 * Type 0 keeps a description decoded with the numeric id, type 1 keeps the cooking details,
	 * and type 2 rows are read but not kept.
	 */
	private void refreshSelectedDishes() {

		selectedDishes.clear();

		for (Integer dishId : selectedDishIds) {
			Cursor cursor = database.rawQuery(
					"select * from recently_viewed where id = ?",
					new String[] { String.valueOf(dishId) });
			if (cursor != null && cursor.moveToNext()) {
				SearchResultDishInfo info = new SearchResultDishInfo();
				info.item_type = cursor.getInt(cursor
						.getColumnIndex("item_type"));
				info.id = String.valueOf(dishId);
				info.title = cursor.getString(cursor.getColumnIndex("name"));
				info.titlepic = cursor
						.getString(cursor.getColumnIndex("photo"));

				int id = 0;
				try {
					id = Integer.parseInt(info.id);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				switch (info.item_type) {
				case 0:
					info.smalltext = CommonUtils.decodeUrlParam(id,
							cursor.getString(cursor.getColumnIndex("descr")));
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
					info.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
					info.is_video = cursor.getInt(cursor
							.getColumnIndex("is_video"));
					break;
				case 2:

					break;
				}

				if (info.item_type < 2) {
					selectedDishes.add(info);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		if (selectedDishes.size() > 0) {
			for (int i=0;i<selectedDishes.size();i++) {
				SearchResultDishInfo info = selectedDishes.get(i);
				// Removing each picked id before adding keeps a dish picked again from being
				// listed twice; dishes listed earlier but not picked this time stay in the
				// adapter.
				adapter.removeDishById(info.id);
			}
			adapter.addSearchResults(selectedDishes);
			// The add button is shown only while the latest selection holds at least one dish.
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

	}
}
