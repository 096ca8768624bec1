/*
 * Covers a dish's comment screens against StandInServer. Recipe comments open in
 * NewDishCommentListActivity, and tapping a row opens NewDishCommentDetailActivity, where the
 * tests reply, favour and report. Article comments show in CookDishPinlunListActivity, and
 * QuickCommentActivity sends short comments and replies. Both lists are paged ten at a time
 * through the XListView footer. The private helpers build each screen and wait until its rows
 * exist, count comment rows without headers and footers, and search the window or adapter rows for
 * text. Requests are checked by counting matching entries with received().
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.DishCommentView;
import com.caltarel.meishi.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A dish's comments: the recipe's comment list by tab and the article's list (newest first, paged), a comment's
 * detail with its replies (replying, log-in first), reporting a comment, and the quick comment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DishCommentScreensTest {

	@Before
	public void setUp() {
		// Runs before every test; only the tests that call Screens.logIn() act as a logged-in
		// user.
		Screens.reset();
	}

	@Test
	public void theRecipesCommentListShowsItsCommentsByTab() throws Exception {
		NewDishCommentListActivity list = recipeComments("1");
		assertTrue(shows(firstComment(list), "加一点番茄酱更红亮"));
		assertTrue(shows(root(list), "全部(2)"));
		assertTrue(shows(root(list), "有图(0)"));
		// The first comment view's parent is taken as the XListView, and dish 1 has exactly two
		// comments there.
		assertEquals(2, rows((XListView) firstComment(list).getParent()));
	}

	@Test
	public void aReplyFromTheCommentDetailShowsAmongItsReplies() throws Exception {
		Screens.logIn();
		NewDishCommentListActivity list = recipeComments("1");
		// Tapping the first comment's reply count starts the detail screen, and started() returns
		// that intent so the screen can be built.
		firstComment(list).getHolder().replyCount.performClick();
		Intent intent = ShopTestSupport.started(list, NewDishCommentDetailActivity.class);
		final NewDishCommentDetailActivity detail = detail(intent);
		final EditText input = (EditText) detail.findViewById(R.id.et_input);
		// The hint gets its reply prefix once the comment has loaded, which marks the screen as
		// ready.
		waitFor(() -> String.valueOf(input.getHint()).startsWith("回复:"));

		int before = received("/v5/pub_pl_new.php");
		detail.findViewById(R.id.btn_submit).performClick();
		// With the input empty, the press must leave the pub_pl_new.php count unchanged.
		assertEquals("an empty reply is not sent", before, received("/v5/pub_pl_new.php"));

		input.setText("番茄要选熟透的");
		detail.findViewById(R.id.btn_submit).performClick();
		// The reply targets comment 3, the first comment of dish 1, and must be sent exactly once.
		waitFor(() -> received("/v5/pub_pl_new.php", "reply_pl_id=3", "番茄要选熟透的") == 1);
		waitFor(() -> listed(detail, "番茄要选熟透的"));
		// A second detail screen built from the same intent loads again, so seeing the reply there
		// shows the server kept it.
		final NewDishCommentDetailActivity again = detail(intent);
		waitFor(() -> listed(again, "番茄要选熟透的"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aFailedFavourOfTheCommentDetailShowsItNotFavoured() throws Exception {
		Screens.logIn();
		NewDishCommentListActivity list = recipeComments("1");
		firstComment(list).getHolder().contentLayout.performClick();
		NewDishCommentDetailActivity detail = detail(ShopTestSupport.started(list, NewDishCommentDetailActivity.class));
		final TextView count = (TextView) detail.findViewById(R.id.tv_zan_count);
		final String before = count.getText().toString();
		ImageView icon = (ImageView) detail.findViewById(R.id.iv_zan_icon);
		icon.performClick();
		// the stand-in has no news_comment_zan.php: the favour fails and the count goes back
		waitFor(() -> received("/v5/news_comment_zan.php") == 1 && before.equals(count.getText().toString()));
		// After the failure the icon must again be drawn from the not-favoured drawable.
		assertEquals(R.drawable.dish_comment_unzan_5, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void replyingAsksALogInFirst() throws Exception {
		// No Screens.logIn() here, so tapping the reply count must lead to the log-in screen.
		NewDishCommentListActivity list = recipeComments("1");
		firstComment(list).getHolder().contentLayout.performClick();
		NewDishCommentDetailActivity detail = detail(ShopTestSupport.started(list, NewDishCommentDetailActivity.class));
		int before = received("/v5/pub_pl_new.php");

		detail.findViewById(R.id.tv_reply_count).performClick();
		assertEquals(LoginActivityV2.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// No reply request may go out while logged out.
		assertEquals(before, received("/v5/pub_pl_new.php"));
	}

	@Test
	public void aReportNeedsAReasonAndReachesTheStandIn() throws Exception {
		Screens.logIn();
		NewDishCommentListActivity list = recipeComments("1");
		firstComment(list).getHolder().contentLayout.performClick();
		NewDishCommentDetailActivity detail = detail(ShopTestSupport.started(list, NewDishCommentDetailActivity.class));
		detail.findViewById(R.id.iv_menu).performClick();
		DishCommentReportActivity report = Robolectric.buildActivity(DishCommentReportActivity.class,
				ShopTestSupport.started(detail, DishCommentReportActivity.class)).setup().get();

		report.findViewById(R.id.btn_submit).performClick();
		// Submitting with no reason chosen only shows a toast.
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		((LinearLayout) report.findViewById(R.id.ll_selector)).getChildAt(3).performClick();
		report.findViewById(R.id.btn_submit).performClick();
		// The request names the comment with obj_type=6 and obj_id=3 and carries the text of the
		// fourth reason row chosen above.
		waitFor(() -> received("/v5/report.php", "obj_type=6", "obj_id=3", "广告或垃圾信息") == 1);
		waitFor(() -> report.isFinishing());
	}

	@Test
	public void theRecipesCommentListLoadsMorePageByPage() throws Exception {
		Screens.logIn();
		// Eleven comments on dish 4 are one more than the first page of ten, so page 2 must hold
		// exactly one.
		for (int i = 0; i < 11; i++) {
			ShopTestSupport.post("/v5/pub_pl.php", "id=4&saytext=comment" + i);
		}
		NewDishCommentListActivity list = recipeComments("4");
		final XListView rows = (XListView) firstComment(list).getParent();
		assertEquals(10, rows(rows));
		// Clicking the footer asks for the next page; the count goes from 10 to 11 through a
		// single pl_list_new.php request with page=2.
		rows.footer.performClick();
		waitFor(() -> rows(rows) == 11);
		assertEquals(1, received("/v5/pl_list_new.php", "id=4", "page=2"));
	}

	@Test
	public void aQuickReplyShowsUnderTheCommentInTheRecipesList() throws Exception {
		Screens.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCommentActivity.class);
		intent.putExtra("comment_type", "dish_reply_comment");
		intent.putExtra("reply_comment_id", "1");
		intent.putExtra("reply_user_name", "大厨老王");
		final QuickCommentActivity quick = Robolectric.buildActivity(QuickCommentActivity.class, intent).setup().get();
		EditText input = (EditText) quick.findViewById(R.id.et_comment);
		input.append("孩子也爱吃");
		// Sending goes through the editor's IME_ACTION_SEND action; no button is pressed.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> quick.isFinishing());
		// reply_user_name becomes an @ prefix of the text, so the request carries @ and the name
		// followed by the typed words.
		assertEquals(1, received("/v2/reply_pl.php", "plid=1", "@大厨老王 孩子也爱吃"));

		NewDishCommentListActivity list = recipeComments("1");
		XListView rows = (XListView) firstComment(list).getParent();
		// Comment 1 sits second in dish 1's list, so its row is built at header count + 1 and its
		// first reply slot is read.
		DishCommentView second = (DishCommentView) rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
		assertTrue(shows(second.getHolder().reply1, "孩子也爱吃"));
	}

	@Test
	public void anEmptyQuickCommentIsRefused() {
		Screens.logIn();
		QuickCommentActivity quick = quickComment("dish_comment", "dish_id", "501");
		int before = received("/v2/pub_pl.php");
		((EditText) quick.findViewById(R.id.et_comment)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The toast has a custom view, so the message is read from its label_error_message view.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.label_error_message);
		assertEquals("请输入内容。", message.getText().toString());
		// The refused send must not add a pub_pl.php request.
		assertEquals(before, received("/v2/pub_pl.php"));
	}

	@Test
	public void aQuickWordCommentShowsInTheArticlesCommentList() throws Exception {
		Screens.logIn();
		QuickCommentActivity quick = quickComment("dish_comment", "dish_id", "501");
		GridView words = (GridView) quick.findViewById(R.id.gridview);
		String word = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.quick_comment_words)[0];
		// Item 0 of the grid gives the first of quick_comment_words, which is sent without any
		// typing.
		words.performItemClick(null, 0, 0);
		((EditText) quick.findViewById(R.id.et_comment)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> quick.isFinishing());
		// The screen finishes with result code 301, not RESULT_OK.
		assertEquals(301, shadowOf(quick).getResultCode());

		// Article 501's list, built fresh, must contain the chosen word.
		assertTrue(listed(articleComments("501"), word));
	}

	@Test
	public void theArticlesCommentListLoadsMorePageByPage() throws Exception {
		Screens.logIn();
		for (int i = 0; i < 11; i++) {
			ShopTestSupport.post("/v5/pub_pl.php", "id=502&saytext=comment" + i);
		}
		final CookDishPinlunListActivity list = articleComments("502");
		final XListView rows = (XListView) list.findViewById(R.id.lv_comment_list);
		assertEquals(10, rows(rows));
		rows.footer.performClick();
		waitFor(() -> rows(rows) == 11);
		// The article list fetches its pages from pl_list.php, not pl_list_new.php.
		assertTrue(received("/v5/pl_list.php", "page=2") == 1);
	}

	@Test
	public void favouringACommentOfTheListCountsIt() throws Exception {
		Screens.logIn();
		final CookDishPinlunListActivity list = articleComments("1");
		firstRow(list).findViewById(R.id.ll_right).performClick();
		// firstRow builds the row from the adapter again on every poll, so the count it reads
		// follows the adapter's current data.
		waitFor(() -> "1".equals(((TextView) firstRow(list).findViewById(R.id.tv_zan_num)).getText().toString()));
		assertEquals(1, received("/v5/news_pl_zan.php", "news_id=1", "plid=3", "zan=1"));
		// the stand-in keeps the favour: the list loaded anew shows it
		assertEquals("1", ((TextView) firstRow(articleComments("1")).findViewById(R.id.tv_zan_num)).getText().toString());
	}

	/**
	 * Builds the first comment row through the adapter, past the header rows, with no recycled
	 * view.
	 */
	private static View firstRow(CookDishPinlunListActivity list) {
		XListView rows = (XListView) list.findViewById(R.id.lv_comment_list);
		return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
	}

	@Test
	public void aQuickReplyToAWorksCommentReachesTheStandIn() throws Exception {
		Screens.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCommentActivity.class);
		intent.putExtra("comment_type", "works_comment");
		intent.putExtra("works_id", "1");
		intent.putExtra("rid", "6");
		intent.putExtra("reply_user_name", "小美");
		final QuickCommentActivity quick = Robolectric.buildActivity(QuickCommentActivity.class, intent).setup().get();
		EditText input = (EditText) quick.findViewById(R.id.et_comment);
		// The input starts filled with @, the reply name and a space.
		assertEquals("@小美 ", input.getText().toString());
		input.append("谢谢");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> quick.isFinishing());
		// A works reply goes to pub_cook_pl.php with the work as cmid and the reply target as rid.
		assertEquals(1, received("/v2/pub_cook_pl.php", "cmid=1", "rid=6", "@小美 谢谢"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	private static NewDishCommentListActivity recipeComments(String dishId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDishCommentListActivity.class);
		intent.putExtra("dish_id", dishId);
		final NewDishCommentListActivity list = Robolectric.buildActivity(NewDishCommentListActivity.class, intent)
				.setup().get();
		// Returns only once a DishCommentView is in the window, which means the first page has
		// arrived.
		waitFor(() -> firstComment(list) != null);
		return list;
	}

	private static DishCommentView firstComment(Activity list) {
		// Searches the whole window and returns null until the list has built a comment row.
		return find(root(list), DishCommentView.class);
	}

	private static NewDishCommentDetailActivity detail(Intent intent) throws Exception {
		// Fails at once if the expected screen was not started; the wait below returns once
		// tv_reply_count can be found.
		assertNotNull(intent);
		final NewDishCommentDetailActivity detail = Robolectric.buildActivity(NewDishCommentDetailActivity.class, intent)
				.setup().get();
		waitFor(() -> detail.findViewById(R.id.tv_reply_count) != null);
		return detail;
	}

	private static CookDishPinlunListActivity articleComments(String articleId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookDishPinlunListActivity.class);
		// dish_id carries the article id, and is_recipe 0 opens the article's list; this returns
		// once at least one comment row is counted.
		intent.putExtra("dish_id", articleId);
		intent.putExtra("title", "评论列表");
		intent.putExtra("is_recipe", 0);
		intent.putExtra("pre_title", "厨房小窍门");
		final CookDishPinlunListActivity list = Robolectric.buildActivity(CookDishPinlunListActivity.class, intent)
				.setup().get();
		waitFor(() -> rows((XListView) list.findViewById(R.id.lv_comment_list)) > 0);
		return list;
	}

	/**
	 * idKey names the extra that holds the id, because the comment types use different keys.
	 */
	private static QuickCommentActivity quickComment(String type, String idKey, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCommentActivity.class);
		intent.putExtra("comment_type", type);
		intent.putExtra(idKey, id);
		intent.putExtra("pre_title", "评论");
		return Robolectric.buildActivity(QuickCommentActivity.class, intent).setup().get();
	}

	/** Comments the list shows (header and footer rows left out). */
	private static int rows(XListView view) {
		ListAdapter adapter = view.getAdapter();
		// With one header and one footer, an adapter count of 12 gives 10 comments; a list with no
		// adapter yet gives 0.
		return adapter == null ? 0 : adapter.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Whether a row of the screen's comment list (built by its adapter, shown or not yet scrolled to) holds the text. */
	private static boolean listed(Activity screen, String text) {
		XListView list = (XListView) screen.findViewById(R.id.lv_comment_list);
		ListAdapter adapter = list.getAdapter();
		// Rows are built with getView and no recycled view, so rows that are off screen are
		// checked too; with no adapter the loop stops at once and the result is false.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			if (shows(adapter.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Depth-first in child order: the view itself is tested before its children, the first match
	 * wins, and a view that is not a group and does not match gives null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aReplyToAWorkWithoutTheUsersNameTakesTyping() {
		Screens.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCommentActivity.class);
		intent.putExtra("comment_type", "works_comment");
		intent.putExtra("works_id", "1");
		intent.putExtra("rid", "1");
		QuickCommentActivity quick = Robolectric.buildActivity(QuickCommentActivity.class, intent).setup().get();
		EditText input = (EditText) quick.findViewById(R.id.et_comment);
		input.append("好看");
		// Without reply_user_name no @ prefix is placed in the input, so only the typed text is
		// there.
		assertEquals("好看", input.getText().toString());
	}
}
