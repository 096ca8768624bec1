/*
 * Tests publishing a work for an event. The first test walks the whole chain: ReleaseWorkActivity2
 * for event 1, its album button to PicturesActivity, a picked photo, ReleaseLabelActivity with no
 * labels, and ReleaseLastActivity. There it refuses empty text and then finishes, and the test
 * awaits the publish broadcast before reading the event's works. The other two tests build the
 * mode with eventWork instead. One targets event 2, where sending is refused and nothing more
 * reaches create_cook_my.php. The other submits straight to PublishManager and then checks that
 * the draft box is empty.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** A work for an event: photo from the album, labels, text, through the publish queue; the event lists it. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseWorkTest {

	@Test
	public void aWorkWithoutTextIsRefusedAndAPublishedWorkShowsInTheEvent() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registering one back-facing camera at index 0 gives the camera screen a camera to open
		// under Robolectric.
		ShadowCamera.addCameraInfo(0, back); // the device's camera
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseWorkActivity2.class);
		intent.putExtra("huodong_id", "1");
		ReleaseWorkActivity2 camera = Robolectric.buildActivity(ReleaseWorkActivity2.class, intent).setup().get();
		camera.findViewById(R.id.ibtn_album).performClick();

		PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(DishReleaseTest.photo("work.jpg"));
		// The album picker's result hands the picture screen one photo path under fileInfo.
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("fileInfo", picked));
		pictures.findViewById(R.id.tv_title_right).performClick();

		ReleaseLabelActivity labels = Robolectric.buildActivity(ReleaseLabelActivity.class,
				shadowOf(pictures).getNextStartedActivity()).setup().get();
		// The labels step is sent on with no labels added.
		labels.findViewById(R.id.tv_title_right).performClick();

		final ReleaseLastActivity last = Robolectric.buildActivity(ReleaseLastActivity.class,
				shadowOf(labels).getNextStartedActivity()).setup().get();
		// The event list must show before sending, as on the label test's last step.
		ShopTestSupport.waitFor(() -> last.findViewById(R.id.ll_huodongs).getVisibility() == android.view.View.VISIBLE);
		last.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) last.findViewById(R.id.et_content)).setText("第一次参加家常菜大赛");
		last.findViewById(R.id.tv_title_right).performClick();
		// The screen finishes right after the click, before the broadcast, so the publish itself
		// goes on after the screen is gone.
		assertTrue(last.isFinishing());
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.hd_public_status", "create_time");

		String works = ShopTestSupport.post("/v5/huodong_cook.php", "hid=1");
		// The event's works must include one whose small image URL lies under the server's
		// uploads.
		assertTrue(works, works.contains("\"small\":\"http://static.example/uploads/")); // the work with its uploaded photo
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A work kept for an event no longer open (event 2 is not among the events open to works) asks for a new one. */
	@Test
	public void aWorkForAnEventNoLongerOpenAsksForANewEvent() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		SendResponseMode mode = eventWork("2", "kept.jpg");
		final ReleaseLastActivity last = Robolectric.buildActivity(ReleaseLastActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseLastActivity.class).putExtra("mode", mode)).setup().get();
		ShopTestSupport.waitFor(() -> last.findViewById(R.id.ll_huodongs).getVisibility() == android.view.View.VISIBLE);
		((EditText) last.findViewById(R.id.et_content)).setText("上周做的早餐");
		// Counting requests to create_cook_my.php before the click lets the test check that the
		// refused send added none.
		int sent = Screens.received("/v5/create_cook_my.php");
		last.findViewById(R.id.tv_title_right).performClick();
		assertEquals("您之前参加的活动已过期，请选择你新的活动参加", ShadowToast.getTextOfLatestToast());
		assertFalse(last.isFinishing());
		assertEquals(sent, Screens.received("/v5/create_cook_my.php"));
	}

	/** A work the queue has published is no longer pending, and the draft box no longer holds it. */
	@Test
	public void aPublishedWorkLeavesThePendingList() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		final SendResponseMode mode = eventWork("1", "queued.jpg");
		mode.content = "第二次参加家常菜大赛";

		// Submitting to PublishManager directly skips all screens and relies on the mode alone.
		PublishManager.getInstance().submit(mode);

		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.hd_public_status", "create_time");
		// Pending state is looked up by mode.time, so the test polls until the queue has let this
		// work go.
		Screens.waitFor(() -> !PublishManager.getInstance().isPending(mode.time));
		ReleaseDraftBoxActivity box = Robolectric.buildActivity(ReleaseDraftBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseDraftBoxActivity.class)).setup().get();
		// With the published work gone, the draft box must show its empty view.
		assertEquals(android.view.View.VISIBLE, box.findViewById(R.id.ll_empty).getVisibility());
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** The logged-in user's work for the event, with its photo, as the publish queue keeps it. */
	private static SendResponseMode eventWork(String huodongId, String photo) throws Exception {
		SendResponseMode mode = new SendResponseMode();
		// mode.time doubles as the work's key in PublishManager, which is why it is set from the
		// current time.
		mode.time = mode.other_time = "" + System.currentTimeMillis();
		mode.huodong_ids = huodongId;
		mode.user_email = UserSession.getInstance().userInfo.email;
		mode.user_psw = UserSession.getInstance().userInfo.password;
		mode.type = 33;
		mode.cook_type = 111;
		// The photo goes in now_path, as the label tests' direct openings do, rather than the
		// src_path the picture screen takes.
		mode.now_path = new ArrayList<String>();
		mode.now_path.add(DishReleaseTest.photo(photo));
		return mode;
	}
}
