/*
 * Tests the favourites screen's sync with the account. Opening the screen sends the phone's local
 * collection rows to /v5/sync_fav.php and shows what comes back. The first test checks the list
 * and the recorded request. The second checks, by posting a sync itself, that the phone's kept and
 * dropped dishes reached the account. ids reads the dish ids from the list adapter, unwrapping it
 * first when it is a wrapper.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishCollectionAdapter;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The favourites screen as the mine tab opens it: its sync brings the account's favourites in. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@Test
	public void syncShowsTheAccountsFavourites() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1"); // favourites: recipes 1 and 3
		// try-with-resources closes unrated when the block ends, even when an assertion fails.
		try (AutoCloseable unrated = Screens.unrated("3")) { // 小米南瓜粥, here not rated yet
			MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class)).setup().get();
			final XListView list = (XListView) screen.findViewById(R.id.lv_dish_list);
			// Two ids means the sync has filled the list with both favourites.
			waitFor(() -> list.getAdapter() != null && ids(list).size() == 2);
			assertTrue(ids(list).contains("1"));
			assertTrue(ids(list).contains("3"));
			boolean synced = false;
			// received lists the requests the server got; the flag turns true if any of them hit
			// the sync path.
			for (String r : StandInServer.received()) {
				synced |= r.contains("/v5/sync_fav.php");
			}
			assertTrue(synced);
			// The row is found by id, not by position, so the test does not depend on the list's
			// order.
			android.view.View row = Screens.inner(list).getView(ids(list).indexOf("3"), null, list);
			assertEquals(android.view.View.GONE, row.findViewById(R.id.iv_star_1).getVisibility());
		}
	}

	/** Dishes kept and taken back on this phone reach the account: the next sync from elsewhere answers the kept one only. */
	@Test
	public void syncSendsThePhonesChangesToTheAccount() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2"); // favourites: recipe 2
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// operation_time here is seconds since the epoch, as a string.
		String now = System.currentTimeMillis() / 1000 + "";
		db.execSQL("insert into collection(id, name, deleted, operation_time) values (?, ?, ?, ?)", new Object[] { 1, "kept", 0, now });
		// Recipe 2 is the account's only favourite and is marked deleted on the phone, so the sync
		// must take it off the account.
		db.execSQL("insert into collection(id, name, deleted, operation_time) values (?, ?, ?, ?)", new Object[] { 2, "dropped", 1, now });
		Robolectric.buildActivity(MyCollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class)).setup();
		// The success toast marks the end of the sync before the account is queried.
		waitFor(() -> ShadowToast.showedToast("同步成功"));

		// Posts a sync with empty i and di fields, as a device with no local rows would, and reads
		// what the account now holds from add_data.
		JsonObject elsewhere = JsonParser.parseString(ShopTestSupport.post("/v5/sync_fav.php", "i=&di=")).getAsJsonObject();
		JsonArray add = elsewhere.getAsJsonArray("add_data");
		assertEquals(1, add.size());
		// Only recipe 1 remains: it was added from the phone, and recipe 2 was removed.
		assertEquals("1", add.get(0).getAsJsonObject().get("id").getAsString());
	}

	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		android.widget.ListAdapter a = list.getAdapter();
		// The list may hand back a wrapping adapter; unwrapping it reaches the
		// DishCollectionAdapter.
		if (a instanceof android.widget.WrapperListAdapter) {
			a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
		}
		// Any other adapter yields an empty list, so waitFor keeps polling.
		if (a instanceof DishCollectionAdapter) {
			for (DishInfo d : ((DishCollectionAdapter) a).dishes) {
				ids.add(d.id);
			}
		}
		return ids;
	}
}
