/*
 * Drives the topic screens under Robolectric. Each test logs in the seeded user 1001 where the
 * screen needs it, builds the activity from an Intent carrying its extras, then waits until the
 * list reaches the expected rows or titles before asserting. rows counts only data rows by taking
 * the list's header and footer counts off the adapter's count. titles joins the titles of the
 * TopicRecipesInfo items. Both give 0 or an empty string while no adapter is set. openPicker sets
 * up the picker for both picker tests.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicRecipesInfo;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** A group's topic column, topic search, and the picker of recipes a new topic brings in. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

	@Test
	public void theColumnListsTheGroupsTopics() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicColumnActivity.class);
		intent.putExtra("gid", "20");
		intent.putExtra("topic_type", "1");
		final TopicColumnActivity column = Robolectric.buildActivity(TopicColumnActivity.class, intent).setup().get();
		final XListView list = (XListView) column.findViewById(R.id.lv_topic_list);
		// At least three rows are enough here; the exact number depends on how many topics group
		// 20 holds.
		waitFor(() -> rows(list) >= 3);
	}

	/** Back on the newest tab after the hot one, loading more brings the second page, not the third. */
	@Test
	public void theNewestTabLoadsItsSecondPageAfterTheHotTab() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// Twenty-five topics put group 22 past two pages of ten, so a third page exists and would
		// hold the last 5.
		for (int i = 0; i < 25; i++) {
			ShopTestSupport.post("/v5/create_topic2.php", "gid=22&content=topic" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicColumnActivity.class);
		intent.putExtra("gid", "22");
		intent.putExtra("topic_type", "1");
		final TopicColumnActivity column = Robolectric.buildActivity(TopicColumnActivity.class, intent).setup().get();
		final XListView list = (XListView) column.findViewById(R.id.lv_topic_list);
		// The first page shows ten rows, and loading more adds the second ten.
		waitFor(() -> rows(list) == 10);
		list.startLoadMore();
		waitFor(() -> rows(list) == 20);
		column.findViewById(R.id.btn_hotest).performClick();
		// The hot tab's load must end before the newest tab is picked again, so the two tabs'
		// loads don't overlap.
		waitFor(() -> !column.hotLoading);
		column.findViewById(R.id.btn_newest).performClick();
		// Coming back to the newest tab reloads its first page, so it shows ten rows again with
		// its loading flag down.
		waitFor(() -> !column.newestLoading && rows(list) == 10);
		list.startLoadMore();
		// Waiting for more than ten rows rather than exactly twenty lets a wrong page show up as a
		// wrong count in the assert below instead of as a time-out.
		waitFor(() -> !column.newestLoading && rows(list) > 10);
		// With 25 topics and ten a page, loading the second page gives 10 + 10 = 20, while loading
		// the third page would give 10 + 5 = 15.
		assertEquals(20, rows(list));
	}

	@Test
	public void searchFindsTopicsByTheirText() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class);
		final TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("早餐");
		search.findViewById(R.id.tv_search).performClick();
		final XListView list = (XListView) search.findViewById(R.id.lv_search_result);
		waitFor(() -> rows(list) == 3); // two topics and the breakfast event

		list.performItemClick(null, 1, 0);
		// The started activity is read from Robolectric's record of started intents, so no real
		// screen opens.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20", next.getStringExtra("gid"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void thePickerOffersMyRecipes() throws Exception {
		final TopicListActivity picker = openPicker();
		final ListView list = (ListView) picker.findViewById(R.id.listView);
		// The test waits for one title before asserting the other so the list has filled first;
		// the assert's message prints every title seen.
		waitFor(() -> titles(list).contains("小米南瓜粥"));
		assertTrue(titles(list), titles(list).contains("番茄炒蛋"));
	}

	/** The recipe picker of a new topic holding no recipe yet (room for one), opened for the seeded user 1001. */
	private static TopicListActivity openPicker() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
		intent.putExtra("RecipesInfos", new ArrayList<TopicRecipesInfo>());
		intent.putExtra("RecipeCount", 1);
		return Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With headers the list's adapter counts header and footer views too, so removing them
		// leaves the data rows. For example, 12 items with one header and one footer give 10.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// The loop ends at once when no adapter is set, giving an empty string. Any item that is
		// not a TopicRecipesInfo, such as a header's entry, is skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof TopicRecipesInfo) {
				// The titles are joined with ';', giving for example "小米南瓜粥;番茄炒蛋;", which
				// contains() searches.
				b.append(((TopicRecipesInfo) o).title).append(';');
			}
		}
		return b.toString();
	}

	/** A recipe chosen in the picker and tapped again is not brought in. */
	@Test
	public void aRecipeTappedTwiceInThePickerIsNotBroughtIn() throws Exception {
		final TopicListActivity picker = openPicker();
		final ListView list = (ListView) picker.findViewById(R.id.listView);
		waitFor(() -> MyRecipeTest.row(list, "小米南瓜粥") != null);
		MyRecipeTest.row(list, "小米南瓜粥").performClick(); // chosen
		MyRecipeTest.row(list, "小米南瓜粥").performClick(); // and let go again
		picker.findViewById(R.id.tv_title_right).performClick();
		// The result intent is read from the activity's shadow; an empty "recipes" list shows the
		// recipe tapped twice was dropped.
		assertEquals(0, ((ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("recipes")).size());
	}

	@Test
	public void aColumnOfAnUnknownTypeClosesWithoutACrash() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicColumnActivity.class);
		intent.putExtra("gid", "20");
		// An unknown topic_type must make the activity finish during setup instead of throwing.
		intent.putExtra("topic_type", "4");
		ActivityController<TopicColumnActivity> column = Robolectric.buildActivity(TopicColumnActivity.class, intent).setup();
		assertTrue(column.get().isFinishing());
		// Running the rest of the lifecycle checks that the finishing activity also pauses, stops
		// and is destroyed without throwing.
		column.pause().stop().destroy();
	}
}
