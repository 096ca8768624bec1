/*
 * Checks the recently viewed screen in three ways. Opening a recipe's detail screen must put that
 * recipe at the head of the screen's dishList. A database row stored with rate '0' must hide every
 * star icon. SearchResultAdapter must clear the heat icon when it recycles a row for an ingredient
 * of level 0. The first two tests log in a seeded user. The third builds the adapter directly over
 * hand-made items.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchResultAdapter;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The recently viewed: a recipe once opened is listed first; its rows show the dish's stars and an ingredient's heat icon. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyViewedActivityTest {

	@Test
	public void theRecipeJustViewedComesFirst() throws Exception {
		// logIn resets Screens and then sets a UserInfo on UserSession, so every test starts from
		// the same logged-in user.
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		final CookDetailActivity detail = CookDetailActivityTest.open("2");
		final TextView name = (TextView) detail.findViewById(R.id.tv_cook_name);
		// The recently viewed screen is opened only after the detail shows the dish's name, so the
		// first entry is checked against a fully loaded detail screen.
		waitFor(() -> "麻婆豆腐".equals(name.getText().toString()));

		final RecentlyViewedActivity viewed = Robolectric.buildActivity(RecentlyViewedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup().get();
		// dishList fills after setup rather than during it, so the test polls until it is non-null
		// and non-empty before reading index 0.
		waitFor(() -> viewed.dishList != null && !viewed.dishList.isEmpty());
		assertEquals("麻婆豆腐", viewed.dishList.get(0).title);
		// The first entry must also carry is_recipe 1, the value stored for recipe "2" opened
		// above.
		assertEquals(1, viewed.dishList.get(0).is_recipe);
	}

	@Test
	public void aViewedDishNotRatedYetShowsNoStar() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Clearing the table first leaves the inserted record as the only one, so row 0 of the
		// list is that record.
		db.delete("recently_viewed", null, null);
		// The rate column gets the string '0' for this item_type 1 record, which the row must show
		// as no stars.
		db.execSQL("insert into recently_viewed(id, name, item_type, cook_step, cook_time, rate, visited_time) "
				+ "values (3, ?, 1, '3', '10', '0', '1')", new Object[] { "小米南瓜粥" });
		RecentlyViewedActivity viewed = Robolectric.buildActivity(RecentlyViewedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup().get();
		ListView list = (ListView) viewed.findViewById(R.id.lv_resultlist);
		// A fresh row is built from the list's adapter with no recycled view, so its star
		// visibility comes only from this record.
		View row = Screens.rows(list).getView(0, null, list);
		// Checking the first and fifth star covers both ends of the row of star icons.
		assertEquals(View.GONE, row.findViewById(R.id.iv_star_1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_star_5).getVisibility());
	}

	@Test
	public void anIngredientOfHeatLevelZeroKeepsNoHeatIconOfTheRowBefore() throws Exception {
		RecentlyViewedActivity viewed = Robolectric.buildActivity(RecentlyViewedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup().get();
		List<SearchResultDishInfo> items = new ArrayList<SearchResultDishInfo>();
		// The loop runs twice, with level 2 and then 0 (2 − 2 = 0, and −2 ends it), so item 0 is
		// the level-2 ingredient and item 1 the level-0 one.
		for (int level = 2; level >= 0; level -= 2) {
			SearchResultDishInfo ingredient = new SearchResultDishInfo();
			ingredient.item_type = 2;
			ingredient.title = level == 2 ? "鸡蛋" : "黄瓜";
			ingredient.heat_level = level;
			// gongxiao is set to an empty list rather than left null.
			ingredient.gongxiao = new ArrayList<String>();
			items.add(ingredient);
		}
		SearchResultAdapter adapter = new SearchResultAdapter(viewed, items, false);
		View row = adapter.getView(0, null, null);
		assertNotNull(row.findViewById(R.id.iv_heat_level).getBackground());
		// Because the level-2 row is passed back as convertView, this test fails if a level-0
		// ingredient only skips setting the icon and keeps the old background.
		row = adapter.getView(1, row, null); // the level-2 row reused for the level-0 one
		assertNull(row.findViewById(R.id.iv_heat_level).getBackground());
	}
}
