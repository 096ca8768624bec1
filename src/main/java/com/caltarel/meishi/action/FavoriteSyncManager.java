/*
 * Keeps the local favorites tables (collection, recipe, dish_in_recipe) in step with a server.
 * Each public start method runs under the instance lock. It returns at once if its busy flag is
 * set; otherwise it sets the flag, opens the database once and starts a worker thread. The worker
 * flattens local rows into delimited key strings kept in fields, then sends those strings through
 * UILApplication.dataManager. The fetch paths hand the server's reply to another thread, which
 * inserts added rows, removes deleted ones and then clears the flag. A full sync only uploads, and
 * when run for logout it then wipes local favorites.
 */
package com.caltarel.meishi.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.CollectionSyncDishInfo;
import com.caltarel.meishi.mode.DelDishInRecipeInfo;
import com.caltarel.meishi.mode.SyncRecipeInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DishCollectionSyncResult;
import com.caltarel.meishi.netresponse.RecipeCollectionSyncResult;
import com.caltarel.meishi.util.ApiRequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class FavoriteSyncManager {

	/**
	 * Created lazily by getInstance, so every caller shares the flags, key strings and database
	 * handle below.
	 */
	private static FavoriteSyncManager instance;
	/**
	 * Set by startFullSync or startCollectionSync. Cleared by the network error handler, by the
	 * full-sync success handler, or when the downloaded result has been applied; while set,
	 * further collection syncs return at once.
	 */
	boolean collectionSyncing = false;
	/**
	 * The recipe-side counterpart of collectionSyncing, cleared by the matching recipe or
	 * full-sync handlers.
	 */
	boolean recipeSyncing = false;

	private FavoriteSyncManager() {

	}

	/**
	 * Checks for null, then checks again under the class lock, so concurrent first calls build
	 * only one instance.
	 */
	public static FavoriteSyncManager getInstance() {
		if (instance == null) {
			synchronized (FavoriteSyncManager.class) {
				if (instance == null) {
					instance = new FavoriteSyncManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Opened on the first sync by initDatabase and reused afterwards; the same handle serves every
	 * later read and write in this class.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Comma-joined "id:time" pairs for collection rows with deleted = 0, each time cut to 10
	 * characters. For example, rows (12, "123456789012") and (15, "12345") give
	 * "12:1234567890,15:12345".
	 */
	String activeCollectionKeys;
	/**
	 * Same format as activeCollectionKeys, built from rows with deleted = 1.
	 */
	String deletedCollectionKeys;
	/**
	 * Recipes joined by "@@", each written as "recipeId;recipeName;dishId:time,...;recipeTime;0".
	 */
	String recipeSyncState;
	/**
	 * Groups of deleted dish_in_recipe rows joined by "@@", each written as
	 * "recipeId;id:time,id:time".
	 */
	String deletedDishInRecipeState;
	/**
	 * recipe_id values of recipes marked deleted, joined by "@@".
	 */
	String deletedRecipeIds;

	/**
	 * Works only while database is null, so the Context passed to later syncs is ignored.
	 */
	private void initDatabase(Context context) {
		if (database == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getReadableDatabase();
		}
	}

	public synchronized void startFullSync(final Context context, final UserInfo userInfo, final boolean isLogoutSync) {
		// A full sync reads and writes both sets of key fields, so it refuses to run while either
		// partial sync is active.
		if (collectionSyncing || recipeSyncing) {
			return;
		}
		// Both flags are set before the thread starts, so a second call that gets the lock next
		// sees the sync as busy.
		collectionSyncing = true;
		recipeSyncing = true;
		initDatabase(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both loads must finish before postLocalChanges, because it reads the strings
				// they leave in the fields.
				loadCollectionKeys();
				loadRecipeKeys();
				postLocalChanges(context, userInfo, isLogoutSync);
			}
		}).start();
	}

	/**
	 * Runs the same query twice, first with deleted = 0 and then with deleted = 1, and fills one
	 * key string per pass.
	 */
	private void loadCollectionKeys() {
		// Reset first, so that a null cursor leaves an empty string rather than the previous run's
		// value.
		activeCollectionKeys = "";
		deletedCollectionKeys = "";
		String where = "deleted = ?";
		String[] args;

		args = new String[] { "0" };
		Cursor collectCursor = database.rawQuery(
				"select id, operation_time from collection where " + where, args);

		if (collectCursor != null) {
			if (collectCursor.getCount() > 0) {
				StringBuilder sb = new StringBuilder();
				String itemId, operationTime;
				while (collectCursor.moveToNext()) {
					itemId = String.valueOf(collectCursor.getInt(collectCursor
							.getColumnIndex("id")));
					operationTime = collectCursor
							.getString(collectCursor
									.getColumnIndex("operation_time"));
					// Keeps only the first 10 characters; shorter values pass through unchanged.
					operationTime = operationTime.length() > 10 ? operationTime
							.substring(0, 10) : operationTime;
					sb.append(itemId + ":" + operationTime + ",");
				}
				// getCount() > 0 means at least one pair was appended, so there is always a
				// trailing comma to remove.
				sb.deleteCharAt(sb.length() - 1);
				activeCollectionKeys = sb.toString();
			} else {
				activeCollectionKeys = "";
			}
			collectCursor.close();
		}

		// Second pass over the same query, now for rows marked deleted.
		args = new String[] { "1" };
		collectCursor = database.rawQuery(
				"select id, operation_time from collection where " + where, args);
		if (collectCursor != null) {
			if (collectCursor.getCount() > 0) {
				StringBuilder sb = new StringBuilder();
				String itemId, operationTime;
				while (collectCursor.moveToNext()) {
					itemId = String.valueOf(collectCursor.getInt(collectCursor
							.getColumnIndex("id")));
					operationTime = collectCursor
							.getString(collectCursor
									.getColumnIndex("operation_time"));
					operationTime = operationTime.length() > 10 ? operationTime
							.substring(0, 10) : operationTime;
					sb.append(itemId + ":" + operationTime + ",");
				}
				sb.deleteCharAt(sb.length() - 1);
				deletedCollectionKeys = sb.toString();
			} else {
				deletedCollectionKeys = "";
			}
			collectCursor.close();
		}
	}

	/**
	 * Builds recipeSyncState, deletedDishInRecipeState and deletedRecipeIds from three queries in
	 * that order.
	 */
	private void loadRecipeKeys() {
		Cursor recipeCursor = database
				.rawQuery("select * from recipe where deleted = 0", null);
		Cursor dishInRecipeCursor;
		if (recipeCursor != null) {
			if (recipeCursor.getCount() > 0) {
				StringBuilder sb = new StringBuilder();
				String recipeId, recipeName, operationTime;
				while (recipeCursor.moveToNext()) {
					recipeId = recipeCursor.getString(recipeCursor
							.getColumnIndex("recipe_id"));
					recipeName = recipeCursor
							.getString(recipeCursor
									.getColumnIndex("recipe_name"));
					operationTime = recipeCursor
							.getString(recipeCursor
									.getColumnIndex("operation_time"));
					// Falls back to create_time when operation_time is null, because
					// operation_time is cut with length() further down.
					if (operationTime == null) {
						operationTime = recipeCursor
								.getString(recipeCursor
										.getColumnIndex("create_time"));
					}
					// Puts "@@" between recipes, never before the first one.
					if (sb.length() > 0) {
						sb.append("@@");
					}
					sb.append(recipeId + ";" + recipeName + ";");
					// Dishes are matched to the recipe by recipe_name, not by recipe_id.
					dishInRecipeCursor = database
							.rawQuery(
									"select id,operation_time from dish_in_recipe where recipe_name = ? and deleted = 0",
									new String[] { recipeName });

					if (dishInRecipeCursor != null) {
						String dishInRecipeId, dishInRecipeOperationTime;
						while (dishInRecipeCursor.moveToNext()) {
							dishInRecipeId = dishInRecipeCursor
									.getString(dishInRecipeCursor
											.getColumnIndex("id"));
							dishInRecipeOperationTime = dishInRecipeCursor
									.getString(dishInRecipeCursor
											.getColumnIndex("operation_time"));
							dishInRecipeOperationTime = dishInRecipeOperationTime
									.length() >= 10 ? dishInRecipeOperationTime
									.substring(0, 10) : dishInRecipeOperationTime;
							sb.append(dishInRecipeId + ":"
									+ dishInRecipeOperationTime + ",");
						}
						// The comma is removed only when dishes were found; a recipe with no
						// dishes gives an empty middle field, as in "7;Soup;;1234567890;0".
						if (dishInRecipeCursor.getCount() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						dishInRecipeCursor.close();
					}
					// For example, recipe 7 "Soup" with dishes 3 and 4 gives
					// "7;Soup;3:1234567890,4:1234567890;1234567890;0".
					sb.append(";"
							+ (operationTime.length() >= 10 ? operationTime
									.substring(0, 10) : operationTime) + ";");
					sb.append("0");
				}
				recipeSyncState = sb.toString();
			} else {
				recipeSyncState = "";
			}
			recipeCursor.close();
		} else {
			recipeSyncState = "";
		}

		// The time is sent here as stored, without the 10-character cut the other strings get.
		dishInRecipeCursor = database.rawQuery(
				"select * from dish_in_recipe where deleted = ?", new String[] { "1" });
		if (dishInRecipeCursor != null) {
			if (dishInRecipeCursor.getCount() > 0) {
				StringBuilder sb = new StringBuilder();
				String recipeId, lastRecipeName, deletedId, deletedTime;
				String recipeName = "";
				lastRecipeName = "";
				while (dishInRecipeCursor.moveToNext()) {
					recipeId = dishInRecipeCursor
							.getString(dishInRecipeCursor
									.getColumnIndex("recipe_id"));
					recipeName = dishInRecipeCursor
							.getString(dishInRecipeCursor
									.getColumnIndex("recipe_name"));
					deletedId = dishInRecipeCursor
							.getString(dishInRecipeCursor
									.getColumnIndex("id"));
					deletedTime = dishInRecipeCursor
							.getString(dishInRecipeCursor
									.getColumnIndex("operation_time"));
					// A new group starts only when recipe_id is non-null and the name differs from
					// the previous row's name. Rows with a null recipe_id join the current group
					// and keep lastRecipeName, so grouping follows the order in which rows come
					// back.
					if (recipeId == null
							|| recipeName.equals(lastRecipeName)) {
						recipeName = lastRecipeName;
					} else {
						// Before a new group, the previous group's trailing comma is replaced by
						// "@@". For example, rows (r1,A,5), (r1,A,6), (r2,B,9) give
						// "r1;5:t,6:t@@r2;9:t".
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
							sb.append("@@");
						}
						sb.append(recipeId + ";");
					}
					sb.append(deletedId + ":" + deletedTime + ",");
					lastRecipeName = recipeName;
				}
				// Removes the final trailing comma of the last group.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				deletedDishInRecipeState = sb.toString();
			} else {
				deletedDishInRecipeState = "";
			}
			dishInRecipeCursor.close();
		} else {
			deletedDishInRecipeState = "";
		}

		recipeCursor = database.rawQuery(
				"select recipe_id from recipe where deleted = ?", new String[] { "1" });
		if (recipeCursor != null) {
			if (recipeCursor.getCount() > 0) {
				StringBuilder sb = new StringBuilder();
				String recipeId;
				while (recipeCursor.moveToNext()) {
					recipeId = recipeCursor.getString(recipeCursor
							.getColumnIndex("recipe_id"));
					sb.append(recipeId + "@@");
				}
				// Two deleteCharAt calls strip the trailing "@@". For example, "4@@9@@" becomes
				// "4@@9".
				if (sb.length() > 2) {
					sb.deleteCharAt(sb.length() - 1);
					sb.deleteCharAt(sb.length() - 1);
				}
				deletedRecipeIds = sb.toString();
			} else {
				deletedRecipeIds = "";
			}
			recipeCursor.close();
		} else {
			deletedRecipeIds = "";
		}
	}

	/**
	 * Uploads every key string in one request, with a null response class. If userInfo is null the
	 * request goes without an Authorization header, and an encoding failure is printed and also
	 * leaves the header out.
	 */
	private void postLocalChanges(final Context context,
			final UserInfo userInfo, final boolean isLogoutSync) {
		final String searchUrl = "https://api.cookbook.example/v2/sync_fav_caidan.php";
		Map<String, String> header = new HashMap<String, String>();
		if (userInfo != null) {
			try {
				// The Basic credential is the Base64 of UTF-8 "email:password".
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((userInfo.email + ":" + userInfo.password)
										.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		UILApplication.dataManager.request(
				searchUrl,
				null,
				null,
				header,
				ApiRequestParams.buildItemPositionParams(recipeSyncState,
						deletedDishInRecipeState, deletedRecipeIds,
						"logout", activeCollectionKeys,
						deletedCollectionKeys),
				new ContextResponseListener(context, "") {

					@Override
					public void onBaseResponse(Object base) {
						// Both flags are cleared here because startFullSync set both.
						collectionSyncing = false;
						recipeSyncing = false;
						if (isLogoutSync) {
							clearLocalData();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						collectionSyncing = false;
						recipeSyncing = false;
						if (isLogoutSync) {
							clearLocalData();
						}
					}

				});
		// 退出登录同步时，无论同步成功与否都清空本地收藏数据
	}

	/**
	 * Empties dish_in_recipe and collection, and deletes the recipe rows with is_mine >= 0.
	 * Recipes with the negative is_mine values set in applyRecipeSync survive and are then reset
	 * to blank owner fields, zero dish_count and zero recipe_id. Any exception is printed and
	 * swallowed, and there is no transaction, so earlier deletes stay even if a later step fails.
	 */
	private void clearLocalData() {
		try {
			database.delete("dish_in_recipe", null, null);
			database.delete("collection", null, null);
			database.delete("recipe", "is_mine >= ?", new String[]{"0"});
			ContentValues values = new ContentValues();
			values.put("descr", "");
			values.put("dish_count", 0);
			values.put("recipe_id", 0);
			values.put("user_id", "");
			values.put("user_name", "");
			values.put("user_photo", "");
			database.update("recipe", values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Syncs only the collection table; recipe syncs can run alongside it.
	 */
	public synchronized void startCollectionSync(final Context context,
			final UserInfo userInfo) {
		if (collectionSyncing) {
			return;
		}
		collectionSyncing = true;
		initDatabase(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCollectionKeys();
				fetchCollections(context, userInfo);
			}
		}).start();
	}

	/**
	 * A successful reply is parsed as DishCollectionSyncResult and passed on, so collectionSyncing
	 * stays set until applyCollectionSync finishes. Only the error path clears it here.
	 */
	private void fetchCollections(final Context context, UserInfo userInfo) {
		final String url = "https://api.cookbook.example/v5/sync_fav.php";
		Map<String, String> header = new HashMap<String, String>();
		if (userInfo != null) {
			try {
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((userInfo.email + ":" + userInfo.password)
										.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		UILApplication.dataManager.request(
				url,
				DishCollectionSyncResult.class,
				null,
				header,
				ApiRequestParams.buildItemDetailParams(
						activeCollectionKeys, deletedCollectionKeys, null),
				new ContextResponseListener(context, "") {

					@Override
					public void onBaseResponse(Object base) {
						DishCollectionSyncResult result = (DishCollectionSyncResult) base;
						applyCollectionSyncAsync(result);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						collectionSyncing = false;
					}

				});

	}

	/**
	 * A null result clears the flag at once. Otherwise the work runs on its own thread, and an
	 * exception clears the flag but keeps the rows already written.
	 */
	private void applyCollectionSyncAsync(
			final DishCollectionSyncResult result) {
		if (result != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						applyCollectionSync(result);
					} catch (Exception e) {
						e.printStackTrace();
						collectionSyncing = false;
					}
				}
			}) {

			}.start();
		} else {
			collectionSyncing = false;
		}
	}

	/**
	 * Applies added rows first and then deletes, so an id that appears in both add_data and
	 * delete_ids ends up removed.
	 */
	private void applyCollectionSync(DishCollectionSyncResult result) {
		ContentValues collectionValues;
		if (result != null && result.add_data != null) {
			CollectionSyncDishInfo dishInfo;
			for (int i = 0; i < result.add_data.size(); i++) {
				dishInfo = result.add_data.get(i);
				collectionValues = new ContentValues();
				collectionValues.put("id", dishInfo.id);
				collectionValues.put("name", dishInfo.title);
				collectionValues.put("photo", dishInfo.titlepic);
				collectionValues.put("descr", dishInfo.smalltext);
				collectionValues.put("item_type", Integer.valueOf(dishInfo.is_recipe));
				collectionValues.put("cook_step", dishInfo.step);
				collectionValues.put("cook_time",
						dishInfo.make_time);
				collectionValues.put("dish_kouwei", dishInfo.kouwei);
				collectionValues.put("cook_gongyi", dishInfo.gongyi);
				collectionValues.put("rate", Float.valueOf(dishInfo.rate));
				collectionValues
						.put("is_video", Integer.valueOf(dishInfo.is_video));
				collectionValues.put("operation_time",
						dishInfo.timesep);
				// Delete-then-insert replaces any existing row with this id, whether it is marked
				// deleted or not.
				database.delete("collection", "id = ?",
						new String[] { dishInfo.id });
				database.insert("collection", null, collectionValues);
			}
		}
		if (result != null && result.delete_ids != null
				&& !"".equals(result.delete_ids)) {
			// delete_ids is a comma list; for example, "3,8" removes rows 3 and 8.
			for (String id : result.delete_ids.split(",")) {
				database.delete("collection", "id = ?",
						new String[] { id });
			}
		}
		collectionSyncing = false;
	}

	/**
	 * Syncs recipes and their dishes; collection syncs can run alongside it.
	 */
	public synchronized void startRecipeSync(final Context context,
			final UserInfo userInfo) {
		if (recipeSyncing) {
			return;
		}
		recipeSyncing = true;
		initDatabase(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadRecipeKeys();
				fetchRecipes(userInfo, context);
			}
		}).start();
	}

	/**
	 * Sends recipeSyncState, deletedDishInRecipeState and deletedRecipeIds. The parsed reply goes
	 * to applyRecipeSyncAsync, and only a network error clears recipeSyncing here.
	 */
	private void fetchRecipes(final UserInfo userInfo, final Context context) {
		final String recipeUrl = "https://api.cookbook.example/v5/sync_fav_caidan.php";
		Map<String, String> header = new HashMap<String, String>();
		if (userInfo != null) {
			try {
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((userInfo.email + ":" + userInfo.password)
										.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		UILApplication.dataManager.request(
				recipeUrl,
				RecipeCollectionSyncResult.class,
				null,
				header,
				ApiRequestParams.buildItemParams(recipeSyncState,
						deletedDishInRecipeState, deletedRecipeIds),
				new ContextResponseListener(context, "") {

					@Override
					public void onBaseResponse(Object base) {
						RecipeCollectionSyncResult result = (RecipeCollectionSyncResult) base;
						applyRecipeSyncAsync(userInfo, result);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						recipeSyncing = false;
					}

				});
	}

	/**
	 * There is no null check here; applyRecipeSync skips each section when result is null and
	 * still clears the flag.
	 */
	private void applyRecipeSyncAsync(final UserInfo userInfo,
			final RecipeCollectionSyncResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					applyRecipeSync(userInfo, result);
				} catch (Exception e) {
					e.printStackTrace();
					recipeSyncing = false;
				}
			}
		}) {

		}.start();
	}

	/**
	 * For each server recipe, a non-"0" is_n inserts a new local recipe when none has that name.
	 * An is_n of "0" instead fills in the server id for a local recipe whose id is still "0" and
	 * adds to its dish_count. In both cases the recipe's dishes are then written into collection
	 * and dish_in_recipe, after which del_menu and del_recipe deletions are applied.
	 */
	private void applyRecipeSync(UserInfo userInfo,
			RecipeCollectionSyncResult result) {

		ContentValues recipeValues;
		if (result != null && result.add_data != null) {
			for (SyncRecipeInfo recipeInfo : result.add_data) {
				if(!"0".equals(recipeInfo.is_n)){
					recipeValues = new ContentValues();
					recipeValues.put("recipe_id",
							recipeInfo.i);
					recipeValues.put("recipe_name",
							recipeInfo.n);
					if (recipeInfo.d != null && recipeInfo.d.size() > 0) {
						recipeValues.put("recipe_photo",
								recipeInfo.d.get(0).titlepic);
					}
					if (recipeInfo.d != null) {
						recipeValues.put("dish_count",
								recipeInfo.d.size());
					}
					if (userInfo != null) {
						recipeValues.put("user_id", userInfo.user_id);
						recipeValues.put("user_name",
								userInfo.user_name);
						recipeValues.put("user_photo",
								userInfo.photo_40);
					}
					// is_n is stored as create_time, which loadRecipeKeys later uses when
					// operation_time is null.
					recipeValues.put("create_time", recipeInfo.is_n);
					// Two fixed names get the negative is_mine values -3 and -2 and every other
					// name gets 1; the negative values keep those rows out of clearLocalData's
					// delete.
					if("\u6211\u7684\u83dc\u5355".equals(recipeInfo.n)){
						recipeValues.put("is_mine", -3);
					}else if("\u6211\u7684\u6587\u7ae0".equals(recipeInfo.n)){
						recipeValues.put("is_mine", -2);
					}else{
						recipeValues.put("is_mine", 1);
					}
					recipeValues.put("deleted", 0);
					// Matches by name only, including rows marked deleted, so an existing row is
					// never overwritten here.
					Cursor tmpCursor = database.rawQuery("select * from recipe where recipe_name=?",
							new String[]{recipeInfo.n});
					if(!tmpCursor.moveToNext()){
						database.insert("recipe", null, recipeValues);
					}
				}else{
					// 本地菜单id为0时，用服务器返回的id补充更新
					Cursor tmpCursor = database.rawQuery("select recipe_id from recipe where recipe_name = ? and deleted = 0",
							new String[]{recipeInfo.n});
					if(tmpCursor != null){
						// Updates only when the stored recipe_id reads "0"; a recipe that already
						// has an id keeps it.
						if(tmpCursor.moveToFirst() && "0".equals(tmpCursor.getString(tmpCursor.getColumnIndex("recipe_id")))){
							ContentValues cv = new ContentValues();
							cv.put("recipe_id", recipeInfo.i);
							cv.put("user_id", userInfo.user_id);
							cv.put("user_name", userInfo.user_name);
							cv.put("user_photo", userInfo.photo_40);
							database.update("recipe", cv, "recipe_name = ? and deleted = 0", new String[]{recipeInfo.n});
							ContentValues tmpCv = new ContentValues();
							tmpCv.put("recipe_id", recipeInfo.i);
							// Gives the recipe's live dish_in_recipe rows the server id too, so
							// later key strings carry it.
							database.update("dish_in_recipe", tmpCv, "recipe_name = ? and deleted = 0", new String[]{recipeInfo.n});
						}
						tmpCursor.close();
					}
					// Adds the server's dish count to the stored one; for example, 4 stored plus 3
					// returned gives 7. With no matching row the count stays 0 and the update
					// changes nothing.
					if(recipeInfo.d != null && recipeInfo.d.size() > 0){
						Cursor qc = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0",
								new String[]{recipeInfo.n});
						int dish_count = 0;
						if(qc != null){
							if(qc.moveToFirst()){
								dish_count = recipeInfo.d.size() + qc.getInt(qc.getColumnIndex("dish_count"));
							}
							qc.close();
						}
						ContentValues cv = new ContentValues();
						cv.put("dish_count", dish_count);
						database.update("recipe", cv, "recipe_name = ? and deleted = 0", new String[]{recipeInfo.n});
					}
				}

				// Runs for both branches above, so dishes are stored even when the recipe row
				// already existed.
				if (recipeInfo.d != null) {
					ContentValues dishInRecipeValues;
					for (CollectionSyncDishInfo dish : recipeInfo.d) {
						recipeValues = new ContentValues();
						// Stores the id as an integer when it parses, for example "42" becomes 42,
						// and otherwise keeps the text.
						try{
							recipeValues.put("id",
									Integer.parseInt(dish.id));
						}catch(NumberFormatException e){
							recipeValues.put("id",
									dish.id);
						}
						recipeValues.put("name", dish.title);
						recipeValues.put("photo",
								dish.titlepic);
						recipeValues.put("descr",
								dish.smalltext);
						recipeValues.put("item_type", Integer.valueOf(dish.is_recipe));
						recipeValues.put("cook_step", dish.step);
						recipeValues.put("cook_time",
								dish.make_time);
						recipeValues.put("dish_kouwei",
								dish.kouwei);
						recipeValues.put("cook_gongyi",
								dish.gongyi);
						recipeValues.put("deleted", 0);
						recipeValues.put("rate", Float.valueOf(dish.rate));
						recipeValues
								.put("is_video",
										Integer.valueOf(dish.is_video));
						recipeValues.put("operation_time",
								dish.timesep);
						// Removes only the live row with this id, so a row with the same id marked
						// deleted is left next to the new one.
						database.delete("collection",
								"id = ? and deleted = 0",
										new String[] { dish.id });
						database.insert("collection", null,
								recipeValues);

						dishInRecipeValues = new ContentValues();
						dishInRecipeValues.put(
								"recipe_id",
								recipeInfo.i);
						dishInRecipeValues.put(
								"recipe_name",
								recipeInfo.n);
						dishInRecipeValues.put("id", dish.id);
						dishInRecipeValues
								.put("operation_time",
										dish.timesep);
						dishInRecipeValues.put("deleted", 0);
						// Replaces the live link for this recipe name and dish id, leaving rows
						// marked deleted as they are.
						database.delete("dish_in_recipe",
								"recipe_name = ? and id = ? and deleted = 0",
										new String[] { recipeInfo.n, dish.id });
						database.insert("dish_in_recipe", null,
								dishInRecipeValues);
					}
				}
			}
		}
		// Deletes recipe rows by name, whatever their deleted flag; their dish_in_recipe rows are
		// not touched here.
		if (result != null && result.del_menu != null) {
			for(String name : result.del_menu){
				database.delete("recipe"
						, "recipe_name = ?"
						, new String[]{name});
			}
		}
		if (result != null && result.del_recipe != null) {
			String name;
			// Each entry names a recipe and lists the dish ids to unlink from it.
			for(DelDishInRecipeInfo info : result.del_recipe){
				name = info.name;
				if(info.ids != null){
					for(String id : info.ids){
						database.delete("dish_in_recipe",
								"recipe_name = ? and id = ?",
								new String[] { name, id });
					}
				}
			}
		}
		// Reached only when nothing above threw; otherwise the catch in applyRecipeSyncAsync
		// clears the flag.
		recipeSyncing = false;
	}

}
