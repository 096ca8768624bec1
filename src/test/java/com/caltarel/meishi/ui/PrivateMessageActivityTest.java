/*
 * Drives the chat screen between two users under Robolectric, opened as the messages list opens
 * it, and checks both the rows the list shows and the requests StandInServer receives. Two tests
 * first seed the screen's SharedPreferences cache with ten older messages. The first load then
 * shows the newest page of eight, and reaching the top of the list brings in the rest.
 * scrollToTheTop triggers that load by reading the list's own scroll listener through reflection
 * and calling it with the idle state.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** A private message to another user, as their space's "message" button opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageActivityTest {

	@Test
	public void sentMessageReachesTheStandInAndShowsAsMine() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		PrivateMessageActivity chat = chatWith("大厨老王", "1002");
		((EditText) chat.findViewById(R.id.et_content)).setText("请问回锅肉怎么做");
		chat.findViewById(R.id.btn_send).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.xlv_private_message);
		// Waits until a row exists beyond the header views; the sent message is the first of those
		// rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(list.getHeaderViewsCount(), null, list);
		// The text must appear in tv_my_content, the view used for one's own messages.
		assertEquals("请问回锅肉怎么做", ((TextView) row.findViewById(R.id.tv_my_content)).getText().toString());
		boolean sent = false;
		for (String r : StandInServer.received()) {
			// Any recorded send_chat_msg request addressed to 1002 counts, and the OR keeps the
			// flag set once a match is seen.
			sent |= r.contains("/v5/send_chat_msg.php") && r.contains("to_user=1002");
		}
		assertTrue(sent);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void olderMessagesShowWhenScrolledToTheTop() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		// Writes the cache under the key the screen uses for this conversation, before the screen
		// is built.
		cacheTenMessages("10021003");
		// With the screen offline, the test checks that the cached page still shows and that no
		// loading dialog is left open over it.
		Screens.setOnline(false);
		PrivateMessageActivity chat = chatWith("大厨老王", "1002");
		final ListView list = (ListView) chat.findViewById(R.id.xlv_private_message);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8); // the newest page of the cache
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no endless loading over it
		scrollToTheTop(list);
		// Reaching the top adds the two remaining cached messages: 8 + 2 = 10.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void aSentMessageIsNotShownAgainWithTheOlderOnes() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		cacheTenMessages("10011003");
		PrivateMessageActivity chat = chatWith("xiaomei", "1001");
		final ListView list = (ListView) chat.findViewById(R.id.xlv_private_message);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		((EditText) chat.findViewById(R.id.et_content)).setText("新消息");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent message adds one row: 8 + 1 = 9.
		waitFor(() -> list.getAdapter().getCount() == 9);
		scrollToTheTop(list);
		// 9 + 2 = 11, so the older page brings exactly the two cached messages not yet shown.
		assertEquals(11, list.getAdapter().getCount()); // the two oldest, not the sent one's neighbour again
	}

	/** The chat with a user, as the messages list opens it. */
	private static PrivateMessageActivity chatWith(String userName, String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateMessageActivity.class);
		intent.putExtra("msg_type", "4");
		intent.putExtra("user_name", userName);
		intent.putExtra("user_id", userId);
		return Robolectric.buildActivity(PrivateMessageActivity.class, intent).setup().get();
	}

	/** Ten older messages of the conversation, kept as the screen keeps them. */
	private static void cacheTenMessages(String conversation) {
		StringBuilder cached = new StringBuilder("{\"" + conversation + "\":[");
		// Ids run from 10 down to 1, newest first; the last entry closes the array and the object
		// instead of adding a comma, so the string stays valid JSON.
		for (int i = 10; i > 0; i--) { // newest first, as the screen keeps them
			cached.append("{\"from_user\":{\"user_id\":\"1003\"},\"msg_id\":\"").append(i)
					.append("\",\"create_time\":\"1700000000\",\"content\":\"older").append(i).append("\"}")
					.append(i > 1 ? "," : "]}");
		}
		// commit writes synchronously, so the cache is in place before the screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("privatemessage", 0).edit()
				.putString(conversation, cached.toString()).commit();
	}

	/** The list at its top, as a user leaves it after scrolling up. */
	private static void scrollToTheTop(final ListView list) throws Exception {
		// setSelection moves the list, and the wait lets layout reach position 0 before the
		// listener is told that scrolling has stopped.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// The listener is read from AbsListView's private field, because the list offers no public
		// getter for it.
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
