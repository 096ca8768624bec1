/*
 * Lets the user pick recipes to import from three sections and returns the ticked ones to the
 * caller. Recently viewed and favourite recipes are read from local SQLite tables, and the user's
 * own published works are fetched from the server. A worker thread and a network callback fill the
 * myWorks, recentlyViewed and favorites lists, then post MSG_REFRESH_ALL to the main-thread
 * handler, which joins them into displayedRecipes and rebuilds the adapter. Each section is a
 * header entry of type 1 followed by rows of type 0, and rows already in the incoming selection
 * are pre-checked by matching title and section label. Tapping the right title button hands the
 * adapter's checked items back with result code 101.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.TopicRecipesAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.RecipeData;
import com.caltarel.meishi.mode.TopicRecipesInfo;
import com.caltarel.meishi.netresponse.PublishedRecipeResult;
import com.caltarel.meishi.netresponse.RecipeFavResult;
import com.caltarel.meishi.view.PinnedSectionListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_SELECT = 11;
	public static final int REQUEST_CODE_EDIT = 22;
	private TopicRecipesAdapter adapter;
	private PinnedSectionListView listView;
	private RelativeLayout emptyView;
	/**
	 * Read from the RecipeCount extra and passed unchanged to every adapter this screen creates.
	 */
	int recipeCount = 0;
	private View searchBar;
	private Dialog searchDialog;
	private EditText searchInput;
	private Gson gson;
	/**
	 * Recipes chosen before this screen opened. Every loaded row is compared against this list, so
	 * the RecipesInfos extra must be present.
	 */
	private ArrayList<TopicRecipesInfo> selectedRecipes;
	private static final int MSG_MY_WORKS = 1;
	private static final int MSG_RECENTLY_VIEWED = 2;
	private static final int MSG_FAVORITES = 3;
	private static final int MSG_REFRESH_ALL = 4;
	private int selectedCount;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Each section list holds its header first, then its rows. The lists are filled off the main
	 * thread or in the network callback and are read by the handler.
	 */
	List<TopicRecipesInfo> myWorks = new ArrayList<TopicRecipesInfo>();

	List<TopicRecipesInfo> recentlyViewed = new ArrayList<TopicRecipesInfo>();

	List<TopicRecipesInfo> favorites = new ArrayList<TopicRecipesInfo>();
	/**
	 * The list the adapter shows. The handler rebuilds it in place, and the same instance is given
	 * to each new adapter.
	 */
	List<TopicRecipesInfo> displayedRecipes = new ArrayList<TopicRecipesInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		recipeCount = getIntent().getIntExtra("RecipeCount", 0);
		selectedRecipes = (ArrayList<TopicRecipesInfo>) getIntent()
				.getSerializableExtra("RecipesInfos");

		dbHelper = DatabaseHelper.getInstance(this);
		// Opened once here and then queried by the loader thread that initViews starts.
		database = dbHelper.getReadableDatabase();
		gson = new Gson();

		initViews();

	}

	RecipeFavResult recipeFavResult;

	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		TextView backTxt = (TextView) findViewById(R.id.tv_title_middle);

		emptyView = (RelativeLayout) findViewById(R.id.ll_empty);
		emptyView.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.tv_title_right);
		title.setOnClickListener(this);

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		searchBar = findViewById(R.id.ll_search);

		backTxt.setText("引入菜谱");
		backTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText("完成");

		// Placeholder adapter that is never attached to the list. Its count is zero, so
		// refreshEmptyState shows the empty view until the first handler message replaces it.
		adapter = new TopicRecipesAdapter(TopicListActivity.this,
				new ArrayList<TopicRecipesInfo>(), recipeCount);

		listView.setHeaderDividersEnabled(false);
		listView.setShadowVisible(false);
		// Both loads are asynchronous and return at once, so the sections can arrive in either
		// order. The handler's fixed join order keeps the layout stable.
		loadLocalRecipes();
		loadMyRecipes();
		refreshEmptyState();

	}

	/**
	 * Shows the list when the current adapter has any entries, header entries included, and shows
	 * the empty view otherwise.
	 */
	public void refreshEmptyState() {
		if (adapter != null) {
			if (adapter.getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	// Rebuilds the list adapter on the main thread from the loaded sections
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// MSG_REFRESH_ALL clears the list first, so repeated refreshes never duplicate rows.
			// The other codes append without clearing.
			switch (msg.what) {
			case MSG_MY_WORKS:
				displayedRecipes.addAll(myWorks);
				break;
			case MSG_RECENTLY_VIEWED:
				displayedRecipes.addAll(recentlyViewed);
				break;
			case MSG_FAVORITES:
				displayedRecipes.addAll(favorites);
				break;
			// Example: a recently viewed header with 3 rows and a favourites header with 2 rows,
			// with no works yet, gives 4 + 3 = 7 entries. When a works header with 5 rows arrives,
			// the next refresh gives 7 + 6 = 13.
			case MSG_REFRESH_ALL:
				displayedRecipes.clear();
				displayedRecipes.addAll(recentlyViewed);
				displayedRecipes.addAll(favorites);
				displayedRecipes.addAll(myWorks);
				break;

			default:
				break;
			}

			// A fresh adapter over the same list replaces the previous one on every message, and
			// the empty view is recomputed from its count.
			adapter = new TopicRecipesAdapter(TopicListActivity.this,
					displayedRecipes, recipeCount);
			listView.setAdapter(adapter);
			refreshEmptyState();
		}

	};

	// Loads recently viewed and favourite recipes from the local database;
	// type 1 marks a section header, type 0 a recipe row
	private void loadLocalRecipes() {
		Thread thread = new Thread() {
			public void run() {
				// Runs on the worker thread and reads only item_type '1' entries, newest visit
				// first.
				Cursor cursor = database
						.rawQuery(
								"select * from recently_viewed where item_type='1' order by visited_time desc",
								null);
				// The header entry is added before any rows, so the section shows even when the
				// table is empty.
				TopicRecipesInfo recipesInfo = new TopicRecipesInfo();
				recipesInfo.type = 1;
				recipesInfo.type_name = "最近浏览";
				recentlyViewed.add(recipesInfo);
				while (cursor.moveToNext()) {
					TopicRecipesInfo info = new TopicRecipesInfo();

					info.type_name = "最近浏览";
					info.id = cursor.getString(cursor.getColumnIndex("id"));
					info.titlepic = cursor.getString(cursor
							.getColumnIndex("photo"));
					info.title = cursor.getString(cursor.getColumnIndex("name"));
					info.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
					info.is_video = cursor.getInt(cursor
							.getColumnIndex("is_video"));
					info.step = cursor.getString(cursor
							.getColumnIndex("cook_step"));
					info.make_time = cursor.getString(cursor
							.getColumnIndex("cook_time"));
					info.kouwei = cursor.getString(cursor
							.getColumnIndex("dish_kouwei"));
					info.gongyi = cursor.getString(cursor
							.getColumnIndex("cook_gongyi"));
					info.type = 0;
					recentlyViewed.add(info);

					// Pre-checks the row when an earlier selection has the same title and the same
					// section label. A recipe selected under favourites stays unchecked here
					// because the labels differ.
					for (TopicRecipesInfo i : selectedRecipes) {
						if (i.title.equals(info.title)
								&& i.type_name.equals(info.type_name)) {

							info.isCheck = true;
						}
					}

				}
				cursor.close();
				// Posted after the first section so recently viewed rows appear without waiting
				// for the favourites query. The second post below redraws with both sections.
				handler.sendEmptyMessage(MSG_REFRESH_ALL);

				// Favourites come newest operation first, and each row gets the favourites label
				// for display and matching.
				Cursor favCursor = database
						.rawQuery(
								"select * from collection where item_type='1' order by operation_time desc",
								null);
				TopicRecipesInfo recipesSection = new TopicRecipesInfo();
				recipesSection.type = 1;
				recipesSection.type_name = "我的收藏";
				favorites.add(recipesSection);
				while (favCursor.moveToNext()) {
					TopicRecipesInfo info = new TopicRecipesInfo();
					info.type_name = "我的收藏";
					info.id = favCursor.getString(favCursor.getColumnIndex("id"));
					info.titlepic = favCursor.getString(favCursor
							.getColumnIndex("photo"));
					info.title = favCursor.getString(favCursor
							.getColumnIndex("name"));
					info.rate = favCursor.getFloat(favCursor
							.getColumnIndex("rate"));
					info.is_video = favCursor.getInt(favCursor
							.getColumnIndex("is_video"));
					info.step = favCursor.getString(favCursor
							.getColumnIndex("cook_step"));
					info.make_time = favCursor.getString(favCursor
							.getColumnIndex("cook_time"));
					info.kouwei = favCursor.getString(favCursor
							.getColumnIndex("dish_kouwei"));
					info.gongyi = favCursor.getString(favCursor
							.getColumnIndex("cook_gongyi"));
					favorites.add(info);
					info.type = 0;

					for (TopicRecipesInfo i : selectedRecipes) {
						if (i.title.equals(info.title)
								&& i.type_name.equals(info.type_name)) {

							info.isCheck = true;
						}
					}
				}
				favCursor.close();
				handler.sendEmptyMessage(MSG_REFRESH_ALL);
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View view) {
		// Back closes without setting a result, while the right title button confirms the
		// selection.
		switch (view.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.ll_search:
			showSearchDialog();
			break;
		case R.id.tv_title_right:
			StatisticsHelper.logEvent(this, "importRecipe", "select_ok_click");
			Intent intent1 = new Intent();
			intent1.putExtra("recipes", adapter.getCheckedItems());
			// Result code 101 carries the checked items under the "recipes" key.
			setResult(101, intent1);
			finish();
			break;
		default:
			break;

		}
	}

	private void showSearchDialog() {
		// The dialog is built and wired once. Later calls only show it again.
		if (searchDialog == null) {
			searchDialog = new Dialog(TopicListActivity.this,
					R.style.login_translucent);
			searchDialog.setContentView(R.layout.activity_recipes_search);
			searchDialog.getWindow().setWindowAnimations(
					R.style.SearchWindowsAnim);

			searchInput = (EditText) searchDialog
					.findViewById(R.id.et_search_key);

			searchInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					s.toString();

				}
			});
			searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// Hides the inline search bar while the dialog is showing.
					searchBar.setVisibility(View.GONE);
				}
			});
			searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			searchDialog.show();
		} else {
			searchDialog.show();
		}

	}

	private void loadMyRecipes() {

		// Client identification string built from the app version name and deviceId, sent with the
		// request.
		String appVersion = "Version:meishij" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the first page is requested, so works beyond it are not offered.
		params.put("page", "1");
		params.put("format", "json");

		HashMap<String, String> headers = new HashMap<String, String>();

		try {
			// Credentials are added only when a user is logged in: "Basic " followed by Base64 of
			// email:password encoded as UTF-8. Otherwise the request goes out without an
			// Authorization header.
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager
				.request(
						"https://api.recipes.example/v5/my_recipe_new.php",
						PublishedRecipeResult.class,
						appVersion,
						headers,
						params,
						new ContextResponseListener(this,
								"") {

							@Override
							public void onBaseResponse(Object response) {

								PublishedRecipeResult result = (PublishedRecipeResult) response;
								if (result != null) {

									// A missing or empty data list adds no header and posts no
									// refresh, so the works section is simply absent.
									if (result.data != null
											&& result.data.size() > 0) {


										TopicRecipesInfo recipesInfo = new TopicRecipesInfo();
										recipesInfo.type = 1;
										recipesInfo.type_name = "我的作品";

										myWorks.add(recipesInfo);
										for (int i = 0; i < result.data.size(); i++) {
											RecipeData data = result.data.get(i);
											// Only entries with is_recipe == 1 become rows. If
											// none qualify, the header still appears on its own.
											if (data.is_recipe == 1) {
												TopicRecipesInfo workInfo = new TopicRecipesInfo();


												workInfo.type = 0;
												workInfo.type_name = "我的作品";
												workInfo.id = data.id;
												workInfo.titlepic = data.titlepic;
												workInfo.title = data.title;
												// A rate that is not a valid float, such as "n/a",
												// falls back to 0.0 instead of failing the whole
												// response, while "4.5" parses to 4.5f.
												try {
													workInfo.rate = Float
															.parseFloat(data.rate);
												} catch (NumberFormatException nfe) {
													workInfo.rate = 0.0f;
												}
												workInfo.step = data.step;
												workInfo.make_time = data.make_time;
												workInfo.kouwei = data.kouwei;
												workInfo.gongyi = data.gongyi;

												for (TopicRecipesInfo info : selectedRecipes) {
													if (info.title
															.equals(workInfo.title)
															&& info.type_name
																	.equals(workInfo.type_name)) {

														workInfo.isCheck = true;
													}
												}
												myWorks.add(workInfo);

											}
										}
										// Posted from the response callback. The handler merges
										// this section with whatever local sections have loaded so
										// far.
										handler.sendEmptyMessage(MSG_REFRESH_ALL);

									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A toast appears only when no HTTP response arrived at all, for
								// example on a timeout or with no connection. Errors that carry a
								// status code stay silent.
								if (error.networkResponse == null) {

									Toast.makeText(TopicListActivity.this,
											"吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
	}

	@Override
	protected void onResume() {
		// Each time the page becomes visible it records a page_show event under importRecipe,
		// paired with pauseStats in onPause.
		StatisticsHelper.recordEvent("importRecipe");
		StatisticsHelper.logEvent(this, "importRecipe", "page_show");
		super.onResume();

		StatisticsHelper.resumeStats(this);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("importRecipe");
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}
}
