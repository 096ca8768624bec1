/*
 * Checks that ImageCache downloads a picture into a directory chosen by the test, reports it as
 * cached, maps the URL to its file and decodes it, and that a failed answer leaves no file behind.
 */
package com.caltarel.meishi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Pictures fetched over HTTP land in the cache directory under the URL's last name without its extension. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private ImageCache cache;
	private File dir;

	@Before
	public void setUp() {
		// StandInServer answers the HTTP requests these tests make; it is started before the cache
		// is built.
		StandInServer.start();
		cache = new ImageCache(RuntimeEnvironment.getApplication());
		dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
		// The cache writes under the app's cache folder, so each run's files stay inside
		// Robolectric's sandbox.
		cache.setCacheDir(dir.getPath());
	}

	@Test
	public void downloadedPictureIsCachedAndDecodes() {
		String url = "http://api.recipes.example/images/recipe/1001.jpg";
		assertFalse(cache.isCached(url));

		assertTrue(cache.downloadImage(url));

		assertTrue(cache.isCached(url));
		// "1001.jpg" at the end of the URL becomes a file named "1001" in the cache directory.
		assertEquals(new File(dir, "1001").getAbsolutePath(), cache.getCachePath(url));
		assertNotNull(cache.loadBitmap(url));
	}

	@Test
	public void failedAnswerLeavesNoCacheFile() {
		String url = "http://api.recipes.example/v5/no_such_picture.php";

		// downloadImage reports failure with false, and isCached must then stay false, so no
		// partial file is kept.
		assertFalse(cache.downloadImage(url));
		assertFalse(cache.isCached(url));
	}
}
