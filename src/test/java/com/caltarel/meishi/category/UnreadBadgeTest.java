/*
 * Tests UnreadBadge against the server the app talks to. One test posts a chat message as a second
 * account, logs in, refreshes and expects the count on the number view until decrementAndNotify
 * takes it away. The other test checks that a logged-out refresh zeroes the counts without a
 * msg_num.php request. setUp resets Screens and builds fresh views, so each test starts from
 * cleared state.
 */
package com.caltarel.meishi.category;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class UnreadBadgeTest {

	private TextView number;
	private ImageView dot;

	@Before
	public void setUp() {
		Screens.reset();
		number = new TextView(RuntimeEnvironment.getApplication());
		dot = new ImageView(RuntimeEnvironment.getApplication());
	}

	/** A message another user sent is counted by the server and shown on the badge until it is read. */
	@Test
	public void unreadMessageShowsOnTheBadgeUntilRead() throws Exception {
		sendMessageFromAnotherUser();
		Screens.logIn();

		UnreadBadge.refresh(true);
		// refresh answers asynchronously, so the test waits for a positive count before binding
		// the views.
		Screens.waitFor(() -> UnreadBadge.getUnreadCount() > 0);
		UnreadBadge.updateBadge(number, dot);
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals(String.valueOf(UnreadBadge.getUnreadCount()), number.getText().toString());

		// Subtracting the whole count brings it to zero, which must hide the number view.
		UnreadBadge.decrementAndNotify(UnreadBadge.getUnreadCount());
		UnreadBadge.updateBadge(number, dot);
		assertEquals(View.GONE, number.getVisibility());
	}

	/** Without a logged-in user the counts are cleared and nothing is asked. */
	@Test
	public void loggedOutUserHasNoCounts() throws Exception {
		// A non-zero order count proves that refresh clears it, not just that it kept a default
		// zero.
		UnreadBadge.orderNum = 3;
		int asked = Screens.received("msg_num.php");

		UnreadBadge.refresh(true);

		assertEquals(0, UnreadBadge.orderNum);
		assertEquals(0, UnreadBadge.getUnreadCount());
		// An unchanged count of msg_num.php requests shows that no request went out.
		assertEquals(asked, Screens.received("msg_num.php"));
	}

	/**
	 * Posts a form directly with another account's Basic credentials, so the logged-in user gets
	 * an unread message. Any answer but 200 fails the test.
	 */
	private static void sendMessageFromAnotherUser() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.recipes.example/v5/send_chat_msg.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString("dachu@recipes.example:secret2".getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write("to_user=1001&content=hello".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
