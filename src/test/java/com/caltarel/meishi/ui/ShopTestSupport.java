package com.caltarel.meishi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.testing.Screens;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

/** Shop tests' setup: a seeded user logged in, data put on the stand-in as another client would, and waiting. */
final class ShopTestSupport {

	private ShopTestSupport() {
	}

	/** Logs in the seeded user (email and password of stubs/server/data/users.json) as the app holds it. */
	static void logIn(String userId, String email, String password) {
		Screens.reset();
		UserInfo user = new UserInfo();
		user.user_id = userId;
		user.email = email;
		user.password = password;
		UserSession.getInstance().userInfo = user;
	}

	/** Posts a form to the stand-in as the logged-in user and answers the body. */
	static String post(String path, String form) throws IOException {
		UserInfo user = UserSession.getInstance().userInfo;
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example" + path).openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((user.email + ":" + user.password).getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Adds a receive address for the logged-in user and orders num of the goods there, unpaid; answers the order id. */
	static String order(String goodsId, int num) throws IOException {
		String addressId = JsonParser.parseString(post("/v5/address_edit.php",
				"act=add&user_name=Wang&mobile=13700000000&cid=110100&area_id=110105&address_detail=Road+9"))
				.getAsJsonObject().get("obj").getAsString();
		String charge = JsonParser.parseString(post("/v5/submit_order1.php",
				"goods_id=" + goodsId + "&num=" + num + "&a_id=" + addressId + "&pay_type=alipay")).getAsJsonObject().get("obj").getAsString();
		return JsonParser.parseString(charge).getAsJsonObject().get("order_no").getAsString();
	}

	/** The last start of the given screen from this one (a finishing screen may also start the main one). */
	static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent found = null;
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			if (screen.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds (the shared helper's wait). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		Screens.waitFor(condition);
	}
}
