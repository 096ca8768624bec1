package com.caltarel.meishi.download;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.caltarel.meishi.testing.Await;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.util.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
