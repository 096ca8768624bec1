/*
 * Lists recipes from the local RecipeDao rather than the network and pages through them as the
 * user scrolls. The intent fixes one starting criterion; the filter dialog sets maketime, step,
 * kouwei and gongyi, and any change restarts paging through reload. load either queries by
 * classname with the dialog filters appended or passes every criterion to searchRecipes, then
 * appends the page and toggles the empty view. showCustomDialog offers the stored tailoring
 * flavours as another way to set kouwei.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishListAdapter;
import com.caltarel.meishi.database.RecipeDao;
import com.caltarel.meishi.mode.ContextInfo;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.FilterOption;
import com.caltarel.meishi.netresponse.PersonTailorResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.FilterDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * Recipes of the offline database for a category, keyword, kitchen tool or scene, ten a page, narrowed by the
 * filter dialog (time, steps, taste, technique). Extras as its callers send them: title, keywords, classname,
 * tools, scene, sancan_time, flag (1 time, 3 taste, 4 technique), cid.
 */
public class FilterResultActivity extends BaseActivity {

	public String pageSource = "msj4_filterResult";

	private RecipeDao dao;
	private DishListAdapter adapter;
	private ListView listView;
	private TextView emptyView;
	private SharedPreferences prefs;
	private AlertDialog customDialog;

	/**
	 * Criteria taken from the intent; words starts as an empty string rather than null when
	 * searchRecipes receives it.
	 */
	private String tools, scene, filterBy, paixu, words = "", classname;
	private String maketime, step, kouwei, gongyi;
	/**
	 * page counts from 1; hasMore stops scroll loading once a page comes back short.
	 */
	private int page = 1;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_result);
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_back)).setText(CommonUtils.getFourSpaces(intent));
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		String keywords = intent.getStringExtra("keywords");
		int flag = intent.getIntExtra("flag", 0);
		// Only the first matching branch applies, in this order: tools, scene, flag 1, 3, 4,
		// keywords, classname, sancan_time. E.g. an intent with both tools and keywords searches
		// by tools alone.
		if (intent.getStringExtra("tools") != null) {
			// Wrapped in % on both sides for the dao's matching, e.g. tools wok becomes %wok%.
			tools = "%" + intent.getStringExtra("tools") + "%";
		} else if (intent.getStringExtra("scene") != null) {
			scene = "%" + intent.getStringExtra("scene") + "%";
		} else if (flag == 1) {
			filterBy = "时间";
			paixu = keywords;
		} else if (flag == 3) {
			filterBy = "口味";
			words = keywords;
		} else if (flag == 4) {
			gongyi = keywords;
		} else if (keywords != null) {
			words = keywords;
		} else if (intent.getStringExtra("classname") != null) {
			classname = intent.getStringExtra("classname");
		} else if (intent.getStringExtra("sancan_time") != null) {
			words = intent.getStringExtra("sancan_time");
		}

		dao = new RecipeDao(this);
		listView = (ListView) findViewById(R.id.lv_filter_result);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		adapter = new DishListAdapter(this, null, true, false, null, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DishInfo dish = (DishInfo) adapter.getItem(position);
				Intent detail = new Intent(FilterResultActivity.this, CookDetailActivity.class);
				detail.putExtra("dish_id", dish.id);
				detail.putExtra("pre_title", getIntent().getStringExtra("title"));
				startActivity(detail);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Fires when the last row is visible; total > 0 keeps an empty list from asking
				// for page 2. load runs on this thread and updates hasMore, so a short page stops
				// further calls at once.
				if (hasMore && total > 0 && first + visible == total) {
					page++;
					load();
				}
			}
		});
		findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new FilterDialog(FilterResultActivity.this, new FilterDialog.FilterListener() {
					public void onFilterSelected(List<FilterOption> options) {
						// Dialog choices replace the previous ones; gongyi falls back to the
						// intent keyword for flag 4, so that starting criterion survives a filter
						// change.
						maketime = step = kouwei = null;
						gongyi = getIntent().getIntExtra("flag", 0) == 4 ? getIntent().getStringExtra("keywords") : null;
						for (FilterOption option : options) {
							if ("mt".equals(option.key)) {
								maketime = option.value;
							} else if ("step".equals(option.key)) {
								step = option.value;
							} else if ("kw".equals(option.key)) {
								kouwei = option.value;
							} else if ("gy".equals(option.key)) {
								gongyi = option.value;
							}
						}
						// New criteria invalidate the loaded pages, so paging restarts from 1.
						reload();
					}

					public void onFilterCancelled() {
					}
				}, 0, getIntent().getStringExtra("cid"), R.style.mydialog2).show();
			}
		});
		load();
	}

	private void reload() {
		page = 1;
		hasMore = true;
		// Cleared before loading, so page 1 of the new criteria is not appended to the old
		// results.
		adapter.replaceItems(null);
		load();
	}

	/** Appends the next page of the offline database's recipes; an empty page ends the list. */
	private void load() {
		List<DishInfo> recipes;
		// A classname query builds its own where clause with a bound ? value, then the dao appends
		// the dialog filters to both values and where.
		if (classname != null) {
			java.util.ArrayList<String> values = new java.util.ArrayList<String>();
			values.add(classname);
			StringBuilder where = new StringBuilder(" where classname = ?");
			dao.appendFilters(values, where, maketime, step, kouwei, gongyi);
			recipes = dao.queryRecipes((List<String>) values, where, "id", page);
		} else {
			recipes = dao.searchRecipes(tools, scene, filterBy, paixu, words, maketime, step, kouwei, gongyi, page, "id");
		}
		// Only a full page of 10 keeps paging on: 10 rows sets hasMore, 7 rows ends it. If the
		// last page holds exactly 10, one more query returns nothing and ends it.
		hasMore = recipes.size() == 10;
		adapter.addItems(recipes);
		// Based on the adapter's total rather than this page, so an empty later page keeps the
		// list showing.
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The personal tailoring choices stored under "PersonTailorJson" (loaded by FilterPanel.requestPersonTailor):
	 * picking a flavour narrows the list to it. Nothing is shown while none are stored.
	 */
	public void showCustomDialog(boolean cancelVisible) {
		String json = prefs.getString("PersonTailorJson", "");
		// Blank JSON, unparsable JSON and JSON without kouwei all return without showing a dialog.
		if (CommonUtils.isBlank(json)) {
			return;
		}
		PersonTailorResult tailor;
		try {
			tailor = new Gson().fromJson(json, PersonTailorResult.class);
		} catch (JsonSyntaxException e) {
			return;
		}
		if (tailor == null || tailor.obj == null || tailor.obj.kouwei == null) {
			return;
		}
		final List<ContextInfo> flavours = tailor.obj.kouwei;
		String[] titles = new String[flavours.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = flavours.get(i).title;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The chosen flavour's title replaces any kouwei from the filter dialog and
				// restarts paging from page 1.
				kouwei = flavours.get(which).title;
				reload();
			}
		});
		// Dialogs are cancelable by default, so even without this button back still closes it.
		if (cancelVisible) {
			builder.setNegativeButton("取消", null);
		}
		customDialog = builder.create();
		customDialog.show();
	}
}
