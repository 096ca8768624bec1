/*
 * Exercises the recipe detail screen's favourite, share and shopping-list actions, and the
 * shopping list's own search and ticking. Results are checked in the app's SQLite tables through
 * DatabaseHelper, in the requests StandInServer logged (counted by Screens.received), in the
 * clipboard and in the screens started. Every test begins from Screens.reset(), and most open
 * recipe 1 through loaded(), which waits until its detail and method text have arrived. Local
 * table checks run through count(), which reads one integer from the first row of a query.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The recipe detail's own actions: favourite, share, and the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class CookDetailActionsTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	@Test
	public void favouriteKeepsTheRecipeOnTheDeviceAndTellsTheServer() throws Exception {
		Screens.logIn();
		CookDetailActivity detail = loaded();
		detail.findViewById(R.id.ll_menu_collect_out).performClick();
		// The favourite is written to the local table, not deleted, before any request goes out.
		assertEquals(1, favourites("1", 0));
		// closing the "add it to a menu" dialog sends the favourite
		AlertDialog menus = ShadowAlertDialog.getLatestAlertDialog();
		menus.getWindow().findViewById(R.id.iv_cancel_collect_dialog).performClick();
		// Exactly one favourite request for recipe 1 with act=1 must be logged.
		waitFor(() -> received("/v5/do_fav_recipe.php", "id=1", "act=1") == 1);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void favouriteWithoutLogInOpensTheLogIn() throws Exception {
		CookDetailActivity detail = loaded();
		// The count is taken before the tap, so the check below proves a guest's tap leaves the
		// table unchanged whatever it already held.
		int kept = favourites("1", 0);
		detail.findViewById(R.id.ll_menu_collect_out).performClick();
		assertEquals(LoginActivityV2.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(kept, favourites("1", 0));
	}

	@Test
	public void shareOffersThePlatformsAndCopiesTheLink() throws Exception {
		CookDetailActivity detail = loaded();
		detail.findViewById(R.id.ll_menu_share_out).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		share.getWindow().findViewById(R.id.ll_cook_copy_url).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is compared exactly, trailing space included.
		assertEquals("http://www.recipes.example/recipe/1 ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the link also closes the share dialog.
		assertTrue(!share.isShowing());
	}

	@Test
	public void chosenIngredientsShowInTheShoppingList() throws Exception {
		final CookDetailActivity detail = loaded();
		((View) ReflectionHelpers.getField(detail, "addShoppingView")).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView ingredients = (ListView) dialog.getWindow().findViewById(R.id.lv_shoping_list);
		View first = ingredients.getAdapter().getView(0, null, ingredients);
		assertEquals("番茄", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// Tapping this ingredient row alone means exactly one row should be written when the
		// dialog is confirmed.
		first.performClick(); // choose the tomatoes only
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		// The shopping-list row is written asynchronously, so the test waits for one row for dish
		// 1.
		waitFor(() -> shoppingRows("1") == 1);

		((View) ReflectionHelpers.getField(detail, "dotLayout2")).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class, next).setup().get();
		// The list on the pager's first page is the one checked.
		final ListView materials = (ListView) list.pagerAdapter.pageViews.get(0).findViewById(R.id.lv_shoppinglist);
		waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getCount() > 1);
		boolean shown = false;
		for (int i = 0; i < materials.getAdapter().getCount(); i++) {
			// |= keeps the result true once any entry shows the ingredient.
			shown |= Screens.shows(materials.getAdapter().getView(i, null, materials), "番茄");
		}
		assertTrue(shown);
	}

	@Test
	public void theShoppingListOffersHotIngredientsAndThoseHoldingTheTypedText() throws Exception {
		ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class)).setup().get();
		list.findViewById(R.id.ll_tv_add_material).performClick();
		final ListView words = (ListView) list.findViewById(R.id.lv_search_guessing_word);
		// With nothing typed the suggestion list fills first; its top entry must be the ingredient
		// found in most recipes.
		waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() > 0);
		// 盐 is in two recipes' ingredients, the others in one
		assertTrue(Screens.shows(words.getAdapter().getView(0, null, words), "盐"));
		((android.widget.EditText) list.findViewById(R.id.edittext_add_material)).setText("豆");
		waitFor(() -> words.getAdapter().getCount() > 0);
		// Typing must send exactly one suggestion request carrying the typed text.
		assertEquals(1, received("/v2/sc_rel2.php", "q=豆"));
		assertTrue(Screens.shows(words.getAdapter().getView(0, null, words), "豆腐"));
	}

	private static CookDetailActivity loaded() throws Exception {
		final CookDetailActivity detail = CookDetailActivityTest.open("1");
		// Both the detail object and its method text must be set before the screen counts as
		// loaded.
		waitFor(() -> detail.cookDetail != null && detail.cookDetail.zuofa_str != null);
		return detail;
	}

	private static int favourites(String id, int deleted) {
		// deleted is compared as a string argument, so 0 is passed as "0".
		return count("select count(*) from collection where id = ? and deleted = ?", id, String.valueOf(deleted));
	}

	private static int shoppingRows(String dishId) {
		return count("select count(*) from shopping_list where dish_id = ?", dishId);
	}

	private static int count(String sql, String... args) {
		// Arguments are bound as strings to the query's placeholders.
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		try {
			// The result is the first column of the first row; count(*) always yields one row, and
			// the bought query in the last test relies on its inserted row being there.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			// The cursor is closed even when reading the value throws.
			c.close();
		}
	}

	/** An ingredient kept with an empty type shows on the dish page, and ticking it there is kept. */
	@Test
	public void anUntypedIngredientTickedOnTheDishPageStaysTicked() throws Exception {
		// The row is inserted straight into the table with an empty type name and bought 0, so
		// only the screen's tap can set bought to 1.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"insert into shopping_list(material_id, dish_id, dish_name, material_name, material_count, material_type_name, bought) "
						+ "values (7, 99, '糖水', '白糖', '5克', '', 0)");
		ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class)).setup().get();
		final ListView dishes = (ListView) list.pagerAdapter.pageViews.get(0).findViewById(R.id.lv_shoppinglist);
		waitFor(() -> MyRecipeTest.row(dishes, "白糖") != null);
		View sugar = MyRecipeTest.row(dishes, "白糖");
		// performItemClick at the row's own position goes through the list's item-click listener
		// as a tap would.
		dishes.performItemClick(sugar, dishes.getPositionForView(sugar), 0);
		// The tap must have stored bought as 1 for the untyped ingredient.
		assertEquals(1, count("select bought from shopping_list where material_name = ?", "白糖"));
	}
}
