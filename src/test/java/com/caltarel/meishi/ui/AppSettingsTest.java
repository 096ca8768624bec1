/*
 * Opens the settings activity as the mine tab would and checks the mobile-pictures switch, the way
 * into the notification settings, and how push registration reports switch state. Each test logs
 * in first; open() builds a fresh AppSettings each call, so a second instance shows only what was
 * persisted. The push tests idle the main looper after opening so the work posted while the screen
 * opened runs before anything is clicked, then poll Screens.received for a submit_device_token
 * request carrying the expected parameters.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.view.WiperSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the mine tab opens it: a switch kept across visits, and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private static AppSettings open() {
		// setup() runs create, start and resume, so the returned screen's switch already reflects
		// the stored preference.
		return Robolectric.buildActivity(AppSettings.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSettings.class)).setup().get();
	}

	@Test
	public void picturesOnMobileSwitchIsKeptAndNotificationSettingsOpen() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		AppSettings settings = open();
		WiperSwitch loadPictures = (WiperSwitch) settings.findViewById(R.id.ws_load_pic_in_mobile);
		// The starting state is read rather than assumed, so the test holds whether the stored
		// default is on or off.
		boolean was = loadPictures.isChecked();
		loadPictures.performClick();
		// The preference is kept as the text "true" or "false" under the key as the code spells
		// it, so the expected state is turned into text to compare.
		assertEquals(String.valueOf(!was), RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("load_image_in_moblie", null));
		// A second, newly built screen reading the same preference shows the value outlives the
		// first instance.
		assertEquals(!was, ((WiperSwitch) open().findViewById(R.id.ws_load_pic_in_mobile)).isChecked());

		settings.findViewById(R.id.ll_ws_access_push).performClick();
		// The recorded intent is taken from the shadow and reused to build the notification
		// screen.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MessageNotifySettingActivity.class.getName(), next.getComponent().getClassName());
		MessageNotifySettingActivity notify = Robolectric.buildActivity(MessageNotifySettingActivity.class, next).setup().get();
		// Each notification row holds its own ws_toggle, so the row is looked up first and the
		// switch inside it.
		WiperSwitch privateMessages = (WiperSwitch) notify.findViewById(R.id.msg_private_notify).findViewById(R.id.ws_toggle);
		assertTrue(privateMessages.isChecked()); // on until the user turns it off
	}

	/** Push registers when the settings open; a notification switch turned off is kept by the server and stays off. */
	@Test
	public void newsSwitchTurnedOffStaysOff() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		AppSettings settings = open();
		// Runs what the main looper holds from opening the screen before the click is made.
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.ll_ws_access_push).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		MessageNotifySettingActivity notify = Robolectric.buildActivity(MessageNotifySettingActivity.class, next).setup().get();
		final WiperSwitch news = (WiperSwitch) notify.findViewById(R.id.msg_news_operate).findViewById(R.id.ws_toggle);
		news.performClick();
		// After the news switch is turned off the request is expected to list type=1,3, where the
		// all-on registration in the last test lists 1,2,3.
		ShopTestSupport.waitFor(() -> Screens.received("/v5/submit_device_token.php", "type=1,3") > 0);
		// Waiting for the success toast means the server's answer has been handled before a new
		// screen reads the state.
		ShopTestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Built from the same intent, a fresh screen loads the switch state again, and it must
		// still be off.
		MessageNotifySettingActivity again = Robolectric.buildActivity(MessageNotifySettingActivity.class, next).setup().get();
		assertFalse(((WiperSwitch) again.findViewById(R.id.msg_news_operate).findViewById(R.id.ws_toggle)).isChecked());
	}

	/** A device that never set its notification switches registers push as on, the same as the switches it then keeps. */
	@Test
	public void aNewDeviceRegistersPushAsOn() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		AppSettings settings = open();
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out leads to a token submission; the test waits for the one listing all three
		// types, then requires on_off=1 on it.
		settings.findViewById(R.id.tv_logout).performClick();
		ShopTestSupport.waitFor(() -> Screens.received("/v5/submit_device_token.php", "type=1,2,3") > 0);
		assertTrue(Screens.received("/v5/submit_device_token.php", "type=1,2,3", "on_off=1") > 0);
	}
}
