/*
 * Opens the community, goods and trial screens with the extras their callers put in their intents,
 * after logging in a seeded user, and checks either that a list fills with at least a given number
 * of data rows or that a form refuses bad input with a toast before its request reaches
 * StandInServer. Sending is checked by polling last(), the newest entry in StandInServer's log,
 * for the endpoint and a field of the form. waitForRows counts data rows only, leaving out headers
 * and footers. An @After hook cancels every queued request so no answer lands in the next test's
 * application. The last two tests cover a comment deleted twice before its answer and a report
 * screen recreated while its cover crop is open.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Comments and favours to me, goods' questions and shows, trials and a free application, a report. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

	/** An answer still on its way (the unread badges' refresh) is not delivered into the next test's application. */
	@After
	public void cancelAnswersStillOnTheirWay() {
		// The filter accepts every request, so all queued requests are cancelled whatever their
		// tag.
		com.caltarel.meishi.net.RequestManager.requestQueue.cancelAll(request -> true);
	}

	@Test
	public void commentsToMeListTheRepliesToMyTopic() throws Exception {
		CommentActivity a = openCommentsToMe();
		// One row is the minimum; more rows also pass.
		waitForRows((ListView) a.findViewById(R.id.xlv_comment_and_praise), 1);
	}

	@Test
	public void favoursToMeListTheFavourOfMyWork() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		PraiseActivity a = Robolectric.buildActivity(PraiseActivity.class, intent(PraiseActivity.class)).setup().get();
		waitForRows((ListView) a.findViewById(R.id.xlv_comment_and_praise), 1);
	}

	/** Collections of mine (the settings' banner screen): who keeps my recipes, newest first; a row opens the recipe. */
	@Test
	public void collectionsOfMineOpenTheRecipe() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class, intent(CollectionActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlv_comment_and_praise);
		// Waits for at least two data rows; the row read next is at the header count, the first
		// data row.
		waitForRows(list, 2); // tianxin keeps two of xiaomei's recipes
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("小米南瓜粥", ((TextView) row.findViewById(R.id.tv_praise_content_pre)).getText().toString());
		row.findViewById(R.id.ll_praise_region).performClick();
		// The tapped row must start CookDetailActivity carrying the recipe's id as dish_id.
		assertEquals("3", ShopTestSupport.started(a, CookDetailActivity.class).getStringExtra("dish_id"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aGoodsQuestionsAndShows() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		Intent intent = intent(QaActivity.class);
		intent.putExtra("id", "1");
		QaActivity qa = Robolectric.buildActivity(QaActivity.class, intent).setup().get();
		waitForRows((ListView) qa.findViewById(R.id.lv_qa), 1);

		intent = intent(UserShowActivity.class);
		intent.putExtra("id", "1");
		intent.putExtra("goodsSource", "");
		UserShowActivity shows = Robolectric.buildActivity(UserShowActivity.class, intent).setup().get();
		waitForRows((ListView) shows.findViewById(R.id.lv_user_show), 1);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void trialsAreListed() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		Intent intent = intent(TrialActivity.class);
		intent.putExtra("title", "试用");
		TrialActivity a = Robolectric.buildActivity(TrialActivity.class, intent).setup().get();
		waitForRows((ListView) a.findViewById(R.id.lv_one), 1);
	}

	@Test
	public void aFreeApplicationNeedsAPhoneThenIsSent() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		Intent intent = intent(FreeApplyActivity.class);
		intent.putExtra("srcType", "");
		intent.putExtra("id", "1");
		final FreeApplyActivity a = Robolectric.buildActivity(FreeApplyActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_apply_person_name)).setText("Wang");
		((EditText) a.findViewById(R.id.et_apply_phone)).setText("");
		((EditText) a.findViewById(R.id.et_apply_address)).setText("Road 2");
		a.findViewById(R.id.tv_title_right).performClick();
		assertEquals("手机号码未填写", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_apply_phone)).setText("13900000002");
		a.findViewById(R.id.tv_title_right).performClick();
		// Both parts are checked on the same newest entry, so the request must carry the
		// application together with the phone typed second.
		waitFor(() -> last().contains("address_freeapply") && last().contains("13900000002"));
	}

	@Test
	public void aReportNeedsAReasonThenIsSent() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = intent(InfoReportActivity.class); // as the topic's long-press popup builds it
		intent.putExtra("pid", "2");
		intent.putExtra("gid", "20");
		intent.putExtra("tid", "2");
		intent.putExtra("report_type", 0);
		InfoReportActivity a = Robolectric.buildActivity(InfoReportActivity.class, intent).setup().get();
		// Submitting with no reason ticked must stop at the toast.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请至少选择一个举报理由", ShadowToast.getTextOfLatestToast());

		// Tapping this row ticks one reason, which is enough for the second submit to go through.
		a.findViewById(R.id.rl_cb2).performClick();
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> last().contains("/v5/report.php") && last().contains("tid=2"));
		// String.valueOf turns a missing toast text into "null", so the check returns false
		// instead of throwing while no toast has shown.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("举报成功"));
	}

	@Test
	public void anEmptyArticleCommentIsRefusedAndAWrittenOneSent() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = intent(ArticlePinlunActivity.class); // as the article's comment button builds it
		intent.putExtra("dish_id", "501");
		intent.putExtra("is_recipe", 0);
		intent.putExtra("comment_type", "dish_comment");
		intent.putExtra("pre_title", "冬天喝粥的三个小窍门");
		ArticlePinlunActivity a = Robolectric.buildActivity(ArticlePinlunActivity.class, intent).setup().get();
		// The log size before the empty submit; it must be unchanged afterwards, proving nothing
		// was sent.
		int before = StandInServer.received().size();
		a.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StandInServer.received().size());

		((EditText) a.findViewById(R.id.et_content)).setText("泡米这一步很有用");
		a.findViewById(R.id.tv_title_right).performClick();
		waitFor(() -> last().contains("/v5/pub_pl.php") && last().contains("泡米这一步很有用"));
	}

	@Test
	public void anExperienceReportAsksForItsCoverFirst() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = intent(MasterReportActivity.class); // as the trial's page builds it
		intent.putExtra("srcType", "");
		intent.putExtra("icon", "http://static.example/img/trial_1_icon.jpg");
		intent.putExtra("title", "铸铁炒锅免费试用");
		intent.putExtra("date", "2024-01-10至2024-03-10");
		intent.putExtra("id", "1");
		MasterReportActivity a = Robolectric.buildActivity(MasterReportActivity.class, intent).setup().get();
		assertEquals("铸铁炒锅免费试用",
				((android.widget.TextView) a.findViewById(R.id.tv_report_title)).getText().toString());
		a.findViewById(R.id.tv_title_right).performClick();
		// The expected toast keeps its two trailing spaces, since the comparison is exact.
		assertEquals("亲，还没有上传封面图哦  ", ShadowToast.getTextOfLatestToast());
	}

	/** Comments to me (the message screen's 评论), opened for the seeded user 1001. */
	private static CommentActivity openCommentsToMe() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		Intent intent = intent(CommentActivity.class);
		// The same extras the message screen gives this screen for its comments list; this helper
		// also logs the seeded user in first.
		intent.putExtra("msg_type", "2");
		intent.putExtra("user_id", "0");
		intent.putExtra("user_name", "评论");
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static Intent intent(Class<? extends Activity> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * n is a minimum: the wait ends as soon as the list has n or more data rows.
	 */
	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(() -> {
			ListAdapter adapter = list.getAdapter();
			return adapter != null
					&& adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
		});
	}

	private static String last() {
		List<String> r = StandInServer.received();
		// An empty log gives "", so callers' contains checks return false instead of failing on a
		// missing entry.
		return r.isEmpty() ? "" : r.get(r.size() - 1);
	}

	/** A comment to me deleted twice in a row (confirmed again before the answer) takes out that comment only. */
	@Test
	public void aCommentDeletedTwiceQuicklyLeavesTheOthers() throws Exception {
		CommentActivity a = openCommentsToMe();
		final ListView list = (ListView) a.findViewById(R.id.xlv_comment_and_praise);
		waitForRows(list, 1);
		// Counts from here on come from the adapter Screens.inner gives for the list, not from the
		// list's own adapter.
		final ListAdapter comments = com.caltarel.meishi.testing.Screens.inner(list);
		final int shown = comments.getCount();
		// Requests to the delete endpoint already logged, so the wait below can look for exactly
		// two more.
		final int sent = com.caltarel.meishi.testing.Screens.received("/v5/msg_do1.php");
		View row = comments.getView(0, null, list);
		// Long-press and confirm on the same row twice without waiting, so the second delete goes
		// out before the first is answered.
		for (int i = 0; i < 2; i++) {
			row.findViewById(R.id.front).performLongClick();
			org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
					.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Both deletes must be logged and the comment count must have dropped before the test goes
		// on.
		waitFor(() -> com.caltarel.meishi.testing.Screens.received("/v5/msg_do1.php") == sent + 2 && comments.getCount() < shown);
		// A further second lets both answers be handled, so a late second answer that removed
		// another comment would show in the final count.
		final long end = System.currentTimeMillis() + 1000; // both answers handled
		waitFor(() -> System.currentTimeMillis() > end);

		// Exactly one comment fewer: the second delete of the same comment must not take out a
		// neighbour.
		assertEquals(shown - 1, comments.getCount());
	}

	/** The cover's picture tapped, the screen recreated while the crop is open (as Android may), then the crop comes back. */
	@Test
	public void aCoverCroppedAfterTheReportWasRecreatedIsKept() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		Intent intent = intent(MasterReportActivity.class); // as the trial's page builds it
		intent.putExtra("srcType", "");
		intent.putExtra("title", "铸铁炒锅免费试用");
		intent.putExtra("id", "1");
		org.robolectric.android.controller.ActivityController<MasterReportActivity> report =
				Robolectric.buildActivity(MasterReportActivity.class, intent).setup();
		report.get().findViewById(R.id.rl_layout_img).performClick(); // the cover, step 0
		// Recreation destroys the screen and builds a new instance; report.get() now returns that
		// new instance.
		report.recreate();
		MasterReportActivity a = report.get();
		// The crop result goes straight to the new instance, as the system would deliver it after
		// recreation.
		a.onActivityResult(MasterReportActivity.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra("img", "/sdcard/cover.jpg"));
		a.findViewById(R.id.tv_title_right).performClick();
		// The caption toast instead of the missing-cover toast shows the cropped cover was kept
		// across recreation.
		assertEquals("亲，给图片个说明呗～", ShadowToast.getTextOfLatestToast()); // the cover is there
	}
}
