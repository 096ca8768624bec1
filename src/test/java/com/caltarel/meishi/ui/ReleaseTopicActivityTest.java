/*
 * Covers the topic publish screen from four entry points: with a column id, offline, without a
 * column, and from a saved draft. Every test logs in behind the tab screen first. Publishing
 * finishes in the queue after the screen closes, so results are checked through StandInServer's
 * request log or by later queries. These checks run only once the queue's status broadcast has
 * been seen. The offline test relies on counting requests from a size taken before the first send.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Publishing a topic in a column, as the column screen opens the publish screen; the queue's offline path and retry. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTopicActivityTest {

	@Before
	public void setUp() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
	}

	@Test
	public void emptyTextIsRefusedAndAPublishedTopicShowsInTheColumn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class);
		intent.putExtra("gid", 21);
		final ReleaseTopicActivity screen = Robolectric.buildActivity(ReleaseTopicActivity.class, intent).setup().get();

		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		// The refused submit leaves the screen open so the user can type.
		assertFalse(screen.isFinishing());

		// The log's size before sending marks where this test's own requests begin.
		final int before = StandInServer.received().size();
		((EditText) screen.findViewById(R.id.et_content)).setText("今天烤了一盘司康");
		screen.findViewById(R.id.tv_title_right).performClick();
		// A valid submit closes the screen at once; the upload continues in the queue, so the
		// request itself is polled for.
		assertTrue(screen.isFinishing());
		ShopTestSupport.waitFor(() -> StandInServer.received().subList(before, StandInServer.received().size())
				.toString().contains("/v5/create_topic2.php"));
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.topic_public_status", "create_time");

		String column = ShopTestSupport.post("/v5/topic_list3.php", "gid=21");
		assertTrue(column, column.contains("今天烤了一盘司康"));
	}

	@Test
	public void aTopicSentOfflineIsKeptAsADraftAndSentAgainFromTheDraftBox() throws Exception {
		// With the network reported down, sending falls back to saving a draft, which a toast
		// announces.
		Screens.setOnline(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class);
		intent.putExtra("gid", 21);
		ReleaseTopicActivity screen = Robolectric.buildActivity(ReleaseTopicActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_content)).setText("断网时写的食话");
		final int before = StandInServer.received().size();
		screen.findViewById(R.id.tv_title_right).performClick();
		ShopTestSupport.waitFor(() -> "网络不给力，已保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()));

		Screens.setOnline(true);
		ActivityController<ReleaseDraftBoxActivity> box = Robolectric.buildActivity(ReleaseDraftBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseDraftBoxActivity.class)).setup();
		ListView drafts = (ListView) box.get().findViewById(R.id.lv_draft);
		// Header views take the first child positions, so the first draft row is at
		// getHeaderViewsCount().
		View row = drafts.getChildAt(drafts.getHeaderViewsCount());
		assertEquals("断网时写的食话", ((TextView) row.findViewById(R.id.status)).getText().toString());
		row.findViewById(R.id.front).performClick();
		ReleaseTopicActivity again = Robolectric.buildActivity(ReleaseTopicActivity.class,
				shadowOf(box.get()).getNextStartedActivity()).setup().get();
		// The reopened draft is sent with its text unchanged, now with the network back.
		again.findViewById(R.id.tv_title_right).performClick();
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.topic_public_status", "create_time");

		List<String> sent = StandInServer.received().subList(before, StandInServer.received().size());
		// Splitting with limit -1 keeps trailing empty parts, so parts less one counts
		// occurrences. For example, "aXbX" split on X gives 3 parts, meaning 2 occurrences.
		// Exactly one create request must span the offline try and the retry.
		assertEquals(1, sent.toString().split("/v5/create_topic2.php", -1).length - 1);
		// Pausing and resuming the box makes it show its drafts again; the sent draft is gone, so
		// the empty view must show.
		box.pause().resume();
		assertEquals(View.VISIBLE, box.get().findViewById(R.id.ll_empty).getVisibility());
	}

	/**
	 * Opened from the quick publish menu (no column given): the column is picked on the screen among those of the ad
	 * configuration the tab screen fetched at start, and the screen then opens it.
	 */
	@Test
	public void aTopicWithoutAColumnGoesToTheColumnPickedOnTheScreen() throws Exception {
		AdConfigManager.saveAdResult(null, ""); // none kept from an earlier test of this process
		Robolectric.buildActivity(MainActivity2.class).setup();
		// The tab screen fetches the ad configuration in the background, and the column choices
		// come from it, so it must be loaded before the topic screen is built.
		Screens.waitFor(() -> AdConfigManager.getAdResult() != null);
		ReleaseTopicActivity screen = Robolectric.buildActivity(ReleaseTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class)).setup().get();
		// With no gid extra, the column picker row is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_area_selet).getVisibility());
		RadioGroup columns = (RadioGroup) screen.findViewById(R.id.rg_area_selet);
		((RadioButton) Screens.find(columns, "美食问答")).setChecked(true);
		((EditText) screen.findViewById(R.id.et_content)).setText("发面总是发不起来怎么办");
		screen.findViewById(R.id.tv_title_right).performClick();
		// This toast confirms the topic was handed to the queue rather than refused.
		assertEquals("正在上传中，请稍后，亲", ShadowToast.getTextOfLatestToast());

		// After submitting, the screen starts the picked column's screen; gid arrives there as the
		// string "22".
		Intent column = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicColumnActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("22", column.getStringExtra("gid"));
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.topic_public_status", "create_time");
		String topics = ShopTestSupport.post("/v5/topic_list3.php", "gid=22");
		assertTrue(topics, topics.contains("发面总是发不起来怎么办"));
	}

	/** A draft with a picture, saved and reopened, then left without saving: the user's own photo stays. */
	@Test
	public void discardingAReopenedDraftKeepsTheOriginalPhoto() throws Exception {
		File photo = new File(DishReleaseTest.photo("topic_draft.jpg"));
		// The mode holds a saved topic draft. Its time value is also the draft's key in
		// sp_draftbox, which is read back below.
		SendResponseMode mode = new SendResponseMode();
		mode.type = 22;
		mode.time = mode.other_time = "" + System.currentTimeMillis();
		mode.gid = "21";
		mode.content = "带图的草稿";
		mode.src_path.add(photo.getPath());
		final ReleaseTopicActivity screen = Robolectric.buildActivity(ReleaseTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class).putExtra("mode", mode)).setup().get();
		screen.onBackPressed();
		// The positive button saves the draft before the screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShopTestSupport.waitFor(() -> screen.isFinishing());

		// The draft is stored as Gson JSON under its time key, so it is read and turned back into
		// a mode for the second screen.
		String draft = RuntimeEnvironment.getApplication().getSharedPreferences("sp_draftbox", 0).getString(mode.time, null);
		SendResponseMode saved = new Gson().fromJson(draft, SendResponseMode.class);
		ReleaseTopicActivity again = Robolectric.buildActivity(ReleaseTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class).putExtra("mode", saved)).setup().get();
		again.onBackPressed();
		// The negative button leaves without saving; the photo listed in src_path must survive the
		// discarded draft.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShopTestSupport.waitFor(() -> again.isFinishing());
		assertTrue(photo.exists());
	}
}
