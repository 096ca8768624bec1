package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recently viewed: a recipe once opened is listed first; its rows show the dish's stars. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyViewedActivityTest {

	@Test
	public void theRecipeJustViewedComesFirst() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		final CookDetailActivity detail = CookDetailActivityTest.open("2");
		final TextView name = (TextView) detail.findViewById(R.id.tv_cook_name);
		waitFor(() -> "麻婆豆腐".equals(name.getText().toString()));

		final RecentlyViewedActivity viewed = Robolectric.buildActivity(RecentlyViewedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup().get();
		waitFor(() -> viewed.dishList != null && !viewed.dishList.isEmpty());
		assertEquals("麻婆豆腐", viewed.dishList.get(0).title);
		assertEquals(1, viewed.dishList.get(0).is_recipe);
	}

	@Test
	public void aViewedDishNotRatedYetShowsNoStar() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("recently_viewed", null, null);
		db.execSQL("insert into recently_viewed(id, name, item_type, cook_step, cook_time, rate, visited_time) "
				+ "values (3, ?, 1, '3', '10', '0', '1')", new Object[] { "小米南瓜粥" });
		RecentlyViewedActivity viewed = Robolectric.buildActivity(RecentlyViewedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup().get();
		ListView list = (ListView) viewed.findViewById(R.id.lv_resultlist);
		View row = Screens.rows(list).getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.iv_star_1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_star_5).getVisibility());
	}
}
