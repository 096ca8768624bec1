/*
 * Tests the on-device search of favourites. The search screen trims the keyword and starts the
 * result screen, which lists matching recipes and articles from the local collection table on two
 * tabs. setUp writes three collection rows straight into the database, so each test starts from
 * the same data. Tests then drive the screens by clicks and poll with waitFor, because the result
 * lists fill after setup returns. realCount removes any header wrapper before counting rows.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search of one's favourites on the device, as the collection screen opens it, and its results. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

	@Before
	public void setUp() {
		Screens.reset();
		// two favourite recipes and a favourite article kept on the device
		favourite("1", "番茄炒蛋", 1, 0);
		// Its name lacks the keyword used below, so it never matches.
		favourite("2", "红烧肉", 1, 0);
		// Matches the keyword by name but has item_type 0 and deleted 1, so the article tab must
		// show nothing for it.
		favourite("3", "番茄炒蛋要不要放糖", 0, 1); // a removed one
	}

	@Test
	public void aKeywordFindsTheFavouriteRecipe() throws Exception {
		LocalSearchActivity search = open();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText(" 番茄 ");
		// The spaces around the keyword are dropped before it goes into the next Intent's
		// "keywords" extra.
		search.findViewById(R.id.tv_search).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("番茄", next.getStringExtra("keywords"));

		// The result screen is built from the very Intent the search started.
		LocalSearchResultActivity result = Robolectric.buildActivity(LocalSearchResultActivity.class, next).setup().get();
		final ListView dishes = (ListView) result.findViewById(R.id.lv_dish_list);
		// Only recipe 1 matches: recipe 2's name lacks the keyword, and row 3 belongs to the
		// article tab.
		waitFor(() -> dishes.getAdapter() != null && realCount(dishes.getAdapter()) == 1);
		waitFor(() -> Screens.shows(dishes, "番茄炒蛋"));
		// kept without a rate (not rated yet): no star
		assertEquals(android.view.View.GONE, Screens.inner(dishes).getView(0, null, dishes).findViewById(R.id.iv_star_1).getVisibility());
		// a tap on it opens the recipe
		((android.view.View) Screens.find(dishes, "番茄炒蛋").getParent()).performClick();
		Intent recipe = shadowOf(result).getNextStartedActivity();
		assertEquals(CookDetailActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals("1", recipe.getStringExtra("dish_id"));
		// the removed article doesn't come up on the other tab
		result.findViewById(R.id.tv_my_article).performClick();
		final ListView articles = (ListView) result.findViewById(R.id.lv_article_list);
		// articleLoading turning false marks the end of the article load; checking the adapter
		// alone could pass before the rows arrive.
		waitFor(() -> articles.getAdapter() != null && !result.articleLoading);
		assertEquals(0, realCount(articles.getAdapter()));
	}

	@Test
	public void historyKeepsTheFiveNewestWithoutRepeats() throws Exception {
		LocalSearchActivity search = open();
		EditText input = (EditText) search.findViewById(R.id.et_search_keywords);
		// Seven searches, with 鸡 twice. Newest first, the history runs 鸡, 鸭鸡, 鱼鸭鸡, 肉鱼鸭鸡, 蛋肉鱼鸭鸡;
		// the repeat then moves 鸡 to the front (鸡蛋肉鱼鸭), and 面 pushes the oldest, 鸭, past the limit
		// of five.
		for (String k : new String[] { "鸡", "鸭", "鱼", "肉", "蛋", "鸡", "面" }) {
			input.setText(k);
			search.findViewById(R.id.tv_search).performClick();
		}
		// the history shows when the screen comes back
		search = open();
		ListView records = (ListView) search.findViewById(R.id.lv_search_record);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			// Reads the adapter's keywords field in order rather than the row views.
			shown.append(((com.caltarel.meishi.adapter.SearchRecordAdapter2) records.getAdapter()).keywords.get(i));
		}
		assertEquals("面鸡蛋肉鱼", shown.toString());
	}

	@Test
	public void anEmptyKeywordSearchesNothing() throws Exception {
		LocalSearchActivity search = open();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("   ");
		search.findViewById(R.id.tv_search).performClick();
		// A keyword of spaces only is empty once trimmed: a toast asks for input and no screen
		// starts.
		assertEquals("请先输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** The recipe search screen (no screen opens it yet; it is its search box alone). */
	@Test
	public void recipeSearchShowsItsSearchBox() {
		// Built without an Intent, since no screen passes it extras.
		RecipesSearchActivity screen = Robolectric.buildActivity(RecipesSearchActivity.class).setup().get();
		assertEquals(android.view.View.VISIBLE, ((EditText) screen.findViewById(R.id.et_search_key)).getVisibility());
	}

	private static LocalSearchActivity open() {
		// MyCollectionActivity's search bar: a plain intent
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalSearchActivity.class);
		return Robolectric.buildActivity(LocalSearchActivity.class, intent).setup().get();
	}

	private static int realCount(ListAdapter adapter) {
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
		// present; counting the wrapped adapter gives data rows only.
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	private static void favourite(String id, String name, int itemType, int deleted) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("name", name);
		v.put("photo", "http://static.example/img/recipe_" + id + ".jpg");
		v.put("descr", "");
		v.put("item_type", itemType);
		v.put("deleted", deleted);
		v.put("operation_time", System.currentTimeMillis());
		// Writes straight into the collection table; operation_time is in milliseconds here.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("collection", null, v);
	}

	/** Two quick taps on a result's delete button take out that favourite only. */
	@Test
	public void twoQuickDeleteTapsTakeOutOnlyThatFavourite() throws Exception {
		// A second matching recipe, so the result list starts with two rows.
		favourite("4", "番茄牛腩", 1, 0);
		LocalSearchActivity search = open();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("番茄");
		search.findViewById(R.id.tv_search).performClick();
		LocalSearchResultActivity result = Robolectric.buildActivity(LocalSearchResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		final ListView dishes = (ListView) result.findViewById(R.id.lv_dish_list);
		waitFor(() -> dishes.getAdapter() != null && realCount(dishes.getAdapter()) == 2);

		android.view.View delete = Screens.inner(dishes).getView(0, null, dishes).findViewById(R.id.btn_delete);
		// The second tap comes straight after the first, and the test requires that it removes
		// nothing more.
		delete.performClick();
		delete.performClick();
		waitFor(() -> realCount(dishes.getAdapter()) < 2);
		// Runs any work still posted to the main looper over the next 500 ms, so a late effect of
		// the second tap would show before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

		assertEquals(1, realCount(dishes.getAdapter()));
		android.database.Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.rawQuery("select count(*) from collection where deleted = 0 and id in (1, 4)", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}

	/** The article tab tapped while the recipe tab's first page is still being read: each tab gets its own rows. */
	@Test
	public void aTabTappedWhileTheOtherLoadsKeepsEachTabsRows() throws Exception {
		Intent next = new Intent(RuntimeEnvironment.getApplication(), LocalSearchResultActivity.class);
		next.putExtra("keywords", "番茄");
		android.database.sqlite.SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.beginTransaction(); // holds the readers until both tabs have asked
		final LocalSearchResultActivity result;
		try {
			result = Robolectric.buildActivity(LocalSearchResultActivity.class, next).setup().get();
			// Tapping the article tab inside the transaction makes both tab loads start while the
			// database is still held.
			result.findViewById(R.id.tv_my_article).performClick();
		} finally {
			// endTransaction without setTransactionSuccessful rolls back, which loses nothing
			// because nothing was written. Calling it in finally releases the database even if
			// setup throws, so the loads do not stay held.
			db.endTransaction();
		}
		waitFor(() -> !result.articleLoading && !result.dishLoading);
		assertEquals(0, realCount(((ListView) result.findViewById(R.id.lv_article_list)).getAdapter()));
		// With the seeded data the article tab has no rows and the recipe tab has recipe 1 only;
		// rows landing on the wrong tab would break either count.
		assertEquals(1, realCount(((ListView) result.findViewById(R.id.lv_dish_list)).getAdapter()));
	}
}
