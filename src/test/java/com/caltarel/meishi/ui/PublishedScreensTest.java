/*
 * Checks the screens that show what a user published and commented on, each opened with the extras
 * its caller passes. Results are compared with the seeded data and with the requests StandInServer
 * records. setUp calls Screens.reset and logs in user 1001 before each test. Row views are built
 * straight from the adapters returned by Screens.rows and Screens.inner, so rows need not be on
 * screen. The row helper fails the test when no row shows the text, while rowShows returns false
 * and skips the space's head row. Deletions are confirmed through the latest alert dialog and then
 * checked by toast, by request count and by the rows that remain.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.rows;
import static com.caltarel.meishi.testing.Screens.inner;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user published, and their comments: the mine tab's "my published", another user's space tabs, a user's comments. */
@RunWith(RobolectricTestRunner.class)
public class PublishedScreensTest {

	@Before
	public void setUp() {
		Screens.reset();
		Screens.logIn(); // xiaomei (1001): recipes 1 and 3, work 2, topic 1, comments on recipe 2 and work 1
	}



	/**
	 * Reads the text of the TextView with this id under the view, and the cast fails if the id
	 * names another kind of view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static MyPublishedActivity openMyPublished() throws Exception {
		// as the mine tab's "my published" entry opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPublishedActivity.class);
		intent.putExtra("pre_title", "我的");
		final MyPublishedActivity screen = Robolectric.buildActivity(MyPublishedActivity.class, intent).setup().get();
		final TextView recipes = (TextView) screen.findViewById(R.id.tv_my_recipe);
		// The recipes tab shows its 菜谱( count only after the first load, so this wait marks the
		// screen as ready.
		waitFor(() -> recipes.getText().toString().startsWith("菜谱("));
		return screen;
	}

	/** The list's row showing the text. */
	private static View row(ListView list, String text) throws Exception {
		ListAdapter a = rows(list);
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built fresh from the adapter, so the view returned is not the one
			// on screen.
			View v = a.getView(i, null, list);
			if (Screens.shows(v, text)) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void myRecipeOpensAndIsDeleted() throws Exception {
		MyPublishedActivity screen = openMyPublished();
		// text() looks the id up inside the view, and a view finds itself by its own id, so this
		// reads the tab's own label.
		assertEquals("菜谱(2)", text(screen.findViewById(R.id.tv_my_recipe), R.id.tv_my_recipe));
		ListView recipes = (ListView) screen.findViewById(R.id.lv_my_recipe);
		row(recipes, "番茄炒蛋").performClick(); // published: it opens
		Intent dish = shadowOf(screen).getNextStartedActivity();
		assertEquals(CookDetailActivity.class.getName(), dish.getComponent().getClassName());
		// The recipe opens by its id, 1, passed as dish_id.
		assertEquals("1", dish.getStringExtra("dish_id"));

		row(recipes, "小米南瓜粥").findViewById(R.id.iv_dish_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("删除成功"));
		// Deleting 小米南瓜粥 must send exactly one del request that names user_recipe_id=3.
		assertEquals(1, Screens.received("/v5/do_my_recipe.php", "user_recipe_id=3", "act=del"));
		assertTrue(Screens.shows(row(recipes, "番茄炒蛋"), "番茄炒蛋"));
		// Every remaining row is checked, so the deleted recipe may appear in none of them.
		for (int i = 0; i < inner(recipes).getCount(); i++) {
			assertTrue(!Screens.shows(inner(recipes).getView(i, null, recipes), "小米南瓜粥"));
		}
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** My recipes are grouped under the day each was published. */
	@Test
	public void myRecipesStandUnderTheirDay() throws Exception {
		ListView recipes = (ListView) openMyPublished().findViewById(R.id.lv_my_recipe);
		View day = rows(recipes).getView(0, null, recipes); // the first recipe's day, above it
		// The day is formatted as yyyy-MM-dd in the default time zone, so the expected text is
		// built the same way instead of being written out.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1704067200000L)),
				text(day, R.id.tv_time));
	}

	@Test
	public void myWorkShowsAndIsDeletedInEditMode() throws Exception {
		MyPublishedActivity screen = openMyPublished();
		screen.findViewById(R.id.tv_my_works).performClick();
		ListView works = (ListView) screen.findViewById(R.id.lv_my_works);
		ListAdapter adapter = rows(works);
		assertEquals("作品(1)", text(screen.findViewById(R.id.tv_my_works), R.id.tv_my_works));
		View row = adapter.getView(1, null, works); // row 0 is the day's separator
		// The work's row shows 1 in tv_zan1.
		assertEquals("1", text(row, R.id.tv_zan1));

		screen.findViewById(R.id.tv_title_right).performClick(); // 编辑
		// The row is built again after entering edit mode, because only a new view reflects the
		// delete control being shown.
		row = adapter.getView(1, null, works);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_del).getVisibility());
		row.findViewById(R.id.rl_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("删除成功!"));
		// The delete must send exactly one del request for cmid=2.
		assertEquals(1, Screens.received("/v2/do_news_my.php", "cmid=2", "act=del"));

		// the stand-in no longer counts it
		screen.findViewById(R.id.tv_my_topic).performClick();
		// Switching tab reloads the counts, and the works label drops to 作品(0).
		final TextView worksTab = (TextView) screen.findViewById(R.id.tv_my_works);
		waitFor(() -> "作品(0)".equals(worksTab.getText().toString()));
	}

	@Test
	public void myTopicsAndCommentsShowAndACommentIsDeleted() throws Exception {
		MyPublishedActivity screen = openMyPublished();
		screen.findViewById(R.id.tv_my_topic).performClick();
		ListView topics = (ListView) screen.findViewById(R.id.lv_my_topic);
		// Row 0 is the day's separator, so the topic is at row 1.
		View topic = rows(topics).getView(1, null, topics);
		assertEquals("今天的早餐：小米南瓜粥配吐司", text(topic, R.id.tv_content));
		assertEquals("2回复", text(topic, R.id.tv_follow));
		assertEquals("家常小炒", text(topic, R.id.tv_from));

		screen.findViewById(R.id.tv_my_comment).performClick();
		ListView recipeComments = (ListView) screen.findViewById(R.id.lv_commentlist);
		ListAdapter comments = rows(recipeComments);
		View comment = comments.getView(0, null, recipeComments);
		assertEquals("麻婆豆腐", text(comment, R.id.tv_dish_name));
		assertEquals("豆瓣要炒出红油", text(comment, R.id.tv_comment_content));
		comment.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> ShadowToast.showedToast("删除成功!"));
		// The adapter read before the delete must itself report zero rows afterwards.
		assertEquals(0, comments.getCount());
		// The comment delete must send exactly one del request for pid=2.
		assertEquals(1, Screens.received("/v2/do_pl.php", "pid=2", "act=del"));

		screen.findViewById(R.id.tv_comments_my_works).performClick();
		ListView worksComments = (ListView) screen.findViewById(R.id.lv_comment_works);
		View onWork = rows(worksComments).getView(0, null, worksComments);
		assertEquals("颜色好诱人", text(onWork, R.id.tv_comment_content));
	}

	@Test
	public void anotherUsersSpaceTabsShowTheirWorksAndTopics() throws Exception {
		// as a user name opens it (Navigator)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersSpaceActivity.class);
		intent.putExtra("user_id", "1002");
		intent.putExtra("pre_title", "返回");
		intent.putExtra("title", "dachu");
		final OthersSpaceActivity space = Robolectric.buildActivity(OthersSpaceActivity.class, intent).setup().get();
		final ListView list = (ListView) space.findViewById(R.id.lv_other_space);
		final View head = space.findViewById(R.id.tab_Suspend); // the tab bar that stays on top
		final TextView recipesTab = (TextView) head.findViewById(R.id.tv_tab_detail);
		// The recipes tab fills in once user 1002's recipe count arrives, from exactly one
		// my_recipe request.
		waitFor(() -> recipesTab.getText().toString().equals("菜谱 (2)"));
		assertEquals(1, Screens.received("/v5/my_recipe.php", "uid=1002"));

		head.findViewById(R.id.tv_tab_show).performClick();
		// The works tab loads on click; the wait needs both exactly one my_cook request and a row
		// that shows 3.
		waitFor(() -> Screens.received("/v5/my_cook.php", "uid=1002") == 1 && rowShows(list, "3"));
		assertEquals("作品 (1)", text(head, R.id.tv_tab_show));

		head.findViewById(R.id.tv_tab_question).performClick();
		waitFor(() -> rowShows(list, "麻婆豆腐的关键是牛肉末要炒酥"));
		assertEquals("食话 (1)", text(head, R.id.tv_tab_question));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** Whether a content row of the space's list (after its head) shows the text. */
	private static boolean rowShows(ListView list, String text) {
		ListAdapter a = inner(list);
		// Starts at 1 to skip the head row at position 0 of the inner adapter.
		for (int i = 1; i < a.getCount(); i++) {
			if (Screens.shows(a.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aUsersCommentsShowByKind() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDishCommentListActivity.class);
		intent.putExtra("user_id", "1003");
		intent.putExtra("pre_title", "返回");
		MyDishCommentListActivity screen = Robolectric.buildActivity(MyDishCommentListActivity.class, intent).setup().get();
		ListView recipeComments = (ListView) screen.findViewById(R.id.lv_commentlist);
		// Recipe comments show first, without any tab click.
		View comment = rows(recipeComments).getView(0, null, recipeComments);
		assertEquals("番茄炒蛋", text(comment, R.id.tv_dish_name));
		assertEquals("加一点番茄酱更红亮", text(comment, R.id.tv_comment_content));
		assertTrue(Screens.received("/v5/my_comment.php", "uid=1003", "type=recipe") > 0);

		screen.findViewById(R.id.tv_comments_my_topic).performClick();
		// After the topic tab is clicked, topic comments show in their own list.
		ListView topicComments = (ListView) screen.findViewById(R.id.lv_comment_topic);
		View onTopic = rows(topicComments).getView(0, null, topicComments);
		assertTrue(Screens.shows(onTopic, "吐司是自己烤的吗"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** Published anew (PublishManager's refresh broadcast): the reloaded first page replaces the recipes held, as a pull-down does. */
	@Test
	public void aRefreshBroadcastHoldsEachRecipeOnce() throws Exception {
		MyPublishedActivity screen = openMyPublished();
		final ListView recipes = (ListView) screen.findViewById(R.id.lv_my_recipe);
		// Keeps the adapter from before the broadcast, so the wait below can see the reload
		// install a different one.
		final ListAdapter before = rows(recipes);
		// recipeList is read straight from the activity; an equal size after the reload shows that
		// the new first page replaced the held recipes instead of being appended.
		int held = screen.recipeList.size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.caltarel.meishi.action.refresh.mypublished"));
		waitFor(() -> inner(recipes) != before && inner(recipes).getCount() > 0);
		assertEquals(held, screen.recipeList.size()); // a later delete regroups from these
	}
}
