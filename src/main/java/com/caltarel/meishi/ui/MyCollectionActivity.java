/*
 * Shows a user's saved content in three tabs that share one pull-to-refresh XListView: saved
 * dishes and the user's own recipe lists, both read from local SQLite tables, and collected menus,
 * fetched from the server page by page. Each tab switch re-points the list at that tab's adapter
 * and page state. For the two local tabs, a refresh reads a page on a worker thread and shows it.
 * If the network is up, it then packs the local ids, times and soft-delete marks into strings,
 * posts them to a sync endpoint, writes the reply back into the tables and reloads page one
 * without syncing again. Deletions only set deleted=1 so the next sync can report them, and the
 * dirty flags hold back reloads until a tab is shown again or edit mode ends.
 */
package com.caltarel.meishi.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.DishCollectionAdapter;
import com.caltarel.meishi.adapter.RecipeAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.CollectionSyncDishInfo;
import com.caltarel.meishi.mode.DelDishInRecipeInfo;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.LocalRecipeInfo;
import com.caltarel.meishi.mode.RecipeUserInfo;
import com.caltarel.meishi.mode.SyncRecipeInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.CollectRecipeResult;
import com.caltarel.meishi.netresponse.CollectedCaiDanResult;
import com.caltarel.meishi.netresponse.DishCollectionSyncResult;
import com.caltarel.meishi.netresponse.RecipeCollectionSyncResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.view.XListView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every async callback runs on or returns to the UI thread before touching the list, and checks
 * currentTab first so that a late result for a hidden tab updates only that tab's fields, not what
 * is on screen.
 */
public class MyCollectionActivity extends BaseActivity {

	TextView createRecipeButton;
	View tabLayout;
	View scrollLine;
	TextView allDishesTab;
	TextView myRecipeTab;
	TextView collectedRecipeTab;
	TextView editButton;
	/**
	 * A third of displayWidth, set in setupTabs. The underline's x offset for tab n is n *
	 * tabWidth.
	 */
	int tabWidth;
	XListView listView;

	DishCollectionAdapter dishAdapter;
	RecipeAdapter myRecipeAdapter;
	RecipeAdapter collectedRecipeAdapter;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	/**
	 * One flag shared by all three adapters. The edit button applies it to the visible tab's
	 * adapter, and each show* method re-applies it when its tab comes back. While it is true the
	 * create-recipe button stays hidden.
	 */
	boolean editMode = false;// 编辑模式即将出现删除按钮
	/**
	 * Stays -1 until showAllDishes first runs from onCreate; after that it is 0 for dishes, 1 for
	 * my recipes and 2 for collected menus.
	 */
	int currentTab = -1;

	private DishCollectionAdapter.ItemActionListener dishItemListener = new DishCollectionAdapter.ItemActionListener() {
		// is_recipe comes from the collection table's item_type column (see loadDishes). A value
		// of 1 opens the cooking detail screen and 0 opens the article screen; any other value
		// only logs the click.
		@Override
		public void onItemClick(List<DishInfo> dishes, int position) {
			StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "item_clicked_0");
			DishInfo dish = dishes.get(position);
			if (dish.is_recipe == 1) {
				Intent i = new Intent(MyCollectionActivity.this, CookDetailActivity.class);
				i.putExtra("dish_id", dish.id);
				i.putExtra("pre_title", "我的收藏");
				i.putExtra("title", dish.title);
				startActivity(i);
			} else if (dish.is_recipe == 0) {
				Intent i = new Intent(MyCollectionActivity.this, ArticleDetailActivity.class);
				i.putExtra("dish_id", dish.id);
				i.putExtra("pre_title", "我的收藏");
				startActivity(i);
			}
		}

		// Removes the dish from the list the adapter passed in and soft-deletes it locally. If it
		// belongs to any recipe, those membership rows are marked too and each recipe's dish_count
		// drops by one.
		@Override
		public void onDeleteClick(List<DishInfo> dishes, int position) {
			StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "remove_item_0");
			// The row is removed from the in-memory list at once. The database changes below only
			// mark rows, so the server learns of the deletion at the next dish sync.
			DishInfo dish = dishes.remove(position);
			// This only checks whether the dish is a member of any recipe. The recipe_id value
			// itself is never read.
			Cursor cursorIsRecipe = database.rawQuery("select recipe_id from dish_in_recipe where id = ?", new String[] { dish.id });
			ContentValues cv = new ContentValues();

			// The time is stored in whole seconds, a 10-digit value. prepareDishSync cuts times to
			// 10 characters before sending them, so a value of this size passes through unchanged.
			cv.put("operation_time", System.currentTimeMillis() / 1000);
			cv.put("deleted", 1);

			if (cursorIsRecipe != null) {
				// The update matches every dish_in_recipe row with this id, so a dish that sits in
				// several recipes is marked in all of them.
				if (cursorIsRecipe.moveToNext()) {
					database.update("dish_in_recipe", cv, "id=?", new String[] { dish.id });
				}
				// This query does not filter on deleted, so it still finds the rows marked a
				// moment ago and yields one recipe name per membership.
				Cursor cursorRecipeName = database.rawQuery("select recipe_name from dish_in_recipe where id = ?", new String[] { dish.id });
				if (cursorRecipeName != null) {
					while (cursorRecipeName.moveToNext()) {
						String recipeName = cursorRecipeName.getString(cursorRecipeName.getColumnIndex("recipe_name"));
						// Only the live recipe row with that name is counted. For example, a
						// stored dish_count of 3 becomes 2. If no live row matches, dishCount
						// stays 0 and the update below changes no row.
						Cursor cursorDishCount = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[] { recipeName });
						int dishCount = 0;
						if (cursorDishCount != null) {
							if (cursorDishCount.moveToFirst()) {
								dishCount = cursorDishCount.getInt(cursorDishCount.getColumnIndex("dish_count")) - 1;
							}
							cursorDishCount.close();
						}

						// A stored count of 0 would give -1, so the value is clamped at zero.
						if (dishCount < 0) {
							dishCount = 0;
						}
						ContentValues updateRecipeCV = new ContentValues();
						updateRecipeCV.put("dish_count", dishCount);
						database.update("recipe", updateRecipeCV, "recipe_name = ? and deleted = 0", new String[] { recipeName });
					}
					cursorRecipeName.close();
				}
			}
			// The collection row keeps existing with deleted=1. prepareDishSync then lists it
			// under "di" until a sync reply removes it for good.
			database.update("collection", cv, "id=?", new String[] { dish.id });
			if (currentTab == 0 && dishAdapter != null) {
				dishAdapter.notifyDataSetChanged();
			}

			// This makes the dish tab reload from the database when edit mode is switched off or
			// the tab is shown again, instead of right after each delete.
			dishesDirty = true;
		}
	};

	/**
	 * The same listener serves both recipe adapters. The mine flag tells it which one called: true
	 * comes from myRecipeAdapter, false from collectedRecipeAdapter.
	 */
	private RecipeAdapter.OnItemActionListener recipeItemListener = new RecipeAdapter.OnItemActionListener() {

		// Screens started with request code 300 trigger a list refresh in onActivityResult when
		// they return RESULT_OK.
		@Override
		public void onItemClick(List<LocalRecipeInfo> items, int position, boolean mine) {
			if (mine) {
				// 我的菜单
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "myMenuItemClicked");
				{
					LocalRecipeInfo recipe = items.get(position);
					Intent i = new Intent(MyCollectionActivity.this, MyRecipeDetailActivity.class);
					i.putExtra("name", recipe.title);
					i.putExtra("pre_title", "我的收藏");
					i.putExtra("icon", myRecipeAdapter.ownerAvatarUrl);
					if (UserSession.getInstance().userInfo != null)
						i.putExtra("title", UserSession.getInstance().userInfo.user_name);
					i.putExtra("content", recipe.desc);
					i.putExtra("recipe_id", recipe.id);

					startActivityForResult(i, 300);
				}
			} else {
				// Collected menus route on item_type. 0 opens the local recipe detail by name, 1
				// opens a recipe detail by id, and 2 opens either the official menu screen or a
				// web page. Negative types are only logged.
				LocalRecipeInfo menu = items.get(position);
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "item_clicked_" + menu.item_type);
				if (menu.item_type >= 0) {
					switch (menu.item_type) {
					case 0:
						Intent i = new Intent(MyCollectionActivity.this, MyRecipeDetailActivity.class);
						i.putExtra("name", menu.title);
						i.putExtra("pre_title", "收藏的菜单");
						startActivityForResult(i, 300);
						break;
					case 1:
						Intent i1 = new Intent(MyCollectionActivity.this, RecipeDetailActivity.class);
						i1.putExtra("recipe_id", menu.id);
						i1.putExtra("pre_title", "收藏的菜单");
						i1.putExtra("title", menu.title);
						startActivity(i1);
						break;
					case 2: {
						// The literal text "null" is treated the same as a missing or empty
						// f_s_type. Any other value is passed as the web view's url.
						if (menu.f_s_type == null || "".equals(menu.f_s_type) || "null".equals(menu.f_s_type)) {
							// 官方菜单
							Intent i2 = new Intent(MyCollectionActivity.this, OfficialRecipeDetailActivity.class);
							i2.putExtra("recipe_id", menu.id);
							i2.putExtra("pre_title", "收藏的菜单");
							i2.putExtra("title", menu.title);
							startActivity(i2);
						} else {
							Intent i2 = new Intent(MyCollectionActivity.this, MyWebView.class);
							i2.putExtra("url", menu.f_s_type);
							i2.putExtra("pre_title", "收藏的菜单");
							startActivity(i2);
						}
						break;
					}

					default:
						break;
					}

				}
			}
		}

		// Own recipes are soft-deleted locally and synced later. Collected menus are removed by a
		// server request, and they leave the list only once the server answers.
		@Override
		public void onDeleteClick(List<LocalRecipeInfo> items, int position, boolean mine) {
			if (mine) {
				deleteMyRecipe(items, position);
			} else {
				unfavoriteRecipe(items, position);
			}

		}

	};

	/**
	 * Allows only one unfavorite request at a time. Both the success and error callbacks clear it,
	 * and unfavoriteRecipe checks it inside a synchronized method.
	 */
	private boolean requestingUnfavorite = false;

	/**
	 * setupViews must run before loadData, because showAllDishes uses listView and the tab views
	 * that setupViews creates. The database handle is opened first so that every later query can
	 * use the shared field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The swipe-back layout comes from BaseActivity. Its gesture is turned off for this
		// screen.
		getSwipeBackLayout().setEnableGesture(false);

		dbHelper = DatabaseHelper.getInstance(this);
		database = dbHelper.getReadableDatabase();

		setContentView(R.layout.activity_my_collections);

		setupViews();

		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupViews() {
		setupTitleBar();
		setupTabs();
		setupListView();
	}

	private void loadData() {
		showAllDishes();
	}

	/**
	 * Wires the title bar. The create-recipe button starts hidden and only updateTabStyle for tab
	 * 1, or the scroll listener, shows it. The edit button also stays hidden until a tab is
	 * styled.
	 */
	private void setupTitleBar() {

		View backLayout = findViewById(R.id.ll_title_back);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView preTitleText = (TextView) findViewById(R.id.tv_pre_title);
		preTitleText.setVisibility(View.VISIBLE);
		// The back label text is worked out by CommonUtils from this activity's launch intent.
		preTitleText.setText(CommonUtils.getFourSpaces(getIntent()));

		createRecipeButton = (TextView) findViewById(R.id.tv_create_recipe);
		createRecipeButton.setText("创建菜单");
		createRecipeButton.setVisibility(View.GONE);
		createRecipeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "create_menu_click");
				Intent intent = new Intent(MyCollectionActivity.this, CreateRecipeOneActivity2.class);
				// Request code 1 pairs with result code 1 in onActivityResult, which refreshes the
				// list after a recipe is created.
				startActivityForResult(intent, 1);
			}
		});

		editButton = (TextView) findViewById(R.id.tv_title_right);
		editButton.setText("编辑");
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the visible tab's adapter gets the new mode right away. The others receive
				// it through setEditMode or setDeletable in their show* method the next time their
				// tab is shown.
				editMode = !editMode;
				if (currentTab == 0 && dishAdapter != null) {
					dishAdapter.setDeletable(editMode);
				} else if (currentTab == 1 && myRecipeAdapter != null) {
					myRecipeAdapter.setEditMode(editMode);
					if (!editMode) {
						createRecipeButton.setVisibility(View.VISIBLE);
					} else {
						createRecipeButton.setVisibility(View.GONE);
					}
				} else if (currentTab == 2 && collectedRecipeAdapter != null) {
					collectedRecipeAdapter.setEditMode(editMode);
				}

				if (editMode) {
					editButton.setText("完成");
				} else {
					editButton.setText("编辑");
					// Deletes made during edit mode only set a dirty flag. Leaving edit mode is
					// when the current tab reloads, so the list matches the database again.
					if (currentTab == 0 && dishesDirty) {
						showAllDishes();
					} else if (currentTab == 1 && recipesDirty) {
						showMyRecipes();
					} else if (currentTab == 2 && collectedDirty) {
						showCollectedRecipes();
					}
				}
			}
		});
		editButton.setVisibility(View.GONE);

		findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "local_search_click");
				Intent i = new Intent(MyCollectionActivity.this, LocalSearchActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Example: with displayWidth 1080, tabWidth is 360. The underline is then 360 px minus 20 dp
	 * wide and starts 10 dp in, which centres it under the first tab.
	 */
	private void setupTabs() {
		tabWidth = displayWidth / 3;

		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);

		scrollLine = findViewById(R.id.scroll_line);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
		params.width = tabWidth - DensityUtils.dipToPx(this, 20);
		params.leftMargin = DensityUtils.dipToPx(this, 10);
		scrollLine.setLayoutParams(params);

		allDishesTab = (TextView) findViewById(R.id.tv_all_collection);
		allDishesTab.setText("全部收藏");
		allDishesTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "tab_alldish_click");
				showAllDishes();
			}
		});

		myRecipeTab = (TextView) findViewById(R.id.tv_my_recipe);
		myRecipeTab.setText("我的菜单");
		myRecipeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "tab_mymenu_click");
				showMyRecipes();
			}
		});

		collectedRecipeTab = (TextView) findViewById(R.id.tv_colletion_recipe);
		collectedRecipeTab.setText("收藏菜单");
		collectedRecipeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "tab_collectionmenu_click");
				showCollectedRecipes();
			}
		});
	}

	/**
	 * The first visit builds an empty adapter and starts a refresh after 200 ms. That refresh
	 * reaches onRefresh and calls loadDishes(1, true), which loads locally and then syncs. Later
	 * visits reattach the kept adapter and page state, and reload only when dishesDirty is set.
	 */
	private void showAllDishes() {
		currentTab = 0;
		updateTabStyle(allDishesTab);

		listView.finishAll();

		// A time of 0 means this tab has never finished a refresh, so the label is left blank.
		if (dishLastRefreshTime != 0) {
			listView.setRefreshTime(CommonUtils.formatRecentTime(dishLastRefreshTime));
		} else {
			listView.setRefreshTime("");
		}
		if (dishAdapter == null) {
			listView.updateLoadState(dishHasMore, false);
			listView.setIsFirstDataChanged(true);

			dishAdapter = new DishCollectionAdapter(imageLoader, this, new ArrayList<DishInfo>(), editMode, dishItemListener);
			listView.setAdapter(dishAdapter);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.startRefresh();
				}
			}, 200);
		} else {
			dishAdapter.setDeletable(editMode);
			// The second argument to updateLoadState tells the list whether more than the first
			// page has already been loaded. The same pattern is used for the other two tabs.
			if (dishPage == 1) {
				listView.updateLoadState(dishHasMore, false);
			} else {
				listView.updateLoadState(dishHasMore, true);
			}
			listView.setAdapter(dishAdapter);
			int dishCount = 0;
			if (dishAdapter.dishes != null) {
				dishCount = dishAdapter.dishes.size();
			}
			// A clean tab is shown from the kept adapter with no database or network work at all.
			if (dishesDirty) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.startRefresh();
					}
				}, 100);
			}
		}
		// The tab is still filled from local data when nobody is logged in; the login or register
		// dialog is simply shown on top.
		if (UserSession.getInstance().userInfo == null) {
			showLoginOrRegister();
		}
	}

	/**
	 * Both choices use request code 100. onActivityResult tells them apart by result code: 201
	 * means register and 101 means login.
	 */
	private void showLoginOrRegister() {
		TextUtils2.showLoginDialog(MyCollectionActivity.this, 1, new TextUtils2.LoginAction() {
			@Override
			public void onLogin() {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "loginClick");
				Intent i = new Intent(MyCollectionActivity.this, LoginActivityV2.class);
				startActivityForResult(i, 100);
				closeLoading();
			}
		}, new TextUtils2.RegisterAction() {

			@Override
			public void onRegister() {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "zhuceClick");
				Intent i = new Intent(MyCollectionActivity.this, SMSRegisterActivity.class);
				i.putExtra("title", "注册味来");
				i.putExtra("pre_title", "返回");
				startActivityForResult(i, 100);
				closeLoading();
			}
		});
	}

	/**
	 * Works like showAllDishes but for the user's own recipe lists. The first visit creates
	 * myRecipeAdapter in mine mode and refreshes after 100 ms, and that refresh calls
	 * loadRecipes(1, true).
	 */
	private void showMyRecipes() {
		currentTab = 1;
		updateTabStyle(myRecipeTab);

		listView.finishAll();

		if (recipeLastRefreshTime != 0) {
			listView.setRefreshTime(CommonUtils.formatRecentTime(recipeLastRefreshTime));
		} else {
			listView.setRefreshTime("");
		}
		if (myRecipeAdapter == null) {
			listView.updateLoadState(recipeHasMore, false);
			// density is divided by 160 before it scales the 40 margin. Example: displayWidth 1080
			// and density 480 give (1080 - 120) / 4 = 240 px per thumbnail.
			int thumbWidth = (int) ((displayWidth - 40 * density / 160.f) / 4);
			listView.setIsFirstDataChanged(true);

			myRecipeAdapter = new RecipeAdapter(imageLoader, this, new ArrayList(), thumbWidth, displayWidth, density, true, editMode, recipeItemListener);
			listView.setAdapter(myRecipeAdapter);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.startRefresh();
				}
			}, 100);
		} else {
			myRecipeAdapter.setEditMode(editMode);
			if (recipePage == 1) {
				listView.updateLoadState(recipeHasMore, false);
			} else {
				listView.updateLoadState(recipeHasMore, true);
			}
			listView.setAdapter(myRecipeAdapter);

			int recipeCount = 0;
			if (myRecipeAdapter.items != null) {
				recipeCount = myRecipeAdapter.items.size();
			}
			if (recipesDirty) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.startRefresh();
					}
				}, 100);
			}
		}
		if (UserSession.getInstance().userInfo == null) {
			showLoginOrRegister();
		}
	}

	/**
	 * Rows with is_mine -3 or -2 are the default "my menu" and "my articles" lists, tagged by name
	 * in saveRecipeSyncResult, and they are refused with a toast. Any other recipe leaves the
	 * list, and its recipe row and all its dish memberships are marked deleted.
	 */
	private void deleteMyRecipe(List<LocalRecipeInfo> items, int position) {
		// 删除菜单
		if (items.get(position).is_mine == -3) {
			Toast.makeText(MyCollectionActivity.this, "我的菜单为系统默认，暂不允许删除！", Toast.LENGTH_SHORT).show();
		} else if (items.get(position).is_mine == -2) {
			Toast.makeText(MyCollectionActivity.this, "我的文章为系统默认，暂不允许删除！", Toast.LENGTH_SHORT).show();
		} else {
			LocalRecipeInfo recipe = items.remove(position);
			ContentValues cv = new ContentValues();
			cv.put("deleted", 1);
			// This operation_time is in milliseconds, while onDeleteClick for dishes stores
			// seconds.
			cv.put("operation_time", System.currentTimeMillis());
			// The recipe is matched by name, not by id. Recipes created locally may still have
			// recipe_id "0" until a sync assigns one.
			database.update("recipe", cv, "recipe_name = ? and deleted = 0", new String[] { recipe.title });

			ContentValues cv2 = new ContentValues();
			cv2.put("operation_time", System.currentTimeMillis());
			cv2.put("deleted", 1);
			database.update("dish_in_recipe", cv2, "recipe_name=?", new String[] { recipe.title });

			if (currentTab == 1 && myRecipeAdapter != null) {
				myRecipeAdapter.notifyDataSetChanged();
			}

			recipesDirty = true;
			StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "remove_item_1");
		}

	}

	/**
	 * The item stays in the list until the server answers. The position is captured now and
	 * removed only in the success callback.
	 */
	private synchronized void unfavoriteRecipe(List<LocalRecipeInfo> items, int position) {
		showLoading();
		if (!requestingUnfavorite) {
			requestingUnfavorite = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			// The parameter i is the menu's server id, and t is always "2" for this request.
			params.put("i", items.get(position).id);
			params.put("t", "2");

			Map<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// No version header is sent here, unlike the sync requests. When a user is logged in,
			// the Authorization header carries Basic credentials built from the session's email
			// and password.
			UILApplication.dataManager.request("http://api.recipes.example/v2/fav_do_caidan.php", CollectRecipeResult.class, null, headers, params, new ContextResponseListener(this,
					"") {

				@Override
				public void onBaseResponse(Object result) {
					closeLoading();
					CollectRecipeResult collectRecipeResult = (CollectRecipeResult) result;
					if (collectRecipeResult != null) {
						Toast.makeText(MyCollectionActivity.this, collectRecipeResult.msg, Toast.LENGTH_SHORT).show();

						// collectedDirty makes the tab reload from the server the next time it is
						// shown, because the page counts no longer line up after a local removal.
						items.remove(position);
						if (currentTab == 2 && collectedRecipeAdapter != null) {
							collectedRecipeAdapter.notifyDataSetChanged();
						}

						collectedDirty = true;
					}
					requestingUnfavorite = false;
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					closeLoading();
					requestingUnfavorite = false;
					Toast.makeText(MyCollectionActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					listView.showNetworkError();
				}
			});
		}
	}

	/**
	 * When no usable user id exists (missing session, empty id or "0"), the tab is emptied through
	 * onCollectedMenusLoaded(null, 1) and no request is made. That early return also skips the
	 * login prompt at the end of this method.
	 */
	private void showCollectedRecipes() {
		currentTab = 2;
		updateTabStyle(collectedRecipeTab);

		listView.finishAll();

		if (collectedLastRefreshTime != 0) {
			listView.setRefreshTime(CommonUtils.formatRecentTime(collectedLastRefreshTime));
		} else {
			listView.setRefreshTime("");
		}
		if (collectedRecipeAdapter == null) {
			listView.updateLoadState(collectedHasMore, false);
			int thumbWidth = (int) ((displayWidth - 40 * density / 160.f) / 4);
			listView.setIsFirstDataChanged(true);

			collectedRecipeAdapter = new RecipeAdapter(imageLoader, this, new ArrayList(), thumbWidth, displayWidth, density, false, editMode, recipeItemListener);
			listView.setAdapter(collectedRecipeAdapter);
			UserInfo userInfo = UserSession.getInstance().userInfo;
			if (null == userInfo || TextUtils.isEmpty(userInfo.user_id) || userInfo.user_id.equals("0")) {
				onCollectedMenusLoaded(null, 1);
				return;
			} else {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.startRefresh();
					}
				}, 100);
			}
		} else {
			collectedRecipeAdapter.setEditMode(editMode);
			if (collectedPage == 1) {
				listView.updateLoadState(collectedHasMore, false);
			} else {
				listView.updateLoadState(collectedHasMore, true);
			}
			listView.setAdapter(collectedRecipeAdapter);

			int recipeCount = 0;
			if (collectedRecipeAdapter.items != null) {
				recipeCount = collectedRecipeAdapter.items.size();
			}
			// The dirty flag is set after an unfavorite, after a login or register, or by onResume
			// when another screen changed collected menus.
			if (collectedDirty) {
				UserInfo userInfo = UserSession.getInstance().userInfo;
				if (null == userInfo || TextUtils.isEmpty(userInfo.user_id) || userInfo.user_id.equals("0")) {
					onCollectedMenusLoaded(null, 1);
					return;
				} else {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.startRefresh();
						}
					}, 100);
				}
			}
		}
		if (UserSession.getInstance().userInfo == null) {
			showLoginOrRegister();
		}
	}

	/**
	 * 设置标签栏的样式
	 * 
	 * @param tab
	 */
	private void updateTabStyle(TextView tab) {
		// The underline starts its animation at the old tab's offset, tabPosition * tabWidth,
		// before tabPosition is updated. For example, moving from tab 0 to tab 2 with tabWidth 360
		// slides it from 0 to 720.
		if (tab == allDishesTab) {
			listView.setDividerHeight(DensityUtils.dipToPx(this, 0));
			allDishesTab.setTextColor(getResources().getColor(R.color.light_red));
			myRecipeTab.setTextColor(getResources().getColor(R.color.words_gray));
			collectedRecipeTab.setTextColor(getResources().getColor(R.color.words_gray));
			animateScrollLine(tabPosition * tabWidth, tabPosition);
			tabPosition = 0;
			editButton.setVisibility(View.VISIBLE);
			createRecipeButton.setVisibility(View.GONE);

		} else if (tab == myRecipeTab) {
			listView.setDividerHeight(0);
			myRecipeTab.setTextColor(getResources().getColor(R.color.light_red));
			allDishesTab.setTextColor(getResources().getColor(R.color.words_gray));
			collectedRecipeTab.setTextColor(getResources().getColor(R.color.words_gray));
			animateScrollLine(tabPosition * tabWidth, tabWidth);
			tabPosition = 1;
			editButton.setVisibility(View.VISIBLE);
			if (!editMode) {
				createRecipeButton.setVisibility(View.VISIBLE);
			} else {
				createRecipeButton.setVisibility(View.GONE);
			}
		} else if (tab == collectedRecipeTab) {
			listView.setDividerHeight(0);
			collectedRecipeTab.setTextColor(getResources().getColor(R.color.light_red));
			allDishesTab.setTextColor(getResources().getColor(R.color.words_gray));
			myRecipeTab.setTextColor(getResources().getColor(R.color.words_gray));
			animateScrollLine(tabPosition * tabWidth, 2 * tabWidth);
			tabPosition = 2;
			editButton.setVisibility(View.VISIBLE);
			createRecipeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The index of the tab the underline currently sits under. updateTabStyle reads it as the
	 * start of the next slide.
	 */
	int tabPosition = 0;
	int selectedPosition = -1;

	/**
	 * fillAfter keeps the underline drawn at its end position, because a TranslateAnimation does
	 * not move the view's layout. Each later slide therefore has to start from the offset kept in
	 * tabPosition.
	 */
	private void animateScrollLine(float fromDelta, float toDelta) {
		TranslateAnimation ta = new TranslateAnimation(fromDelta, toDelta, 0, 0);
		ta.setDuration(500);
		ta.setFillAfter(true);
		scrollLine.startAnimation(ta);
	}

	/**
	 * The listeners route pull-down, refresh and load-more to whichever tab is current. Page
	 * counters are not advanced here; the on*Loaded methods increase them only when a non-empty
	 * page arrives.
	 */
	private void setupListView() {

		listView = (XListView) findViewById(R.id.lv_dish_list);
		listView.setVisibility(View.VISIBLE);
		listView.setPullRefreshEnable(true);
		listView.updateLoadState(false, false);
		listView.setIsShowNoconState(true);
		// A pull-down only updates the "last refreshed" label from the current tab's time.
		listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				if (currentTab == 0) {
					listView.setRefreshTime(CommonUtils.formatRecentTime(dishLastRefreshTime));
				} else if (currentTab == 1) {
					listView.setRefreshTime(CommonUtils.formatRecentTime(recipeLastRefreshTime));
				} else if (currentTab == 2) {
					listView.setRefreshTime(CommonUtils.formatRecentTime(collectedLastRefreshTime));
				}

			}
		});

		// onRefresh always resets that tab's page to 1 before loading. The local tabs are guarded
		// inside loadDishes and loadRecipes by their syncing flags, and the collected tab is
		// guarded here by collectedLoading.
		listView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				if (currentTab == 0) {
					dishPage = 1;
					loadDishes(dishPage, true);
				} else if (currentTab == 1) {
					recipePage = 1;
					loadRecipes(recipePage, true);
				} else if (currentTab == 2) {
					if (!collectedLoading) {
						collectedPage = 1;
						loadCollectedMenus(collectedPage);
					}
				}
			}

			@Override
			public void onLoadMore() {
				// This asks for the page after the last one counted, for example page 3 after two
				// full pages, but it does not change dishPage, recipePage or collectedPage itself.
				if (currentTab == 0) {
					loadDishes(dishPage + 1, false);
				} else if (currentTab == 1) {
					loadRecipes(recipePage + 1, false);
				} else if (currentTab == 2) {
					if (!collectedLoading) {
						loadCollectedMenus(collectedPage + 1);
					}
				}
			}
		});

		// Universal Image Loader keeps loading images during a normal scroll and pauses them
		// during a fling. The wrapped listener also hides or reveals the create-recipe button on
		// the my-recipes tab.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

			Animator animator;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The button only hides and reappears when edit mode is off on tab 1. It
				// disappears as soon as a drag or fling starts and fades back in over 400 ms once
				// scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动

					/*********** 当listview是停止滚动状态,如果createRecipeButton隐藏,执行显示的动画操作 **************/
					if (!editMode && currentTab == 1 && createRecipeButton.getVisibility() != View.VISIBLE) {
						View tabSceAdd = createRecipeButton;
						tabSceAdd.setVisibility(View.VISIBLE);

						animator = ObjectAnimator.ofFloat(tabSceAdd, "alpha", new float[] { 0.0F, 1.0F });
						animator.setDuration(400L);
						animator.start();

					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// 拖动或者快速滚动
					if (!editMode && currentTab == 1 && createRecipeButton.getVisibility() == View.VISIBLE) {
						createRecipeButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		}));
	}

	@SuppressWarnings("unused")
	private void openMyRecipeDetail(int position) {
		if (myRecipeAdapter != null) {
			if (myRecipeAdapter.items != null && position >= 0 && position < myRecipeAdapter.items.size()) {
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "myMenuItemClicked");
				{
					LocalRecipeInfo recipe = myRecipeAdapter.items.get(position);
					Intent i = new Intent(MyCollectionActivity.this, MyRecipeDetailActivity.class);
					i.putExtra("name", recipe.title);
					i.putExtra("pre_title", "我的收藏");
					i.putExtra("icon", myRecipeAdapter.ownerAvatarUrl);
					if (UserSession.getInstance().userInfo != null)
						i.putExtra("title", UserSession.getInstance().userInfo.user_name);
					i.putExtra("content", recipe.desc);
					i.putExtra("recipe_id", recipe.id);
					startActivityForResult(i, 300);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void openCollectedRecipeDetail(int position) {
		if (collectedRecipeAdapter != null) {
			if (collectedRecipeAdapter.items != null && position >= 0 && position < collectedRecipeAdapter.items.size()) {
				LocalRecipeInfo menu = collectedRecipeAdapter.items.get(position);
				StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "item_clicked_" + menu.item_type);
				if (menu.item_type >= 0) {
					switch (menu.item_type) {
					case 0:
						Intent i = new Intent(MyCollectionActivity.this, MyRecipeDetailActivity.class);
						i.putExtra("name", menu.title);
						i.putExtra("pre_title", "收藏的菜单");
						startActivityForResult(i, 300);
						break;
					case 1:
						Intent i1 = new Intent(MyCollectionActivity.this, RecipeDetailActivity.class);
						i1.putExtra("recipe_id", menu.id);
						i1.putExtra("pre_title", "收藏的菜单");
						i1.putExtra("title", menu.title);
						startActivity(i1);
						break;
					case 2: {
						if (menu.f_s_type == null || "".equals(menu.f_s_type) || "null".equals(menu.f_s_type)) {
							// 官方菜单
							Intent i2 = new Intent(MyCollectionActivity.this, OfficialRecipeDetailActivity.class);
							i2.putExtra("recipe_id", menu.id);
							i2.putExtra("pre_title", "收藏的菜单");
							i2.putExtra("title", menu.title);
							startActivity(i2);
						} else {
							Intent i2 = new Intent(MyCollectionActivity.this, MyWebView.class);
							i2.putExtra("url", menu.f_s_type);
							i2.putExtra("pre_title", "收藏的菜单");
							startActivity(i2);
						}
						break;
					}

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * dishPage is the last page merged into the adapter. dishSyncing covers the whole
	 * local-load-plus-sync cycle. dishesDirty asks for a reload at the next chance. dishHasMore
	 * records whether the last page came back full.
	 */
	int dishPage = 1;
	long dishLastRefreshTime = 0;
	boolean dishSyncing = false;
	boolean dishesDirty = false;
	boolean dishHasMore = false;

	private void loadDishes(final int page, final boolean autoRefresh) {

		/******************* 本地加载数据 *******************/
		if (!dishSyncing) {
			// The guard is set on the UI thread before the worker starts. It stays set through a
			// sync and is cleared only in the offline branch below or in applyDishSyncResult. A
			// refresh requested while it is set does nothing.
			dishSyncing = true;
			new Thread() {
				public void run() {
					StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "sync_0");
					// Pages hold ten rows, newest operation_time first. Example: page 3 adds
					// "limit 20,10". Rows with deleted = 1 are left out.
					Cursor localDishesCursor = database.rawQuery("select * from collection where deleted = ? order by operation_time desc" + " limit " + (page - 1) * 10 + ",10",
							new String[] { "0" });
					final List<DishInfo> localDishes = new ArrayList<DishInfo>();
					if (localDishesCursor != null) {
						while (localDishesCursor.moveToNext()) {
							DishInfo dish = new DishInfo();
							dish.id = localDishesCursor.getString(localDishesCursor.getColumnIndex("id"));
							dish.title = localDishesCursor.getString(localDishesCursor.getColumnIndex("name"));
							dish.titlepic = localDishesCursor.getString(localDishesCursor.getColumnIndex("photo"));
							try {
								// The stored descr is decoded with the dish id given as an int. A
								// non-numeric id throws NumberFormatException, which is caught
								// here and leaves smalltext unset.
								dish.smalltext = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(Integer.parseInt(dish.id), localDishesCursor.getString(localDishesCursor.getColumnIndex("descr")));
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}
							// The item_type column becomes is_recipe, which dishItemListener uses
							// to choose the detail screen.
							dish.is_recipe = localDishesCursor.getInt(localDishesCursor.getColumnIndex("item_type"));
							dish.kouwei = localDishesCursor.getString(localDishesCursor.getColumnIndex("dish_kouwei"));
							dish.gongyi = localDishesCursor.getString(localDishesCursor.getColumnIndex("cook_gongyi"));
							dish.make_time = localDishesCursor.getString(localDishesCursor.getColumnIndex("cook_time"));
							dish.step = localDishesCursor.getString(localDishesCursor.getColumnIndex("cook_step"));
							dish.rate = localDishesCursor.getFloat(localDishesCursor.getColumnIndex("rate"));
							dish.is_video = localDishesCursor.getInt(localDishesCursor.getColumnIndex("is_video"));
							localDishes.add(dish);
						}
						localDishesCursor.close();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// With network on an auto refresh, the local page is shown with false
							// as the third argument. The refresh spinner and time stamp are then
							// left for the sync to finish, and dishSyncing stays true.
							if (autoRefresh && NetStateCache.isNetworkConnected(MyCollectionActivity.this)) {
								onDishesLoaded(localDishes, page, false);
								prepareDishSync();
							} else {
								// An auto refresh without network shows local data and marks the
								// tab dirty. The next showAllDishes or edit-mode exit then tries
								// the sync again.
								if (autoRefresh) {
									dishesDirty = true;
								}
								onDishesLoaded(localDishes, page, true);
								dishSyncing = false;
							}
						}
					});
				}
			}.start();
		}

	}

	/**
	 * The third argument, true, means this is the final load of a refresh: the tab's refresh time
	 * is stamped and the spinner stopped. Page 1 replaces the adapter and later pages append to
	 * it.
	 */
	private void onDishesLoaded(List<DishInfo> dishes, int page, boolean isNetwork) {
		// Page 1 builds a new adapter over the fetched list. A full page of 10 sets dishHasMore.
		// Exactly 10 saved dishes therefore show load-more once, and that second load finds
		// nothing and clears the flag.
		if (page == 1) {
			// dishes clear here
			if (dishes != null && dishes.size() >= 1) {
				dishAdapter = new DishCollectionAdapter(imageLoader, this, dishes, editMode, dishItemListener);
				if (dishes.size() < 10) {
					dishHasMore = false;
				} else {
					dishHasMore = true;
				}
			} else {
				// show no data layout
				if (currentTab == 0) {
					listView.showEmptyState();
				}
				// An empty first page clears the old adapter's list in place, so a later
				// setAdapter shows no rows.
				if (dishAdapter != null && dishAdapter.dishes != null) {
					dishAdapter.dishes.clear();
				}
				dishHasMore = false;
			}
			if (currentTab == 0) {

				// A new adapter is attached only while tab 0 is visible. Otherwise it waits in
				// dishAdapter until showAllDishes attaches it.
				listView.setAdapter(dishAdapter);

				if (isNetwork) {
					dishLastRefreshTime = System.currentTimeMillis();
					listView.finishRefresh();
				}

				listView.updateLoadState(dishHasMore, false);
				listView.setRefreshTime(CommonUtils.formatRecentTime(dishLastRefreshTime));
			}
		} else {
			// dishes append here
			if (dishes != null && dishes.size() > 0) {
				// The page counter grows only when rows arrive, so an empty load-more leaves
				// dishPage where it was and only turns off dishHasMore.
				dishPage++;
				dishAdapter.addDishes(dishes);
				if (dishes.size() < 10) {
					dishHasMore = false;
				} else {
					dishHasMore = true;
				}
			} else {
				dishHasMore = false;
			}
			if (currentTab == 0) {
				listView.updateLoadState(dishHasMore, true);
				listView.finishLoadMore();
			}
		}
	}

	/**
	 * These strings are written on prepareDishSync's worker thread and read by syncDishes on that
	 * same thread.
	 */
	String dishIdsSync = "";
	String dishDeletedIdsSync = "";

	/**
	 * Builds two lists of "id:time" pairs joined by commas: one for live rows ("i") and one for
	 * soft-deleted rows ("di"). Example: ids 4 and 9 give "4:1234567890,9:1234567890". Then the
	 * request is sent from this worker thread.
	 */
	private void prepareDishSync() {
		new Thread() {
			public void run() {
				dishIdsSync = "";
				dishDeletedIdsSync = "";
				Cursor cursor = database.rawQuery("select id, operation_time from collection where deleted = ?", new String[] { "0" });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						StringBuilder i = new StringBuilder();
						while (cursor.moveToNext()) {
							// The id is read as an integer and turned back into text, so ids in
							// the list have no leading zeros or quotes.
							String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));

							String time = cursor.getString(cursor.getColumnIndex("operation_time"));
							// Times longer than 10 characters keep only their first 10. Example: a
							// 13-digit millisecond value "1234567890123" becomes "1234567890".
							if (time.length() > 10)
								time = time.subSequence(0, 10).toString();

							i.append(id + ":").append(time).append(",");
						}
						// Drops the trailing comma left by the loop. This runs only when at least
						// one row was read, so the builder is never empty here.
						i.deleteCharAt(i.length() - 1);
						dishIdsSync = i.toString();
					} else {
						dishIdsSync = "";
					}
					cursor.close();
				}

				// Soft-deleted rows stay here until a sync reply names them in delete_ids, so each
				// one is sent again on every sync until then.
				Cursor cursorDel = database.rawQuery("select id, operation_time from collection where deleted = ?", new String[] { "1" });
				if (cursorDel != null) {
					if (cursorDel.getCount() > 0) {
						StringBuilder i = new StringBuilder();
						while (cursorDel.moveToNext()) {

							String id = String.valueOf(cursorDel.getInt(cursorDel.getColumnIndex("id")));
							String time = cursorDel.getString(cursorDel.getColumnIndex("operation_time"));
							if (time.length() > 10)
								time = time.subSequence(0, 10).toString();
							i.append(id + ":").append(time).append(",");
						}
						i.deleteCharAt(i.length() - 1);
						dishDeletedIdsSync = i.toString();
					} else {
						dishDeletedIdsSync = "";
					}
					cursorDel.close();
				}
				syncDishes();
			}
		}.start();
	}

	/**
	 * The "Version:" string combines the app version name with deviceId and is passed to the data
	 * manager as the version argument. Both callbacks go to applyDishSyncResult, with null
	 * standing for failure.
	 */
	private void syncDishes() {
		String version = "Version:sampleapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		if (dishIdsSync != null)
			params.put("i", dishIdsSync);
		if (dishDeletedIdsSync != null)
			params.put("di", dishDeletedIdsSync);

		Map<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("http://api.recipes.example/v5/sync_fav.php", DishCollectionSyncResult.class, version, headers, params, new ContextResponseListener(this, "") {

			@Override
			public void onBaseResponse(Object result) {
				DishCollectionSyncResult syncResult = (DishCollectionSyncResult) result;
				applyDishSyncResult(syncResult);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				applyDishSyncResult(null);
			}
		});
	}

	/**
	 * A non-null result is written to the database on a new thread, and the UI thread then clears
	 * the sync guard and dirty flag and reloads page 1 with autoRefresh false, so no second sync
	 * follows. A null result only clears the guard and, on tab 0, shows the network error.
	 */
	private void applyDishSyncResult(final DishCollectionSyncResult result) {
		if (result != null) {
			new Thread() {
				public void run() {
					if (result.add_data != null) {
						for (int i = 0; i < result.add_data.size(); i++) {
							CollectionSyncDishInfo dish = result.add_data.get(i);
							ContentValues cv = new ContentValues();
							cv.put("id", dish.id);
							cv.put("name", dish.title);
							cv.put("photo", dish.titlepic);
							cv.put("descr", dish.smalltext);
							cv.put("item_type", dish.is_recipe);
							cv.put("cook_step", dish.step);
							cv.put("cook_time", dish.make_time);
							cv.put("dish_kouwei", dish.kouwei);
							cv.put("cook_gongyi", dish.gongyi);
							cv.put("operation_time", dish.timesep);
							cv.put("rate", dish.rate);
							cv.put("is_video", dish.is_video);

							// The delete is not limited to live rows, so a dish the server returns
							// replaces even a soft-deleted local row of the same id and becomes
							// live again.
							database.delete("collection", "id = ?", new String[] { dish.id });
							database.insert("collection", null, cv);
						}
					}
					// delete_ids is a comma-separated id list. Matching rows are removed outright,
					// whether or not they are marked deleted.
					if (result.delete_ids != null && !"".equals(result.delete_ids)) {
						String[] ids = result.delete_ids.split(",");
						for (String id : ids) {
							database.delete("collection", "id = ?", new String[] { id });
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (currentTab == 0) {
								Toast.makeText(MyCollectionActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
							}
							dishesDirty = false;
							dishSyncing = false;
							// The inherited HAS_COLLECT flag is cleared, so onResume does not
							// start another refresh for a change this sync already covered.
							HAS_COLLECT = false;
							dishPage = 1;
							loadDishes(dishPage, false);
						}
					});
				}
			}.start();
		} else {
			// On failure the page already shown from local data stays on screen. Only the guard is
			// released, so a later pull can retry.
			dishSyncing = false;
			if (currentTab == 0) {
				Toast.makeText(MyCollectionActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				listView.showNetworkError();
				listView.finishRefresh();
			}
		}
	}

	int recipePage = 1;
	long recipeLastRefreshTime = 0;

	boolean recipeSyncing = false;
	boolean recipesDirty = false;

	boolean recipeHasMore = false;

	/**
	 * Reads ten live recipes per page, newest create_time first. For each one, up to four member
	 * dish ids are looked up and each dish's photo is taken from the live collection table as a
	 * thumbnail. Members missing from collection give fewer than four photos.
	 */
	private void loadRecipes(final int page, final boolean isAutoRefresh) {
		/******************* 本地加载数据 *******************/
		if (!recipeSyncing) {
			recipeSyncing = true;
			new Thread() {
				public void run() {
					StatisticsHelper.logEvent(MyCollectionActivity.this, "msj4_myFavorite", "sync_1");
					Cursor cursor = database.rawQuery("select * from recipe where deleted = ? order by create_time desc limit " + (page - 1) * 10 + ",10", new String[] { "0" });
					final List<LocalRecipeInfo> recipes = new ArrayList<LocalRecipeInfo>();
					if (cursor != null) {
						while (cursor.moveToNext()) {
							LocalRecipeInfo recipe = new LocalRecipeInfo();
							recipe.id = cursor.getString(cursor.getColumnIndex("recipe_id"));
							recipe.title = cursor.getString(cursor.getColumnIndex("recipe_name"));
							recipe.type = cursor.getInt(cursor.getColumnIndex("type"));
							recipe.tj_type = cursor.getInt(cursor.getColumnIndex("tj_type"));
							recipe.desc = cursor.getString(cursor.getColumnIndex("descr"));

							RecipeUserInfo userInfo = new RecipeUserInfo();
							userInfo.i = cursor.getString(cursor.getColumnIndex("user_id"));
							userInfo.n = cursor.getString(cursor.getColumnIndex("user_name"));
							userInfo.p = cursor.getString(cursor.getColumnIndex("user_photo"));
							recipe.user_info = userInfo;
							/*************
							 * 我的菜单 数据 开始 ***************/

							recipe.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
							// 为了区分我的文章和我的菜单
							recipe.is_mine = cursor.getInt(cursor.getColumnIndex("is_mine"));

							// The stored dish_count is kept as text in recipe_num. onDeleteClick
							// and saveRecipeSyncResult are what keep this count current.
							recipe.recipe_num = "" + cursor.getInt(cursor.getColumnIndex("dish_count"));

							// The "limit 0,4" caps the thumbnail lookups at four per recipe.
							Cursor dishesCursor = database.rawQuery("select id from dish_in_recipe where recipe_name = ? and deleted = 0 limit 0,4", new String[] { recipe.title });

							if (dishesCursor != null) {

								if (dishesCursor.getCount() > 0) {
									recipe.photos = new ArrayList<String>();
									while (dishesCursor.moveToNext()) {
										String dishId = dishesCursor.getString(dishesCursor.getColumnIndex("id"));

										Cursor dishCursor = database.rawQuery("select photo from collection where id = ? and deleted = 0 limit 0,1", new String[] { dishId });

										if (dishCursor != null) {
											if (dishCursor.moveToFirst()) {
												String url = dishCursor.getString(dishCursor.getColumnIndex("photo"));
												recipe.photos.add(url);
											}
											dishCursor.close();
										}
									}
								}

								dishesCursor.close();
							}
							// Every local row is set to item_type 0, so the check below always
							// adds it. recipeItemListener's mine branch then handles clicks
							// without looking at item_type.
							recipe.item_type = 0;
							if (recipe.item_type == 0)
								recipes.add(recipe);
						}
						cursor.close();
					}
					// This has the same two branches as loadDishes. With network, the local page
					// is shown and prepareRecipeSync keeps recipeSyncing set until
					// saveRecipeSyncResult or a failed sync clears it.
					runOnUiThread(new Runnable() {
						public void run() {
							if (isAutoRefresh && NetStateCache.isNetworkConnected(MyCollectionActivity.this)) {
								onRecipesLoaded(recipes, page, false);
								prepareRecipeSync();
							} else {
								if (isAutoRefresh) {
									recipesDirty = true;
								}
								onRecipesLoaded(recipes, page, true);
								recipeSyncing = false;
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * These are filled by prepareRecipeSync on its worker thread and sent by syncRecipes. A null
	 * value leaves that parameter out of the request.
	 */
	String recipeSyncIds;
	String recipeDishSyncIds;
	String deletedRecipeSyncIds;
	String recipeDescriptionsSync;

	/**
	 * Builds four parameters. i holds live recipes with their members; di holds deleted
	 * memberships grouped by recipe id; dc holds deleted recipe ids; descr is a JSON object of
	 * name to description. All four are reset to null first, so values from an earlier sync never
	 * leak in.
	 */
	private void prepareRecipeSync() {
		new Thread() {
			public void run() {
				recipeSyncIds = null;
				recipeDishSyncIds = null;
				deletedRecipeSyncIds = null;
				recipeDescriptionsSync = null;
				Cursor cursor = database.rawQuery("select * from recipe where deleted = 0", null);
				if (cursor != null) {

					if (cursor.getCount() > 0) {
						StringBuilder i = new StringBuilder();
						HashMap<String, String> descriptions = new HashMap<String, String>();
						while (cursor.moveToNext()) {
							String id = cursor.getString(cursor.getColumnIndex("recipe_id"));
							String name = cursor.getString(cursor.getColumnIndex("recipe_name"));
							String description = cursor.getString(cursor.getColumnIndex("descr"));
							// A null description is sent as an empty string, so every live recipe
							// name appears in the descr object.
							if (description == null) {
								description = "";
							}
							descriptions.put(name, description);
							String time = cursor.getString(cursor.getColumnIndex("operation_time"));
							// Recipes never changed since creation have no operation_time, so
							// create_time is used instead.
							if (time == null) {
								time = cursor.getString(cursor.getColumnIndex("create_time"));
							}

							// Records are separated by "@@". Each one reads
							// "recipeId;name;dishId:time,...;recipeTime;0". Example:
							// "5;Lunch;11:1234567890,12:1234567890;1234567890;0".
							if (i.length() > 0) {
								i.append("@@");
							}
							i.append(id).append(";").append(name).append(";");
							// 成员菜品id

							Cursor dishCursor = database.rawQuery("select id,operation_time from dish_in_recipe where recipe_name = ? and deleted = 0", new String[] { name });

							if (dishCursor != null) {
								while (dishCursor.moveToNext()) {
									String dishId = dishCursor.getString(dishCursor.getColumnIndex("id"));
									String dishTime = dishCursor.getString(dishCursor.getColumnIndex("operation_time"));
									if (dishTime.length() >= 10)
										dishTime = dishTime.substring(0, 10);
									i.append(dishId + ":").append(dishTime).append(",");
								}
								// The trailing comma is removed only when the recipe has members.
								// A recipe with none leaves an empty field, as in
								// "5;Lunch;;1234567890;0".
								if (dishCursor.getCount() > 0)
									i.deleteCharAt(i.length() - 1);
								dishCursor.close();
							}

							// As with dish times, only the first 10 characters of the recipe time
							// are kept.
							if (time.length() >= 10)
								time = time.substring(0, 10);
							i.append(";").append(time).append(";");
							i.append("0");
						}
						recipeSyncIds = i.toString();
						System.out.println(recipeSyncIds);
						// Values go through JSONObject.quote, so quotes and control characters in
						// names or descriptions are escaped. Recipes sharing a name keep only the
						// last description read, because the HashMap is keyed by name.
						String descriptionParam = null;
						if (!descriptions.isEmpty()) {
							descriptionParam = "{";
							for (Map.Entry<String, String> tmp : descriptions.entrySet()) {
								descriptionParam += JSONObject.quote(tmp.getKey()) + ":";
								descriptionParam += JSONObject.quote(tmp.getValue()) + ",";
							}

							// Cuts off the trailing comma after the last pair before the closing
							// brace is added.
							descriptionParam = descriptionParam.substring(0, descriptionParam.lastIndexOf(","));
							descriptionParam += "}";
						}

						recipeDescriptionsSync = descriptionParam;
					} else {
						// A table with no live recipes still sends i as an empty string, while
						// descr stays null and is left out.
						recipeSyncIds = "";
					}
					cursor.close();
				} else {
					recipeSyncIds = "";
				}

				// di groups deleted memberships as "rid;id:time,id:time@@rid;id:time". Times here
				// are sent whole, without the 10-character cut used above.
				Cursor cursor2 = database.rawQuery("select * from dish_in_recipe where deleted = ?", new String[] { "1" });

				if (cursor2 != null) {

					if (cursor2.getCount() > 0) {
						StringBuilder i = new StringBuilder();
						String lastName = "";
						while (cursor2.moveToNext()) {

							String rid = cursor2.getString(cursor2.getColumnIndex("recipe_id"));
							String name = cursor2.getString(cursor2.getColumnIndex("recipe_name"));
							String id = cursor2.getString(cursor2.getColumnIndex("id"));
							String time = cursor2.getString(cursor2.getColumnIndex("operation_time"));
							// A new group starts whenever a row with a recipe id has a different
							// recipe name from the row before. Rows of one recipe only stay in one
							// group if the query returns them next to each other.
							if (rid != null && !name.equals(lastName)) {
								if (i.length() > 0) {
									i.deleteCharAt(i.length() - 1);
									i.append("@@");
								}
								i.append(rid + ";");
							} else {
								// A row with a null recipe_id is added to the previous group, and
								// lastName keeps the earlier name so grouping carries on.
								name = lastName;
							}
							i.append(id + ":").append(time).append(",");
							lastName = name;
						}
						// Removes the trailing comma of the last group.
						if (i.length() > 0) {
							i.deleteCharAt(i.length() - 1);
						}
						recipeDishSyncIds = i.toString();
					} else {
						recipeDishSyncIds = "";
					}
					cursor2.close();
				} else {
					recipeDishSyncIds = "";
				}

				// 获取需要删除的菜谱
				Cursor cursorDel = database.rawQuery("select recipe_id from recipe where deleted = ?", new String[] { "1" });
				// Deleted recipes are listed by recipe_id only, joined by "@@".
				if (cursorDel != null) {
					if (cursorDel.getCount() > 0) {
						StringBuilder i = new StringBuilder();
						while (cursorDel.moveToNext()) {
							String rid = cursorDel.getString(cursorDel.getColumnIndex("recipe_id"));
							i.append(rid + "@@");
						}
						// Both characters of the final "@@" are removed. Example: "3@@7@@" becomes
						// "3@@7".
						if (i.length() > 2) {
							i.deleteCharAt(i.length() - 1);
							i.deleteCharAt(i.length() - 1);
						}
						deletedRecipeSyncIds = i.toString();
					} else {
						deletedRecipeSyncIds = "";
					}
					cursorDel.close();
				} else {
					deletedRecipeSyncIds = "";
				}

				// The request is sent from this worker thread once all four strings are ready.
				syncRecipes();
			}
		}.start();
	}

	/**
	 * The request carries the same version string and Basic credentials as syncDishes. Success and
	 * failure both go to applyRecipeSyncResult, with null standing for failure.
	 */
	private void syncRecipes() {
		String version = "Version:sampleapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		if (recipeSyncIds != null)
			params.put("i", recipeSyncIds);
		if (recipeDishSyncIds != null)
			params.put("di", recipeDishSyncIds);
		if (deletedRecipeSyncIds != null)
			params.put("dc", deletedRecipeSyncIds);
		if (recipeDescriptionsSync != null)
			params.put("descr", recipeDescriptionsSync);

		Map<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("http://api.recipes.example/v5/sync_fav_caidan.php", RecipeCollectionSyncResult.class, version, headers, params, new ContextResponseListener(this,
				"") {

			@Override
			public void onBaseResponse(Object result) {
				RecipeCollectionSyncResult recipeCollectionSyncResult = (RecipeCollectionSyncResult) result;
				applyRecipeSyncResult(recipeCollectionSyncResult);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				applyRecipeSyncResult(null);
			}
		});
	}

	/**
	 * The reply is written to the database on its own thread. On failure, recipeSyncing is
	 * released so a later pull can retry, and the locally shown page stays.
	 */
	private void applyRecipeSyncResult(final RecipeCollectionSyncResult result) {
		if (result != null) {
			new Thread() {
				public void run() {
					saveRecipeSyncResult(result);
				}
			}.start();

		} else {
			recipeSyncing = false;
			if (currentTab == 1) {
				Toast.makeText(MyCollectionActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				listView.finishRefresh();
				listView.showNetworkError();
			}

		}
	}

	/**
	 * Merges the server's view into the recipe, collection and dish_in_recipe tables, then reloads
	 * page 1 on the UI thread with no sync, which also clears recipesDirty and recipeSyncing. Hard
	 * deletes come from del_menu (whole recipes, by name) and del_recipe (single memberships, by
	 * name and dish id).
	 */
	private void saveRecipeSyncResult(RecipeCollectionSyncResult result) {
		if (result.add_data != null) {
			for (SyncRecipeInfo recipe : result.add_data) {

				// is_n "0" marks a recipe the device already knows by name. Only a local row whose
				// recipe_id is still "0" is changed: it receives the server id, description and
				// current user, and its memberships get the id as well.
				if ("0".equals(recipe.is_n)) {
					Cursor cursor = database.rawQuery("select recipe_id from recipe where recipe_name = ? and deleted = 0", new String[] { recipe.n });
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String rid = cursor.getString(cursor.getColumnIndex("recipe_id"));
							if ("0".equals(rid)) {
								ContentValues cv0 = new ContentValues();
								cv0.put("recipe_id", recipe.i);
								cv0.put("descr", recipe.descr);
								// 取user_id
								if (UserSession.getInstance().userInfo != null) {
									UserInfo userInfo = UserSession.getInstance().userInfo;
									cv0.put("user_id", userInfo.user_id);
									cv0.put("user_name", userInfo.user_name);
									cv0.put("user_photo", userInfo.photo_40);
								} else {
									cv0.put("user_id", "");
									cv0.put("user_name", "");
									cv0.put("user_photo", "");
								}
								database.update("recipe", cv0, "recipe_name = ? and deleted = 0", new String[] { recipe.n });

								ContentValues cv1 = new ContentValues();
								cv1.put("recipe_id", recipe.i);

								database.update("dish_in_recipe", cv1, "recipe_name = ? and deleted = 0", new String[] { recipe.n });
							}
						}
						cursor.close();
					}
				} else {
					// For any other is_n, a new recipe row is inserted only when no row with that
					// name exists, deleted or not. An existing row is left as it is, although its
					// dishes below are still merged.
					ContentValues cv = new ContentValues();
					cv.put("recipe_id", recipe.i);
					cv.put("recipe_name", recipe.n);
					cv.put("descr", recipe.descr);
					if (recipe.d != null && recipe.d.size() > 0) {
						cv.put("recipe_photo", recipe.d.get(0).titlepic);
					}
					if (recipe.d != null) {
						cv.put("dish_count", recipe.d.size());
					}

					// 取user_id
					if (UserSession.getInstance().userInfo != null) {
						UserInfo userInfo = UserSession.getInstance().userInfo;
						cv.put("user_id", userInfo.user_id);
						cv.put("user_name", userInfo.user_name);
						cv.put("user_photo", userInfo.photo_40);
					} else {
						cv.put("user_id", "");
						cv.put("user_name", "");
						cv.put("user_photo", "");
					}
					// create_time takes the is_n value, which is what loadRecipes sorts by.
					cv.put("create_time", recipe.is_n);
					// The two default lists are tagged by exact name, with -3 and -2, so that
					// deleteMyRecipe can refuse to delete them. All other recipes get 1.
					if ("我的菜单".equals(recipe.n)) {
						cv.put("is_mine", -3); // -3表示我的(系统默认)菜单
					} else if ("我的文章".equals(recipe.n)) {
						cv.put("is_mine", -2);
					} else {
						cv.put("is_mine", 1);
					}

					cv.put("deleted", 0);
					Cursor cursor = database.rawQuery("select * from recipe where recipe_name=?", new String[] { recipe.n });
					if (!cursor.moveToNext()) {
						database.insert("recipe", null, cv);
					}
				}
				if (recipe.d != null) {
					for (CollectionSyncDishInfo dish : recipe.d) {
						ContentValues cv2 = new ContentValues();
						try {
							// Numeric ids are stored as integers and anything else is stored as
							// text.
							cv2.put("id", Integer.parseInt(dish.id));
						} catch (NumberFormatException e) {
							cv2.put("id", dish.id);
						}
						cv2.put("name", dish.title);
						cv2.put("photo", dish.titlepic);
						cv2.put("descr", dish.smalltext);
						cv2.put("item_type", dish.is_recipe);

						cv2.put("cook_step", dish.step);
						cv2.put("cook_time", dish.make_time);
						cv2.put("dish_kouwei", dish.kouwei);
						cv2.put("cook_gongyi", dish.gongyi);
						cv2.put("deleted", 0);
						cv2.put("operation_time", dish.timesep);
						cv2.put("rate", dish.rate);
						cv2.put("is_video", dish.is_video);
						// Only the live row with this id is replaced. A soft-deleted row for the
						// same dish stays next to the new live one.
						database.delete("collection", "id = ? and deleted = 0", new String[] { dish.id });
						database.insert("collection", null, cv2);

						// 菜品与菜单
						ContentValues cv3 = new ContentValues();
						cv3.put("recipe_id", recipe.i);
						cv3.put("recipe_name", recipe.n);
						cv3.put("id", dish.id);
						cv3.put("operation_time", dish.timesep);
						cv3.put("deleted", 0);
						// Membership rows are replaced by recipe name and dish id, so repeating a
						// sync does not duplicate them.
						database.delete("dish_in_recipe", "recipe_name = ? and id = ? and deleted = 0", new String[] { recipe.n, dish.id });
						database.insert("dish_in_recipe", null, cv3);
					}
					// 更新
					Cursor cursorCount = database.rawQuery("select id from dish_in_recipe where recipe_id = ? and deleted = 0 ", new String[] { recipe.i });

					// dish_count is recounted from live memberships by server id rather than
					// trusted from the reply. Example: 3 dishes from the server plus 2 other live
					// members give 5.
					if (cursorCount != null) {
						int count = cursorCount.getCount();
						cursorCount.close();
						ContentValues cv4 = new ContentValues();
						cv4.put("dish_count", count);
						database.update("recipe", cv4, "recipe_id = ? and deleted = 0", new String[] { recipe.i });
					}
				}
			}
		}
		// del_menu holds recipe names, and each matching row is removed outright whatever its
		// deleted flag.
		if (result.del_menu != null) {
			for (String menu : result.del_menu) {
				database.delete("recipe", "recipe_name = ?", new String[] { menu });
			}
		}
		if (result.del_recipe != null) {
			for (DelDishInRecipeInfo recipe : result.del_recipe) {
				if (recipe.ids != null) {
					for (String id : recipe.ids) {
						database.delete("dish_in_recipe", "recipe_name = ? and id = ?", new String[] { recipe.name, id });
					}
				}
			}
		}
		// Reloading with isAutoRefresh false runs the final local load that stamps the refresh
		// time and stops the spinner.
		runOnUiThread(new Runnable() {
			public void run() {
				if (currentTab == 1) {
					Toast.makeText(MyCollectionActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
				}
				recipesDirty = false;
				recipeSyncing = false;
				HAS_COLLECT = false;
				recipePage = 1;
				loadRecipes(recipePage, false);
			}
		});
	}

	/**
	 * Mirrors onDishesLoaded for myRecipeAdapter. It uses the same page size of 10, so a full page
	 * sets recipeHasMore, and recipePage advances only on a non-empty append.
	 */
	private void onRecipesLoaded(List<LocalRecipeInfo> recipes, int page, boolean isNetwork) {

		if (page == 1) {
			// recipes clear here
			if (recipes != null && recipes.size() > 0) {
				int thumbWidth = (int) ((displayWidth - 40 * density / 160.f) / 4);
				myRecipeAdapter = new RecipeAdapter(imageLoader, this, recipes, thumbWidth, displayWidth, density, true, editMode, recipeItemListener);
				if (recipes.size() < 10) {
					recipeHasMore = false;
				} else {
					recipeHasMore = true;
				}
			} else {
				recipeHasMore = false;
			}
			if (currentTab == 1) {
				listView.setAdapter(myRecipeAdapter);

				if (isNetwork) {
					recipeLastRefreshTime = System.currentTimeMillis();
					listView.finishRefresh();
				}
				listView.updateLoadState(recipeHasMore, false);
				listView.setRefreshTime(CommonUtils.formatRecentTime(recipeLastRefreshTime));
			}
		} else {
			// recipes append here
			if (recipes != null && recipes.size() > 0) {
				recipePage++;
				myRecipeAdapter.appendItems(recipes);
				if (recipes.size() < 10) {
					recipeHasMore = false;
				} else {
					recipeHasMore = true;
				}
			} else {
				recipeHasMore = false;
			}
			if (currentTab == 1) {
				listView.updateLoadState(recipeHasMore, true);
				listView.finishLoadMore();
			}
		}
	}

	/**
	 * Collected menus come from the server only. collectedLoading blocks a second request while
	 * one is in flight, and a page of 5 or more counts as full.
	 */
	int collectedPage = 1;
	long collectedLastRefreshTime = 0;
	boolean collectedLoading = false;

	boolean collectedDirty = false;
	boolean collectedHasMore = false;

	/**
	 * The page number goes to the server as is. onCollectedMenusLoaded advances collectedPage only
	 * when items come back.
	 */
	private void loadCollectedMenus(final int page) {
		UserInfo userInfo = UserSession.getInstance().userInfo;
		// Without a usable user id, no request is made and the page is treated as empty. On page 1
		// that clears the list.
		if (null == userInfo || TextUtils.isEmpty(userInfo.user_id) || userInfo.user_id.equals("0")) {
			onCollectedMenusLoaded(null, page);
		} else if (!collectedLoading) {

			collectedLoading = true;

			String version = "Version:sampleapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			if (UserSession.getInstance().userInfo != null && UserSession.getInstance().userInfo.user_id != null)
				params.put("uid", UserSession.getInstance().userInfo.user_id);
			params.put("ut", "fav_caidan");
			params.put("page", String.valueOf(page));

			Map<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			UILApplication.dataManager.request("http://api.recipes.example/v5/user_info.php?ut=fav_caidan", CollectedCaiDanResult.class, version, headers, params, new ContextResponseListener(this,
					"") {

				@Override
				public void onBaseResponse(Object result) {
					CollectedCaiDanResult caidanResult = (CollectedCaiDanResult) result;
					if (caidanResult != null) {
						// Only a non-null reply clears collectedDirty, so a null reply or an error
						// leaves the tab dirty and it retries when next shown.
						collectedDirty = false;
						onCollectedMenusLoaded(caidanResult.data, page);
					} else {
						onCollectedMenusLoaded(null, page);
					}

					collectedLoading = false;
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Even on error, onCollectedMenusLoaded runs with null so that the spinner and
					// load-more footer are reset.
					if (currentTab == 2) {
						Toast.makeText(MyCollectionActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
						listView.showNetworkError();
					}
					onCollectedMenusLoaded(null, page);
					collectedLoading = false;
				}
			});
		}
	}

	/**
	 * Page 1 replaces collectedRecipeAdapter or clears its items, and later pages append. Example:
	 * a reply of 5 menus sets collectedHasMore and 4 clears it. The refresh time is stamped only
	 * when page 1 holds at least one menu.
	 */
	private void onCollectedMenusLoaded(List<LocalRecipeInfo> caidans, int page) {
		if (page == 1) {
			// recipes clear here
			if (caidans != null && caidans.size() > 0) {
				int thumbWidth = (int) ((displayWidth - 40 * density / 160.f) / 4);
				collectedRecipeAdapter = new RecipeAdapter(imageLoader, this, caidans, thumbWidth, displayWidth, density, false, editMode, recipeItemListener);
				if (caidans.size() < 5) {
					collectedHasMore = false;
				} else {
					collectedHasMore = true;
				}
				if (currentTab == 2) {
					listView.setAdapter(collectedRecipeAdapter);
					listView.finishRefresh();
					listView.updateLoadState(collectedHasMore, false);
					collectedLastRefreshTime = System.currentTimeMillis();
					listView.setRefreshTime(CommonUtils.formatRecentTime(collectedLastRefreshTime));
				}
			} else {
				collectedHasMore = false;
				// An empty first page empties the existing adapter's list in place. If no adapter
				// exists yet, setAdapter below gets null.
				if (collectedRecipeAdapter != null && collectedRecipeAdapter.items != null) {
					collectedRecipeAdapter.items.clear();
				}
				if (currentTab == 2) {
					listView.setAdapter(collectedRecipeAdapter);
					listView.finishRefresh();
					listView.updateLoadState(collectedHasMore, false);
				}
			}
		} else {
			// recipes append here
			if (caidans != null && caidans.size() > 0) {
				collectedPage++;
				collectedRecipeAdapter.appendItems(caidans);
				if (caidans.size() < 5) {
					collectedHasMore = false;
				} else {
					collectedHasMore = true;
				}
			} else {
				collectedHasMore = false;
			}
			if (currentTab == 2) {
				listView.finishLoadMore();
				listView.updateLoadState(collectedHasMore, true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// 注册成功回调
			if (resultCode == 201) {
				// Request code 100 comes from showLoginOrRegister. Result 201 with register
				// "success" and result 101 with login "success" lead to the same steps.
				if (data != null) {
					String register = data.getStringExtra("register");
					if (register != null) {
						if ("success".equals(register)) {

							// After a login, the login broadcast is sent and all three tabs are
							// marked dirty, because their data belongs to the new account. Only
							// the current tab refreshes now; the others reload when shown.
							sendBroadcast(new Intent("com.caltarel.meishi.action.login"));
							dishesDirty = true;
							recipesDirty = true;
							collectedDirty = true;
							listView.startRefresh();
						}
					}
				}
			} else if (resultCode == 101 && data != null) {
				String login = data.getStringExtra("login");
				if (login != null) {
					if ("success".equals(login)) {
						sendBroadcast(new Intent("com.caltarel.meishi.action.login"));
						dishesDirty = true;
						recipesDirty = true;
						collectedDirty = true;
						listView.startRefresh();
					}
				}
			}
		} else if (requestCode == 300) {
			// Code 300 is used by the recipe detail screens opened from the recipe listener. A
			// RESULT_OK return refreshes the current tab.
			if (resultCode == RESULT_OK) {
				listView.startRefresh();
			}
		} else if (requestCode == 1) {
			// Code 1 is the create-recipe screen, and it signals success with result code 1 rather
			// than RESULT_OK.
			if (resultCode == 1) {
				listView.startRefresh();
			}
		}
	}

	@Override
	public void onPause() {
		StatisticsHelper.recordPageView("msj4_myFavorite");
		super.onPause();
	}

	/**
	 * The inherited collect flags report changes made on other screens. Saved-dish changes refresh
	 * the current local tab and mark the other one dirty. Collected-menu changes refresh tab 2 if
	 * it is visible and otherwise set collectedDirty.
	 */
	@Override
	public void onResume() {
		StatisticsHelper.recordEvent("msj4_myFavorite");
		StatisticsHelper.endSession(this,"msj4_myFavorite");
		super.onResume();
		// On tab 2 neither local tab is refreshed now. Both are only marked dirty, so they reload
		// when shown.
		if (HAS_CANCEL_COLLECT || HAS_COLLECT) {
			if (currentTab == 0) {
				listView.startRefresh();
				recipesDirty = true;
			} else if (currentTab == 1) {
				listView.startRefresh();
				dishesDirty = true;
			} else if (currentTab == 2) {
				dishesDirty = true;
				recipesDirty = true;
			}
			HAS_CANCEL_COLLECT = false;
			HAS_COLLECT = false;
		}
		if (HAS_COLLECT_OTHER || HAS_CANCEL_COLLECT_OTHER) {
			HAS_COLLECT_OTHER = false;
			HAS_CANCEL_COLLECT_OTHER = false;
			if (currentTab == 2) {
				listView.startRefresh();
			} else {
				collectedDirty = true;
			}
		}
	}
}
