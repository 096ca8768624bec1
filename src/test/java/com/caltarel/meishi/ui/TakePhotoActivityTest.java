/*
 * Runs the topic screen's camera path end to end, with Camera replaced by PhoneCamera.
 * ReleaseTopicActivity's add-picture dialog starts TakePhotoActivity with an output Uri. The
 * camera screen shoots, saves the picture there and finishes, and the result is handed back to the
 * topic screen. The second test registers no camera info, so TakePhotoActivity meets a phone
 * without a camera.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.caltarel.meishi.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.caltarel.meishi.testing.Screens;

/** Shooting a photo for a topic, as the topic screen opens the camera screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePhotoActivityTest.PhoneCamera.class)
public class TakePhotoActivityTest {

	/** The phone's camera: focuses at once and takes a 64x48 picture. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Reports success at once, so a capture never waits on focusing.
			callback.onAutoFocus(true, null);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 64x48 bitmap is compressed to JPEG at quality 90; the width of 64 is what
			// the test later reads back from the saved file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the jpeg callback receives the bytes; the shutter and raw callbacks are never
			// called.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	@Test
	public void aShotConfirmedIsSavedWhereTheTopicAskedAndJoinsTheTopic() throws Exception {
		Screens.reset();
		Screens.logIn();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 faces back, giving the screen a back camera to preview.
		ShadowCamera.addCameraInfo(0, back);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class);
		intent.putExtra("gid", 21);
		ReleaseTopicActivity topic = Robolectric.buildActivity(ReleaseTopicActivity.class, intent).setup().get();
		topic.findViewById(R.id.rl_add_pic_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent shoot = shadowOf(topic).getNextStartedActivity();
		// This is the output path the topic screen chose, and the camera screen must write the
		// shot there.
		String path = ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();

		final TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, shoot).setup().get();
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.surfaceView_front).getVisibility()); // the preview runs
		camera.findViewById(R.id.iv_capture).performClick();
		// Waits until the shot has been taken and the confirm button shows.
		Screens.waitFor(() -> camera.findViewById(R.id.iv_ok).getVisibility() == View.VISIBLE);
		camera.findViewById(R.id.iv_ok).performClick();
		Screens.waitFor(camera::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// Decodes only the bounds; a width of 64 proves PhoneCamera's picture was written to that
		// path.
		BitmapFactory.decodeFile(path, size);
		assertEquals(64, size.outWidth);

		// The result is handed to the topic screen by hand, because the two activities are built
		// separately.
		shadowOf(topic).receiveResult(shoot, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.iv_delete_pic_1).getVisibility());
	}

	@Test
	public void aPhoneWithoutACameraSaysSo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class);
		TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		assertEquals("打开摄像头失败，请检查您的设置是否允许使用摄像头", ShadowToast.getTextOfLatestToast());
		// With no camera, the front surface stays visible and the camera-switch button is hidden.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.surfaceView_front).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.img_switch_camera).getVisibility());
	}
}
