/*
 * Checks two paths of the data-package sync against the server that the Screens helper controls.
 * In the first, installed-package records are seeded in shared preferences, the sync is started,
 * and the test waits for an update flag and for a package-list request carrying the expected
 * version string. In the second, the sync's fetched list supplies the link, size and md5 of
 * package "2". That package is handed to DownloadService, and the test waits for the service's
 * final broadcast, then checks the stored progress and the downloaded file's length.
 */
package com.caltarel.meishi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.mode.DownloadingDataPackageInfo;

import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The device reports its installed data packages and learns that a newer version waits. */
@RunWith(RobolectricTestRunner.class)
public class DataPackageSyncTest {

	@Test
	public void installedOlderPackageMarksAnUpdate() throws Exception {
		Screens.reset();
		Application app = RuntimeEnvironment.getApplication();
		String link = "http://static.example/packages/jiachang_v1.zip";
		// Both preference files are keyed by the package link; the assertion below expects the
		// stored "1:1" to reach the request followed by ":5".
		app.getSharedPreferences("data_package", 0).edit().putInt(link, -100).commit();
		app.getSharedPreferences("data_package_dvs", 0).edit().putString(link, "1:1").commit();
		final SharedPreferences config = app.getSharedPreferences("config", 0);

		// start2 returns before the work is done, so the test polls the config preference instead
		// of asserting straight away.
		new DataPackageSync(app).start2();

		Screens.waitFor(() -> "true".equals(config.getString("has_data_package_update", null)));
		assertTrue(Screens.received("/v5/packlist.php", "dvs=1:1:5") > 0);
	}

	/** A package of the list is fetched by the download service, checked against its md5 and offered for install. */
	@Test
	public void listedPackageDownloadsAndIsOffered() throws Exception {
		Screens.reset();
		final Application app = RuntimeEnvironment.getApplication();
		final DataPackageSync sync = new DataPackageSync(app);
		sync.start2();
		// result is only set once the package list has arrived, so the loop below must wait for
		// it.
		Screens.waitFor(() -> sync.result != null);
		DownloadingDataPackageInfo info = null;
		for (DownloadingDataPackageInfo p : sync.result.data) {
			// Keeps the last entry whose id is "2"; info stays null if the list has none.
			info = "2".equals(p.id) ? p : info;
		}
		final String link = info.link;

		Intent start = new Intent(app, DownloadService.class).putExtra("url", link).putExtra("size", info.size)
				.putExtra("md5", info.md5);
		// startCommand with start id 1 is what runs the download; create alone only builds the
		// service.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		// the service ends the download with one broadcast: the package is offered for install, or failed its check
		Screens.waitFor(() -> lastDownloadBroadcast(app) != null);
		assertEquals("com.caltarel.meishi.action.downloaded_data_package_install", lastDownloadBroadcast(app));
		// On success the link's entry in "data_package" must end at 100, replacing whatever
		// progress it held.
		assertEquals(100, app.getSharedPreferences("data_package", 0).getInt(link, 0));
		File file = new File(AppConstants.externalMeishijDir + "Temp/down/hongbei_v1.zip");
		// The listed size is a string, so it is parsed before being compared with the bytes
		// written.
		assertEquals(Long.parseLong(info.size), file.length());
	}

	/**
	 * Walks every broadcast sent so far, in order, and keeps the last action with the download
	 * prefix; it returns null until one is sent, which is what the waitFor above polls for.
	 */
	private static String lastDownloadBroadcast(Application app) {
		String last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			last = i.getAction().startsWith("com.caltarel.meishi.action.downloaded_data_package_") ? i.getAction() : last;
		}
		return last;
	}
}
