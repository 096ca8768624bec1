/*
 * Checks the messages list as two users see it. A chat from 1001 to 1003 must show in 1003's list
 * with its text and unread count, and open the private chat. For 1001, the newest notices must
 * head the list, and the comment row must open CommentActivity. Each test logs in, builds the
 * screen with a plain intent and waits until the XListView holds more rows than its headers and
 * footers. Rows are then read from the wrapped adapter, so positions start at the content.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.caltarel.meishi.R;
import com.caltarel.meishi.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages list as the mine tab opens it: a conversation with its unread count opens the chat, a notice its list. */
@RunWith(RobolectricTestRunner.class)
public class PrivateAndOfficialMSGListActivityTest {

	@Test
	public void unreadConversationShowsAndOpensTheChat() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// Sent as 1001 before switching to 1003, so the message is unread in 1003's list; the
		// content is URL-encoded because it travels in the request body.
		ShopTestSupport.post("/v5/send_chat_msg.php", "to_user=1003&content=" + java.net.URLEncoder.encode("周末一起烤面包吗", "UTF-8"));
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		PrivateAndOfficialMSGListActivity screen = Robolectric.buildActivity(PrivateAndOfficialMSGListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivateAndOfficialMSGListActivity.class)).setup().get();
		final XListView list = (XListView) screen.findViewById(R.id.lv_my_news);
		// The outer adapter counts headers and footers too, so any count above them means at least
		// one conversation row has loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		ListAdapter adapter = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = null;
		// Loops until a row shows the sender's name; if none did, getView would run past the end
		// and fail the test instead of stopping.
		for (int i = 0; row == null; i++) { // the conversation with xiaomei
			View v = adapter.getView(i, null, list);
			if ("xiaomei".equals(((TextView) v.findViewById(R.id.tv_user_name)).getText().toString())) {
				row = v;
			}
		}
		assertEquals("周末一起烤面包吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// Exactly one message was sent, so the unread count reads 1.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_msg_num)).getText().toString());
		// The click goes to the row's front view, and the chat must open with the sender's id,
		// 1001.
		row.findViewById(R.id.front).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrivateMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getStringExtra("user_id"));
	}

	/** The newest comment and favour to me head the list; the comment row opens the comments to me. */
	@Test
	public void commentNoticeOpensTheComments() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		PrivateAndOfficialMSGListActivity screen = Robolectric.buildActivity(PrivateAndOfficialMSGListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivateAndOfficialMSGListActivity.class)).setup().get();
		final XListView list = (XListView) screen.findViewById(R.id.lv_my_news);
		// The extra +1 waits for at least two content rows, since rows 0 and 1 are both read
		// below.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		ListAdapter adapter = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("赞了你的作品", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_content)).getText().toString());
		View row = adapter.getView(0, null, list);
		assertEquals("吐司是自己烤的吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		row.findViewById(R.id.front).performClick();
		Intent comments = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The test pins msg_type 2 as what the comment row passes to CommentActivity.
		assertEquals("2", comments.getStringExtra("msg_type"));
	}
}
