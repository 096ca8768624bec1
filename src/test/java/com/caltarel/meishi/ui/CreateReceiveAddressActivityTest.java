/*
 * Drives CreateReceiveAddressActivity as a logged-in user. A new address without its detail line
 * is refused with a toast. An address first created on StandInServer through address_edit.php is
 * passed in as modify_address, edited and saved, and the change is confirmed by reading the
 * server's address list with ShopTestSupport.post.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.post;
import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.testing.StandInServer;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Receive addresses, as the address list opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class CreateReceiveAddressActivityTest {

	@Before
	public void logIn() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
	}

	@Test
	public void addressWithoutDetailIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateReceiveAddressActivity.class);
		intent.putExtra("pre_title", "选择收货地址");
		CreateReceiveAddressActivity editor = Robolectric.buildActivity(CreateReceiveAddressActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.et_receiver_name)).setText("小美");
		((EditText) editor.findViewById(R.id.et_phone)).setText("13800000000");

		// City and area are unset as well, yet the toast names the detail address, so that check
		// is reached first.
		editor.findViewById(R.id.tv_title_right).performClick();

		assertEquals("详细地址未填写", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void editedAddressIsSaved() throws Exception {
		OrderReceiveAddress address = new OrderReceiveAddress();
		// The address is created by posting the form directly, and the obj field of the JSON reply
		// carries its new id, so the editor works on a record the server already holds.
		address.id = JsonParser.parseString(post("/v5/address_edit.php",
				"act=add&user_name=Mei&mobile=13800000000&cid=110100&area_id=110105&address_detail=Road+1"))
				.getAsJsonObject().get("obj").getAsString();
		address.user_name = "Mei";
		address.mobile = "13800000000";
		address.city_id = "110100";
		address.area_id = "110105";
		// Road+1 in the form body decodes to Road 1, so this object matches what the server
		// stored.
		address.address = "Road 1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateReceiveAddressActivity.class);
		intent.putExtra("pre_title", "选择收货地址");
		intent.putExtra("modify_address", address);
		final CreateReceiveAddressActivity editor = Robolectric.buildActivity(CreateReceiveAddressActivity.class, intent).setup().get();

		((EditText) editor.findViewById(R.id.et_detail)).setText("朝阳路2号");
		editor.findViewById(R.id.tv_title_right).performClick();
		// The editor finishes only after saving, so finishing is waited for rather than asserted
		// straight away.
		waitFor(editor::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The new detail text in the server's list shows that the save reached it.
		assertTrue(post("/v5/address_list.php", "").contains("朝阳路2号"));
		assertEquals("[]", StandInServer.inClear().toString());
	}
}
