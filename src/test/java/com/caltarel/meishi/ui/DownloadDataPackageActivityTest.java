/*
 * Robolectric tests of the offline data-package screen opened from 我的. The screen loads the
 * package list from the server, or from its last copy when offline, and starts DownloadService
 * with a package URL. The test runs that service by hand; the screen then offers to import, and
 * importing fills the offline recipe database. Shared preferences "data_package" (keyed by URL)
 * and "data_package_dvs" carry install state between runs. The screen's static flags and
 * DownloadService.normalUrls outlive a single activity, so setUp resets the flags.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.received;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.download.DownloadService;
import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The offline data packages screen as "我的" opens it: the server's packages, downloading and installing them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataPackageActivityTest {

	@Before
	public void setUp() {
		Screens.reset();
		// These static flags survive from one test to the next, so each one is forced back to
		// false before the screen opens.
		DownloadDataPackageActivity.allDownloaded = false;
		DownloadDataPackageActivity.downloadingAll = false;
		DownloadDataPackageActivity.updatingAll = false;
		// the device's free space, which the offline database needs before it is unpacked
		org.robolectric.shadows.ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
	}

	@Test
	public void downloadAllFetchesAPackageAndInstallsIt() throws Exception {
		final DownloadDataPackageActivity screen = open();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// The wait also needs allDownloaded, which the first test reads as the list having
		// finished its check of the saved install state.
		waitFor(() -> list.getAdapter() != null && DownloadDataPackageActivity.allDownloaded);
		assertEquals("家常菜离线包", packageName(list, 0));
		assertEquals("烘焙离线包", packageName(list, 1));
		assertTrue(received("/v5/packlist.php") > 0);

		// Tapping download-all flips its label to 暂停全部 and starts the download service from the
		// application context.
		screen.findViewById(R.id.ll_download_all).performClick();
		assertEquals("暂停全部", screen.downloadAllText.getText().toString());
		Application app = RuntimeEnvironment.getApplication();
		// The service was started from the application, so it is read from the application's
		// shadow, not the activity's.
		Intent download = shadowOf(app).getNextStartedService();
		assertTrue(download.getStringExtra("url").contains("down_package.php?id="));
		// the download service fetches it; the screen, told it is done, offers to install it
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("数据包下载完成，是否立即开始导入？", shadowOf(offer).getMessage().toString());
		// Accepting the offer imports the package; the summary toast gives succeeded and failed
		// counts.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("个包导入成功"));
		assertEquals("1 个包导入成功，0 个包导入失败。", ShadowToast.getTextOfLatestToast());
		// installed: the package's recipes are in the offline recipe database
		String url = download.getStringExtra("url");
		// The stored value of -100 under the package URL is what this test takes as installed.
		assertEquals(-100, app.getSharedPreferences("data_package", 0).getInt(url, 0));
		assertTrue(url.contains("id=1&"));
		// Recipe 6 comes from the downloaded package, so finding it proves the import wrote to the
		// offline database.
		android.database.Cursor c = com.caltarel.meishi.database.DatabaseHelper2.getDatabase(app)
				.rawQuery("select title from recipe where id = ?", new String[] { "6" });
		assertTrue(c.moveToFirst());
		assertEquals("清炒时蔬", c.getString(0));
		c.close();
	}

	@Test
	public void anOlderInstalledPackageUpdatesToTheNewerOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String v1 = "http://api.recipes.example/v5/down_package.php?id=1&name=jiachang_v1.zip";
		String v2 = "http://api.recipes.example/v5/down_package.php?id=1&name=jiachang_v2.zip";
		// Seeds v1 as installed, with a version entry under "data_package_dvs", so the server's v2
		// listing makes the row show 更新.
		app.getSharedPreferences("data_package", 0).edit().putInt(v1, -100).commit();
		app.getSharedPreferences("data_package_dvs", 0).edit().putString(v1, "1:1").commit();
		DownloadDataPackageActivity screen = open();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		TextView update = status(list, 0);
		assertEquals("更新", update.getText().toString());
		// External storage is reported as mounted before the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		update.performClick();
		// Unlike download-all, the row's update starts the service from the activity, so the
		// activity's shadow holds it.
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals(v2, download.getStringExtra("url"));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1 个包导入成功，0 个包导入失败。".equals(ShadowToast.getTextOfLatestToast()));
		// the newer package is installed, the older one retired, and its recipes are offline
		assertEquals(-100, app.getSharedPreferences("data_package", 0).getInt(v2, 0));
		// Once v2 is installed, v1's entry is set to -1000, a state distinct from installed.
		assertEquals(-1000, app.getSharedPreferences("data_package", 0).getInt(v1, 0));
		android.database.Cursor c = com.caltarel.meishi.database.DatabaseHelper2.getDatabase(app)
				.rawQuery("select title from recipe where id = ?", new String[] { "4" });
		assertTrue(c.moveToFirst());
		assertEquals("宫保鸡丁", c.getString(0));
		c.close();
		// A fresh screen built on the updated state shows the row as 查看.
		final ListView again = (ListView) open().findViewById(R.id.listview);
		waitFor(() -> again.getAdapter() != null);
		assertEquals("查看", status(again, 0).getText().toString());
	}

	/** 更新全部 fetches the newer package of an older installed one, as the row's own 更新 does. */
	@Test
	public void updateAllFetchesTheNewerPackage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String v1 = "http://api.recipes.example/v5/down_package.php?id=1&name=jiachang_v1.zip";
		app.getSharedPreferences("data_package", 0).edit().putInt(v1, -100).commit();
		app.getSharedPreferences("data_package_dvs", 0).edit().putString(v1, "1:1").commit();
		final DownloadDataPackageActivity screen = open();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Update-all is tapped only once DownloadService.normalUrls has entries, so the test waits
		// for those as well as the adapter.
		waitFor(() -> list.getAdapter() != null && DownloadService.normalUrls.size() > 0);

		screen.findViewById(R.id.ll_update_all).performClick();
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals("http://api.recipes.example/v5/down_package.php?id=1&name=jiachang_v2.zip", download.getStringExtra("url"));
		// The label turns to 正在更新 while the update runs.
		assertEquals("正在更新", screen.updateAllText.getText().toString());
	}

	@Test
	public void offlineTheScreenShowsTheListItGotLastTime() throws Exception {
		// An online first open lets the screen keep the list for later offline use.
		final ListView first = (ListView) open().findViewById(R.id.listview);
		waitFor(() -> first.getAdapter() != null);
		int asked = received("/v5/packlist.php");

		Screens.setOnline(false);
		final ListView list = (ListView) open().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("烘焙离线包", packageName(list, 1));
		// Offline, the list comes from the kept copy: the server count does not change, yet the
		// second package still shows.
		assertEquals(asked, received("/v5/packlist.php"));
	}

	@Test
	public void offlineWithoutAnEarlierListTheScreenCloses() throws Exception {
		Screens.setOnline(false);
		final DownloadDataPackageActivity screen = open();
		// With no earlier list and no network, the screen has nothing to show, so it finishes
		// itself with a toast.
		waitFor(screen::isFinishing);
		assertEquals("没有数据，请联网后重试!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the screen with pre_title 我的, as the 我的 page does.
	 */
	private static DownloadDataPackageActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDataPackageActivity.class);
		intent.putExtra("pre_title", "我的");
		return Robolectric.buildActivity(DownloadDataPackageActivity.class, intent).setup().get();
	}

	private static TextView status(ListView list, int i) {
		// The adapter includes the header rows, so row i of the data sits at header count plus i.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return (TextView) row.findViewById(R.id.tv_download_status);
	}

	private static String packageName(ListView list, int i) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(R.id.tv_package_name)).getText().toString();
	}
}
