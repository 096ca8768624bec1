/*
 * Takes a recorded video from playback to publishing under Robolectric. setUp writes a short file
 * with an MP4 header into the cache directory and registers it with the shadow media player as
 * 3000 ms long. It also writes the recorder's project JSON pointing at that file. player() plays
 * the file, and openRelease() shows a ReleaseDialog over the player, returning once its event list
 * holds "家常菜大赛". publish() taps the title bar's right button, runs the started encoding job in the
 * given EncodeService, and polls until EncodeService.finishedList holds the job's setting. The
 * tests then check toasts, the dialog's published flag, the draft box and the deleted files.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.service.EncodeService;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.ui.record.BaseRecordActivity;
import com.caltarel.meishi.ui.record.ReleaseDialog;
import com.caltarel.meishi.ui.record.VideoPlayerActivity;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A recorded video: played back, then published as a work through the release dialog (encoded first). */
@RunWith(RobolectricTestRunner.class)
public class VideoReleaseTest {

	private File dir;
	private File recorded;
	private File projectFile;

	@Before
	public void setUp() throws Exception {
		EncodeService.finishedList.clear(); // the encoder's record is one per process
		dir = RuntimeEnvironment.getApplication().getCacheDir();
		recorded = new File(dir, "recorded.mp4");
		// Only twelve bytes of an MP4 header are written; the 3000 ms length the player sees comes
		// from the media info below, not from this file.
		Files.write(recorded.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		// the phone's player knows the recorded video: 3 s long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// the recorder's project: one part, the recorded video and where the encoded one goes
		projectFile = new File(dir, "video.obj");
		// The project names both this project file and the recorded video, and the draft test
		// expects both to be gone after the draft is deleted. The encoded video is to go to
		// out/encoded.mp4 under the cache directory.
		Files.write(projectFile.toPath(), ("{\"mediaList\":[{\"mediaPath\":\"" + recorded.getPath() + "\",\"k\":3000}],"
				+ "\"objectFilePath\":\"" + projectFile.getPath() + "\",\"outputVideoPath\":\"" + dir + "/out/encoded.mp4\","
				+ "\"outputTempVideoPath\":\"" + recorded.getPath() + "\"}").getBytes("UTF-8"));
	}

	@Test
	public void theVideoPlaysPausesOnATapAndClosesOnATapBeside() throws Exception {
		final VideoPlayerActivity player = player();
		// Once the loading view is gone, play_status must still be hidden. A tap on the video
		// shows it, and a tap on the root view beside the video closes the player.
		Screens.waitFor(() -> player.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.GONE, player.findViewById(R.id.play_status).getVisibility());
		player.findViewById(R.id.videoview).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.play_status).getVisibility());
		player.findViewById(R.id.root).performClick();
		assertTrue(player.isFinishing());

		VideoPlayerActivity none = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)).setup().get();
		assertTrue(none.isFinishing()); // no video to play
	}

	@Test
	public void aVideoWorkNeedsTextAndAnEventThenReachesTheEvent() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		ReleaseDialog release = openRelease();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first tap has no text and the second has no event chosen; each must be refused with
		// its own toast, and published stays false.
		publish(dialog, encoder());
		Screens.waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(R.id.et_content)).setText("一分钟学会番茄炒蛋");
		publish(dialog, encoder());
		Screens.waitFor(() -> "请选择你需要参加的活动".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(release.published);

		// Picking the event row meets the last requirement, so the third tap publishes and the
		// dialog closes.
		MyRecipeTest.row((ListView) dialog.findViewById(R.id.lv_houdong), "家常菜大赛").performClick();
		publish(dialog, encoder());
		Screens.waitFor(() -> release.published);
		assertFalse(dialog.isShowing());
		// the stand-in took the work with its video (the work page's mark of a published work)
		Screens.waitFor(() -> HuodongWorkDetailActivity.pendingSourceType == 3);
		// The first entry of hid 1's cook_list is taken as the newest work, and its detail must
		// hold the text typed above.
		String newest = JsonParser.parseString(ShopTestSupport.post("/v5/huodong_cook.php", "hid=1")).getAsJsonObject()
				.getAsJsonArray("cook_list").get(0).getAsJsonObject().get("id").getAsString();
		assertTrue(ShopTestSupport.post("/v5/huodong_cook_detail.php", "cid=" + newest).contains("一分钟学会番茄炒蛋"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aVideoWorkIsSentOnlyOnceItsVideoIsEncoded() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		ReleaseDialog release = openRelease();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("等视频编码好再发");
		MyRecipeTest.row((ListView) dialog.findViewById(R.id.lv_houdong), "家常菜大赛").performClick();
		// Tapping publish directly instead of through publish() starts the encoding job but leaves
		// nothing to run it.
		dialog.findViewById(R.id.tv_title_right).performClick();
		Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Two seconds of main-looper time pass while the job waits, and the work must not be sent
		// during that time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertFalse(release.published); // the encoder has not taken the job yet
		// The send goes ahead only once the encoder takes the job.
		encoder().onStartCommand(job, 0, 1);
		Screens.waitFor(() -> release.published);
		Screens.waitFor(() -> HuodongWorkDetailActivity.pendingSourceType == 3);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aVideoWorkSentOfflineIsADraftWhoseDeletionTakesItsRecording() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		openRelease();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("断网时拍的视频");
		MyRecipeTest.row((ListView) dialog.findViewById(R.id.lv_houdong), "家常菜大赛").performClick();
		// With the network off, publishing saves the work as a draft, and the toast says so.
		Screens.setOnline(false);
		publish(dialog, encoder());
		Screens.waitFor(() -> "网络不给力，已保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()));

		final ReleaseDraftBoxActivity box = Robolectric.buildActivity(ReleaseDraftBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseDraftBoxActivity.class)).setup().get();
		// The draft row holding "作品" is the saved video work.
		Screens.waitFor(() -> MyRecipeTest.row(box, R.id.lv_draft, "作品") != null);
		MyRecipeTest.row(box, R.id.lv_draft, "作品").findViewById(R.id.front).performClick();
		assertEquals(null, shadowOf(box).getNextStartedActivity()); // no editor to reopen a video in
		// Deleting the only draft must bring up the empty view and remove both the project file
		// and the recording.
		MyRecipeTest.row(box, R.id.lv_draft, "作品").findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, box.findViewById(R.id.ll_empty).getVisibility());
		assertFalse(projectFile.exists());
		assertFalse(recorded.exists());
	}

	@Test
	public void textTypedBeforeGoingBackIsThereWhenTheDialogOpensAgain() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		SendResponseMode mode = new SendResponseMode();
		// Both dialogs get the same SendResponseMode object and a project loaded again from the
		// same file, and the typed text must come back in the second one.
		new ReleaseDialog(player(), mode, BaseRecordActivity.loadProject(projectFile.getPath())).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("先存成草稿");
		// The title's back button closes the dialog without publishing.
		dialog.findViewById(R.id.ll_title_back).performClick();
		assertFalse(dialog.isShowing());
		new ReleaseDialog(player(), mode, BaseRecordActivity.loadProject(projectFile.getPath())).show();
		assertEquals("先存成草稿", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
	}

	private VideoPlayerActivity player() {
		return Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("path", recorded.getPath()))
				.setup().get();
	}

	/** The release dialog over the recording's playback, for a new video work of the logged-in user. */
	private ReleaseDialog openRelease() throws Exception {
		SendResponseMode mode = new SendResponseMode();
		// time and other_time get the same current milliseconds as a string. The email and
		// password are read from the session, so a user must already be logged in, as every caller
		// arranges.
		mode.time = mode.other_time = "" + System.currentTimeMillis();
		mode.type = 33;
		mode.huodong_ids = "";
		mode.user_email = UserSession.getInstance().userInfo.email;
		mode.user_psw = UserSession.getInstance().userInfo.password;
		mode.ObjectPath = projectFile.getPath();
		ReleaseDialog release = new ReleaseDialog(player(), mode, BaseRecordActivity.loadProject(projectFile.getPath()));
		release.show();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Returning only once the event row is listed lets callers tap it straight away.
		Screens.waitFor(() -> MyRecipeTest.row((ListView) dialog.findViewById(R.id.lv_houdong), "家常菜大赛") != null);
		return release;
	}

	/**
	 * Taps publish. With the phone's encoder service given, the encoding job the tap starts runs there and ends
	 * before the dialog looks at its progress; else the job waits (the encoder is busy elsewhere).
	 */
	private static EncodeService encoder() {
		// A new EncodeService is built and created on each call. Its finishedList is static, which
		// is why setUp clears it.
		return Robolectric.buildService(EncodeService.class).create().get();
	}

	private static void publish(Dialog dialog, EncodeService encoder) throws Exception {
		dialog.findViewById(R.id.tv_title_right).performClick();
		// The publish tap starts the encoding job as a service intent, which is taken here from
		// the application's started services.
		Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (encoder != null) {
			encoder.onStartCommand(job, 0, 1);
			// Polls every 20 ms up to 200 times, about 4 s, until finishedList holds the job's
			// "setting" extra. After that it returns even if the job has not finished, so a slow
			// job shows up as a failed wait in the caller.
			for (int i = 0; i < 200 && !EncodeService.finishedList.contains(job.getStringExtra("setting")); i++) {
				Thread.sleep(20);
			}
		}
	}
}
