/*
 * Opens CropImageActivity with a target aspect ratio and a photo path, as the dish editor does,
 * then saves. The returned file is decoded for its size only, and its width-to-height ratio is
 * checked against the one asked for.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.caltarel.meishi.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cropping a dish cover, opened as the dish editor opens it: the saved picture keeps the asked ratio. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

	@Test
	public void theCroppedCoverIsSavedAtTheAskedRatio() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
		intent.putExtra("AspectRatioX", 328);
		intent.putExtra("AspectRatioY", 440);
		intent.putExtra("path", DishReleaseTest.photo("big.jpg"));
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

		screen.findViewById(R.id.btn_save).performClick();
		// Saving answers result code 2 and puts the saved file's path in the "img" extra.
		assertEquals(2, shadowOf(screen).getResultCode());
		File saved = new File(shadowOf(screen).getResultIntent().getStringExtra("img"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, which fills outWidth and outHeight without loading pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), size);
		assertTrue(size.outWidth > 0);
		// 328 / 440 ≈ 0.745, so any saved ratio from about 0.725 to 0.765 passes. The outWidth > 0
		// check first shows the file decoded at all.
		assertEquals(328f / 440f, size.outWidth / (float) size.outHeight, 0.02f);
	}
}
