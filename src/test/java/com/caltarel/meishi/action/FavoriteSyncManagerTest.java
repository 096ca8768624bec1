package com.caltarel.meishi.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After log-in the device's favourites and the user's favourites on the server are merged both ways. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncManagerTest {

	private static void favourite(SQLiteDatabase db, int id, int deleted) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("name", "dish " + id);
		v.put("deleted", deleted);
		v.put("operation_time", "1700000000123");
		db.insert("collection", null, v);
	}

	/** The seeded user 1003 (stubs/server/data/users.json), as the log-in keeps it. */
	private static UserInfo seededUser() {
		Screens.reset();
		UserInfo user = new UserInfo();
		user.user_id = "1003";
		user.email = "tianxin@recipes.example";
		user.password = "secret3";
		return user;
	}

	private static String query(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void collectionSyncMergesBothWays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		favourite(db, 5, 0); // favoured on this device
		favourite(db, 999, 0); // a dish the server no longer has
		favourite(db, 3, 1); // taken back on this device; the server still holds it
		UserInfo user = seededUser(); // favours dishes 1 and 3

		FavoriteSyncManager.getInstance().startCollectionSync(app, user);

		Screens.waitFor(() -> !FavoriteSyncManager.getInstance().collectionSyncing);
		assertEquals("1,5", query(db, "select id from collection where deleted = 0 and id in (1, 5, 999) order by id"));
		Cursor c = db.rawQuery("select name from collection where id = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("番茄炒蛋", c.getString(0));
		c.close();
		assertTrue(Screens.received("/v5/sync_fav.php", "999:1700000000", "di=3:1700000000") > 0);
	}

	@Test
	public void menuSyncNamesNewMenusAndBringsTheServersMenus() throws Exception {
		UserInfo user = seededUser(); // keeps the menu 周末烘焙 with dishes 5 and 2
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		ContentValues dish = new ContentValues(); // dish 4 put in the device's own menu, not yet synced
		dish.put("recipe_id", "0");
		dish.put("recipe_name", "我的菜单");
		dish.put("id", "4");
		dish.put("operation_time", "1700000000123");
		db.insert("dish_in_recipe", null, dish);

		FavoriteSyncManager.getInstance().startRecipeSync(app, user);

		Screens.waitFor(() -> !FavoriteSyncManager.getInstance().recipeSyncing);
		assertTrue(Integer.parseInt(query(db, "select recipe_id from recipe where recipe_name = ?", "我的菜单")) > 0);
		assertEquals("2", query(db, "select dish_count from recipe where recipe_name = ?", "周末烘焙"));
		assertEquals("2,5", query(db, "select id from dish_in_recipe where recipe_name = ? order by id", "周末烘焙"));
		assertTrue(Screens.received("/v5/sync_fav_caidan.php", "0;我的菜单;4:1700000000;") > 0);
	}
}
