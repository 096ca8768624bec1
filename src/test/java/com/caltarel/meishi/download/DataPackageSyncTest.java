package com.caltarel.meishi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.mode.DownloadingDataPackageInfo;

import com.caltarel.meishi.testing.Await;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.util.LocationInfo;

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
		StandInServer.start();
		LocationInfo.saveLocation("39.9042", "116.4074"); // the device's location fix
		Application app = RuntimeEnvironment.getApplication();
		String link = "http://static.example/packages/jiachang_v1.zip";
		app.getSharedPreferences("data_package", 0).edit().putInt(link, -100).commit();
		app.getSharedPreferences("data_package_dvs", 0).edit().putString(link, "1:1").commit();
		final SharedPreferences config = app.getSharedPreferences("config", 0);

		new DataPackageSync(app).start2();

		Await.until(() -> "true".equals(config.getString("has_data_package_update", null)));
		boolean reported = false;
		for (String r : StandInServer.received()) {
			reported |= r.contains("/v5/packlist.php") && r.contains("dvs=1:1:5");
		}
		assertTrue(reported);
	}

	/** A package of the list is fetched by the download service, checked against its md5 and offered for install. */
	@Test
	public void listedPackageDownloadsAndIsOffered() throws Exception {
		StandInServer.start();
		LocationInfo.saveLocation("39.9042", "116.4074"); // the device's location fix
		final Application app = RuntimeEnvironment.getApplication();
		final DataPackageSync sync = new DataPackageSync(app);
		sync.start2();
		Await.until(() -> sync.result != null);
		DownloadingDataPackageInfo info = null;
		for (DownloadingDataPackageInfo p : sync.result.data) {
			info = "2".equals(p.id) ? p : info;
		}
		final String link = info.link;

		Intent start = new Intent(app, DownloadService.class).putExtra("url", link).putExtra("size", info.size)
				.putExtra("md5", info.md5);
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		Await.until(() -> app.getSharedPreferences("data_package", 0).getInt(link, 0) == 100);
		File file = new File(AppConstants.externalMeishijDir + "Temp/down/hongbei_v1.zip");
		assertEquals(Long.parseLong(info.size), file.length());
		boolean offered = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			offered |= "com.caltarel.meishi.action.downloaded_data_package_install".equals(i.getAction());
		}
		assertTrue(offered);
	}
}
