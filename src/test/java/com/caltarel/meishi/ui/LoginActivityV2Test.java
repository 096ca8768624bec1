/*
 * Tests LoginActivityV2 against StandInServer: the field checks, a refused password, a successful
 * log-in kept in UserSession and in the "config" preferences, and log-out from AppSettings. setUp
 * starts the server, saves a location, and clears the session user so every test starts logged
 * out. type fills both fields and taps log-in. loginsReceived counts "/v5/login.php" requests seen
 * by the server, to prove whether a request was sent.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.util.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log-in as the "mine" tab opens it (startActivityForResult, code 90), and the session it keeps. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityV2Test {

	@Before
	public void setUp() {
		StandInServer.start();
		// A saved location is in place before any log-in is tried.
		LocationInfo.saveLocation("39.9042", "116.4074");
		// Clears the shared singleton's user, which would otherwise carry over from an earlier
		// test.
		UserSession.getInstance().userInfo = null;
	}

	private static LoginActivityV2 open() {
		return Robolectric.buildActivity(LoginActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivityV2.class)).setup().get();
	}

	private static void type(LoginActivityV2 login, String name, String pwd) {
		((EditText) login.findViewById(R.id.et_name)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Scans every request the server has recorded, so it counts log-ins from earlier in the same
	 * test as well.
	 */
	private static int loginsReceived() {
		int n = 0;
		for (String r : StandInServer.received()) {
			n += r.contains("/v5/login.php") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void emptyPasswordIsRefusedWithoutARequest() {
		LoginActivityV2 login = open();
		// Recorded before typing, so only requests caused by this attempt change the count.
		int before = loginsReceived();
		type(login, "xiaomei@recipes.example", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(before, loginsReceived());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedAndNobodyIsLoggedIn() throws Exception {
		final LoginActivityV2 login = open();
		type(login, "xiaomei@recipes.example", "wrong");
		// Any toast is enough to know the answer has arrived; its text is not checked.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(login.isFinishing());
		assertNull(UserSession.getInstance().userInfo);
	}

	@Test
	public void rightPasswordKeepsTheUserAndReturnsSuccess() throws Exception {
		final LoginActivityV2 login = open();
		type(login, "xiaomei@recipes.example", "secret1");
		// The activity finishes only after a successful answer, so finishing is the signal to
		// check the result.
		waitFor(login::isFinishing);
		assertEquals(LoginActivityV2.RESULT_LOGIN, shadowOf(login).getResultCode());
		assertEquals("success", shadowOf(login).getResultIntent().getStringExtra("login"));
		assertEquals("xiaomei@recipes.example", UserSession.getInstance().userInfo.email);

		// the kept user comes back on the next start, from config's "user"
		UserSession.getInstance().userInfo = null;
		// restoreUser rebuilds the user from what was kept under "user" in "config".
		UserSession.getInstance().restoreUser(RuntimeEnvironment.getApplication());
		assertEquals("xiaomei@recipes.example", UserSession.getInstance().userInfo.email);
	}

	@Test
	public void logOutInSettingsClearsTheSession() throws Exception {
		LoginActivityV2 login = open();
		type(login, "xiaomei@recipes.example", "secret1");
		waitFor(login::isFinishing);

		AppSettings settings = Robolectric.buildActivity(AppSettings.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSettings.class)).setup().get();
		settings.findViewById(R.id.tv_logout).performClick();
		// Logging out asks first; the dialog's positive button confirms.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so that the log-out completes before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(UserSession.getInstance().userInfo);
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// The kept user is overwritten with an empty string rather than removed, and restoreUser
		// below must then leave userInfo null.
		assertEquals("", config.getString("user", null));
		UserSession.getInstance().restoreUser(RuntimeEnvironment.getApplication());
		assertNull(UserSession.getInstance().userInfo);
		assertTrue(ShadowToast.showedToast("您已退出登录"));
	}
}
