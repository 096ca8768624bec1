package com.caltarel.meishi.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.testing.Await;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.util.LocationInfo;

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

	private static String liveIds(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.rawQuery("select id from collection where deleted = 0 order by id", null);
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getInt(0));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void collectionSyncMergesBothWays() throws Exception {
		StandInServer.start();
		LocationInfo.saveLocation("39.9042", "116.4074"); // the device's location fix
		Application app = RuntimeEnvironment.getApplication();
		final SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		favourite(db, 5, 0); // favoured on this device
		favourite(db, 999, 0); // a dish the server no longer has
		favourite(db, 3, 1); // taken back on this device; the server still holds it
		UserInfo user = new UserInfo(); // the seeded user 1001 favours dishes 1 and 3
		user.user_id = "1001";
		user.email = "xiaomei@recipes.example";
		user.password = "secret1";

		FavoriteSyncManager.getInstance().startCollectionSync(app, user);

		Await.until(() -> !FavoriteSyncManager.getInstance().collectionSyncing);
		assertEquals("1,5", liveIds(db));
		Cursor c = db.rawQuery("select name from collection where id = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("番茄炒蛋", c.getString(0));
		c.close();
		boolean sent = false;
		for (String r : StandInServer.received()) {
			sent |= r.contains("/v5/sync_fav.php") && r.contains("i=5:1700000000,999:1700000000") && r.contains("di=3:1700000000");
		}
		assertTrue(sent);
	}
}
