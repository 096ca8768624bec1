/*
 * Checks that opening a recipe's detail screen records it, so the recently viewed screen then
 * lists it first. A user is logged in and recipe "2" is opened. The test waits for the recipe's
 * name to load before building the recently viewed screen, so the visit is recorded before that
 * screen reads its list.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.caltarel.meishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recipe once opened is listed first among the recently viewed. */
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
		// dishList is filled in after setup, so the wait tests for null before emptiness. Reading
		// index 0 before this would throw.
		waitFor(() -> viewed.dishList != null && !viewed.dishList.isEmpty());
		assertEquals("麻婆豆腐", viewed.dishList.get(0).title);
		// The first entry must be marked as a recipe, not only carry the matching title.
		assertEquals(1, viewed.dishList.get(0).is_recipe);
	}
}
