/*
 * Tests kitchen mode (CookStepKitchenModeActivity) and the screens it opens: the step question
 * screen and the share preview of the long picture. openKitchenMode loads recipe 1 in the detail
 * first, then copies its steps and share pictures into kitchen mode's extras. The voice, speech,
 * network and request counts come from the shared Screens and SpeechRecognizer helpers.
 * RegionDecoder is registered through @Config so the preview's tile decoding works under
 * Robolectric.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.testing.Screens;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;
import org.robolectric.shadows.ShadowToast;

/** Kitchen mode as the recipe detail opens it from a step, and the step question and share preview it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CookStepScreensTest.RegionDecoder.class)
public class CookStepScreensTest {

	/** The share preview's tiles pass no options, as a device allows; Robolectric's decoder needs them. */
	@Implements(BitmapRegionDecoder.class)
	public static class RegionDecoder extends ShadowBitmapRegionDecoder {
		/**
		 * Swaps a null options argument for a fresh BitmapFactory.Options before calling
		 * Robolectric's decoder; options that are given pass through unchanged.
		 */
		@Implementation
		protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
			return super.decodeRegion(rect, options == null ? new BitmapFactory.Options() : options);
		}
	}

	@Before
	public void setUp() {
		// Resets the shared Screens state before each test, so online state, log-in and request
		// counts start from the same point.
		Screens.reset();
	}

	@Test
	public void kitchenModeReadsTheStepAloudAndTurnsThePageByVoice() throws Exception {
		// The phrase is queued before the screen is built, so the first listening session gets it.
		SpeechRecognizer.hear("下一步");
		final CookStepKitchenModeActivity kitchen = openKitchenMode();
		// the command heard in the first listening session turns to step 2
		waitFor(() -> kitchen.viewPager.getCurrentItem() == 1);
		// The pager index is zero-based while the page label is one-based, so index 1 shows "2".
		assertEquals("2", kitchen.currentPageView.getText().toString());
		assertEquals("热油炒蛋，盛出", ((TextView) kitchen.findViewById(R.id.tv_page_data)).getText().toString());

		kitchen.findViewById(R.id.ll_play).performClick();
		// Reading starts at once on the click, and the icon's tag goes back to "false" only when
		// it ends.
		assertTrue(kitchen.synthesizer.isSpeaking());
		// the synthesizer reads the step to its end, and the play button returns
		waitFor(() -> "false".equals(kitchen.playIcon.getTag()));
	}

	@Test
	public void aWordOutsideTheCommandsLeavesThePage() throws Exception {
		SpeechRecognizer.hear("你好");
		final CookStepKitchenModeActivity kitchen = openKitchenMode();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("10118")); // the next session hears nothing
		// The unrecognised word leaves the pager on index 0.
		assertEquals(0, kitchen.viewPager.getCurrentItem());
	}

	@Test
	public void offlineReadAloudAsksForTheNetwork() throws Exception {
		CookStepKitchenModeActivity kitchen = openKitchenMode();
		// Going offline after the screen is built lets it load normally; only the play click meets
		// the lost network.
		Screens.setOnline(false);
		kitchen.findViewById(R.id.ll_play).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查您的网络", shadowOf(dialog).getMessage().toString());
		// The tag stays "false", so nothing began playing.
		assertEquals("false", kitchen.playIcon.getTag());
	}

	@Test
	public void aQuestionOnTheStepReachesTheServer() throws Exception {
		Screens.logIn();
		CookStepKitchenModeActivity kitchen = openKitchenMode();
		// The question button starts CookStepQueryActivity, which is built by hand from the
		// recorded intent.
		kitchen.findViewById(R.id.ll_bigpic_qiut).performClick();
		Intent next = shadowOf(kitchen).getNextStartedActivity();
		final CookStepQueryActivity query = Robolectric.buildActivity(CookStepQueryActivity.class, next).setup().get();
		assertEquals("提问", ((TextView) query.findViewById(R.id.tv_title_middle)).getText().toString());
		((EditText) query.findViewById(R.id.et_content)).setText("蛋要炒到几成熟？");
		query.findViewById(R.id.tv_title_right).performClick();
		waitFor(query::isFinishing);
		// The request carries recipe 1, step 1 and help=1 along with the typed text.
		assertEquals(1, received("/v5/pub_pl_new.php", "id=1", "step=1", "help=1", "saytext=蛋要炒到几成熟？"));
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aQuestionFromTheSecondStepsKitchenModeGoesOnThatStep() throws Exception {
		Screens.logIn();
		CookDetailActivity detail = CookDetailActivityTest.open("1");
		ListView steps = (ListView) detail.findViewById(R.id.lv_step_content);
		// Row 1 of the step list is the second step; clicking it starts kitchen mode at that step.
		Screens.rows(steps).getView(1, null, steps).performClick();
		CookStepKitchenModeActivity kitchen = Robolectric
				.buildActivity(CookStepKitchenModeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("2", ((TextView) kitchen.findViewById(R.id.tv_current_page_number)).getText().toString());
		kitchen.findViewById(R.id.ll_bigpic_qiut).performClick();
		final CookStepQueryActivity query = Robolectric
				.buildActivity(CookStepQueryActivity.class, shadowOf(kitchen).getNextStartedActivity()).setup().get();
		((EditText) query.findViewById(R.id.et_content)).setText("油要多热？");
		query.findViewById(R.id.tv_title_right).performClick();
		waitFor(query::isFinishing);
		// The step number passes from the step row through kitchen mode into the question request
		// as step=2.
		assertEquals(1, received("/v5/pub_pl_new.php", "id=1", "step=2", "saytext=油要多热？"));
	}

	@Test
	public void anEmptyQuestionIsNotSent() throws Exception {
		Screens.logIn();
		// The query screen is opened directly with dish_id and stepNo, and nothing is typed.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CookStepQueryActivity.class)
				.putExtra("dish_id", "1").putExtra("stepNo", 2);
		CookStepQueryActivity query = Robolectric.buildActivity(CookStepQueryActivity.class, intent).setup().get();
		// Comparing the count before and after shows the refused question made no request.
		int sent = received("/v5/pub_pl_new.php");
		query.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, received("/v5/pub_pl_new.php"));
	}

	@Test
	public void aCommentOnATrialReportReachesTheServer() throws Exception {
		Screens.logIn();
		// as a server jump (report_comment) opens it for the trial report 3
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CookStepQueryActivity.class)
				.putExtra("report_id", "3").putExtra("pre_title", "返回");
		final CookStepQueryActivity query = Robolectric.buildActivity(CookStepQueryActivity.class, intent).setup().get();
		// Given report_id instead of dish_id, the same screen titles itself for a comment and
		// posts to the report comment endpoint.
		assertEquals("评论", ((TextView) query.findViewById(R.id.tv_title_middle)).getText().toString());
		((EditText) query.findViewById(R.id.et_content)).setText("豆瓣酱炒菜很香");
		query.findViewById(R.id.tv_title_right).performClick();
		waitFor(query::isFinishing);
		assertEquals(1, received("/v5/pub_report_pl.php", "rid=3", "comment=豆瓣酱炒菜很香"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSharePreviewShowsTheLongPictureAndFetchesItForSharing() throws Exception {
		CookStepKitchenModeActivity kitchen = openKitchenMode();
		// Both image counters are read before the preview opens, so each later check compares
		// against its own starting count.
		final int previews = received("/img/recipe_1_long_pre.jpg");
		final int pictures = received("/img/recipe_1_long.jpg");
		kitchen.findViewById(R.id.ll_bigpic_save).performClick();
		Intent next = shadowOf(kitchen).getNextStartedActivity();
		final CookDetailSharePreview preview = Robolectric.buildActivity(CookDetailSharePreview.class, next).setup().get();
		final ListView tiles = (ListView) preview.findViewById(R.id.lv_pic_content);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
		// Showing the tiles fetched the preview image exactly once more.
		assertEquals(previews + 1, received("/img/recipe_1_long_pre.jpg"));

		preview.findViewById(R.id.ll_cook_share_weixin).performClick();
		// Sharing to WeChat fetches the full long picture once more.
		waitFor(() -> received("/img/recipe_1_long.jpg") == pictures + 1);
	}

	@Test
	public void offlineTheLongPictureIsNotShared() throws Exception {
		CookStepKitchenModeActivity kitchen = openKitchenMode();
		kitchen.findViewById(R.id.ll_bigpic_save).performClick();
		final CookDetailSharePreview preview = Robolectric
				.buildActivity(CookDetailSharePreview.class, shadowOf(kitchen).getNextStartedActivity()).setup().get();
		// Going offline after the preview is built means only the share step meets no network.
		Screens.setOnline(false);
		preview.findViewById(R.id.ll_cook_share_weixin_quan).performClick();
		// The refusal shows as a toast after the click returns, so the test polls for it.
		waitFor(() -> "吃得太撑，稍后再试吧".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Kitchen mode at step 1 with the extras the recipe detail gives it (its loaded detail's steps and share pictures). */
	private static CookStepKitchenModeActivity openKitchenMode() throws Exception {
		// The detail must finish loading first, because the steps JSON and share pictures are read
		// from its cookDetail.
		final CookDetailActivity detail = CookDetailActivityTest.open("1");
		waitFor(() -> detail.cookDetail != null && detail.cookDetail.zuofa_str != null);
		CookDetailResult cookDetail = detail.cookDetail;
		Intent intent = new Intent(detail, CookStepKitchenModeActivity.class);
		intent.putExtra("dish_id", "1");
		// step_number is one-based: 1 opens the first page.
		intent.putExtra("step_number", 1);
		intent.putExtra("steps_json", cookDetail.zuofa_str);
		intent.putExtra("dish_name", cookDetail.dish_name);
		intent.putExtra("newsphoto", cookDetail.newsphoto);
		intent.putExtra("share_long_img", cookDetail.share_long_img);
		intent.putExtra("share_long_img_pre", cookDetail.share_long_img_pre);
		return Robolectric.buildActivity(CookStepKitchenModeActivity.class, intent).setup().get();
	}
}
