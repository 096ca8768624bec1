/*
 * Opens ShiliaoActivity in two ways: with extras written by hand, and with the intent that
 * CategoryCatalog.openCategoryPage starts. Both tests run the main looper until the list gets its
 * adapter, which marks the page's answer as loaded. Title and description are checked only after
 * that wait.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A diet therapy page as CategoryCatalog opens it (人群 / 孕妇), filled from shiliao.php. */
@RunWith(RobolectricTestRunner.class)
public class ShiliaoActivityTest {

	@Test
	public void showsTheCategorysAdviceUnderItsDescription() throws Exception {
		Screens.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiliaoActivity.class)
				.putExtra("title", "孕妇").putExtra("cid", "253").putExtra("pre_title", "分类");
		ShiliaoActivity activity = Robolectric.buildActivity(ShiliaoActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_shiliao);

		Screens.waitFor(() -> list.getAdapter() != null);

		assertEquals("孕妇", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("孕期饮食以均衡为主，多吃富含叶酸和钙的食物。",
				((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
		// header, two rules and a spacer, two food lists and a spacer
		assertEquals(1 + 6, list.getAdapter().getCount());
	}

	/** Every page the catalogue offers answers, here 养肝 of 脏腑调理: its name over its group's advice. */
	@Test
	public void aPageOfTheOrganGroupShowsItsAdvice() throws Exception {
		Screens.reset();
		android.app.Activity catalog = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// openCategoryPage only starts an activity, so a plain Activity serves as the caller, and
		// its queued intent is replayed into ShiliaoActivity.
		com.caltarel.meishi.category.CategoryCatalog.openCategoryPage(catalog, "脏腑调理", "养肝", 1, "分类");
		Intent intent = org.robolectric.Shadows.shadowOf(catalog).getNextStartedActivity();
		ShiliaoActivity activity = Robolectric.buildActivity(ShiliaoActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_shiliao);

		Screens.waitFor(() -> list.getAdapter() != null);

		assertEquals("养肝", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_desc)).getText().toString().startsWith("养肝："));
		// More rows than the single header means the group's advice rows arrived.
		assertTrue(list.getAdapter().getCount() > 1);
	}
}
