/*
 * Drives the event screens in Robolectric the way the search opens them, and checks what they
 * show: the list of an event's works or topics, one work's text, the web page's loaded address,
 * the next screen behind the "more" button, and the works grid adapter on its own. Most tests log
 * in first through ShopTestSupport. They then build the activity from an Intent and poll with
 * waitFor until the list or view is filled, because that content appears only after setup returns.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.RecipeGridAdapter;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.netresponse.HuodongWorksListResult.WorksSimpleInfo;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItemBase;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Events as the search and the event page open them: works and topics of an event, a work, the event's page and its link. */
@RunWith(RobolectricTestRunner.class)
public class HuodongScreensTest {

	@Test
	public void aWorksEventListsItsWorks() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = eventIntent("2", "1");
		final HuodongDetailActivity event = Robolectric.buildActivity(HuodongDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) event.findViewById(R.id.lv_huo_dong_list);
		// Passes once at least one data row is shown; rows leaves out the list's header and footer
		// views, so a list holding only those does not count.
		waitFor(() -> rows(list) >= 1);
	}

	@Test
	public void aTopicsEventListsItsTopics() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		// Same screen and extras as the works test, with type "4" and id "2" instead of "2" and
		// "1".
		Intent intent = eventIntent("4", "2");
		final HuodongDetailActivity event = Robolectric.buildActivity(HuodongDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) event.findViewById(R.id.lv_huo_dong_list);
		waitFor(() -> rows(list) >= 1);
	}

	@Test
	public void aWorkShowsItsTextAndFavours() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuodongWorkDetailActivity.class);
		intent.putExtra("cid", "2");
		intent.putExtra("pre_title", "活动详情");
		final HuodongWorkDetailActivity work = Robolectric.buildActivity(HuodongWorkDetailActivity.class, intent)
				.setup().get();
		// Polls until the content view exists, then checks the text the screen filled in for work
		// "2".
		waitFor(() -> work.findViewById(R.id.tv_works_content) != null);
		assertEquals("参赛作品：番茄炒蛋", ((TextView) work.findViewById(R.id.tv_works_content)).getText().toString());
	}

	@Test
	public void theEventPageCarriesTheLoggedInUser() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuodongDetailWebPage.class);
		// The address is given with plain http and a trailing space. The assertion below expects
		// the loaded address to start with https, without the space, with the user name appended
		// as "un" (its @ percent-encoded as %40), followed by "pw=".
		intent.putExtra("url", "http://www.recipes.example/huodong/1?from=app ");
		HuodongDetailWebPage page = Robolectric.buildActivity(HuodongDetailWebPage.class, intent).setup().get();
		// getLastLoadedUrl is read straight after setup with no polling, so the page must call
		// loadUrl while it is being created.
		String loaded = shadowOf((WebView) page.findViewById(R.id.myweb)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("https://www.recipes.example/huodong/1?from=app&un=tianxin%40recipes.example&pw="));
	}

	/** The event's "more" button opens its page. */
	@Test
	public void anEventOffersItsPage() throws Exception {
		final HuodongDetailActivity event = Robolectric.buildActivity(HuodongDetailActivity.class, eventIntent("2", "1")).setup().get();
		// No login here; the test waits until the button exists and is visible before clicking it.
		waitFor(() -> event.findViewById(R.id.btn_more) != null && event.findViewById(R.id.btn_more).getVisibility() == View.VISIBLE);
		event.findViewById(R.id.btn_more).performClick();
		Intent page = shadowOf(event).getNextStartedActivity();
		// The started Intent must target the web page and carry the event's .html address as its
		// "url" extra.
		assertEquals(HuodongDetailWebPage.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.recipes.example/huodong/1.html", page.getStringExtra("url"));
	}

	/** The two-column grid of an event's works names each work's author under it, also in a reused row. */
	@Test
	public void recipeGridNamesEachWorksAuthor() {
		java.util.ArrayList<TopicItemBase> works = new java.util.ArrayList<TopicItemBase>();
		for (String name : new String[] { "xiaomei", "dachu", "tianxin" }) {
			// Ids come from the list size, so the three works get ids "1", "2" and "3".
			WorksSimpleInfo work = new WorksSimpleInfo(String.valueOf(works.size() + 1));
			work.user_info = new UserInfo();
			work.user_info.user_name = name;
			works.add(work);
		}
		// The third argument, 1080, is passed as is; the grid pairs works two to a row, so three
		// works make two rows.
		RecipeGridAdapter grid = new RecipeGridAdapter(RuntimeEnvironment.getApplication(), works, 1080);
		// Row 0 holds works 1 and 2 in the left and right name views. Passing that row back as the
		// convert view for row 1 checks that a reused row is refilled, with work 3 in the left
		// slot.
		View row = grid.getView(0, null, null);
		assertEquals("xiaomei", ((TextView) row.findViewById(R.id.tv_user_name1)).getText().toString());
		assertEquals("dachu", ((TextView) row.findViewById(R.id.tv_user_name2)).getText().toString());
		row = grid.getView(1, row, null);
		assertEquals("tianxin", ((TextView) row.findViewById(R.id.tv_user_name1)).getText().toString());
	}

	/** The Intent HuodongDetailActivity.start builds (the search's caller). */
	private static Intent eventIntent(String type, String id) {
		// Fills the three extras HuodongDetailActivity reads: the event type, its id and the title
		// of the screen it came from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuodongDetailActivity.class);
		intent.putExtra("huodong_type", type);
		intent.putExtra("huodong_id", id);
		intent.putExtra("pre_title", "搜索");
		return intent;
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts data rows only: with no adapter yet it returns 0; otherwise, for example, 5
		// adapter items with one header and one footer give 5 - 1 - 1 = 3.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
