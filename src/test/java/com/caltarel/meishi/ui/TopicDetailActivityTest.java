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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.util.LocationInfo;
import com.caltarel.meishi.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A topic as the discover tab opens it: its text and replies, favour and reply (log-in first), paging. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	@Test
	public void showsTheTopicAndItsReplies() throws Exception {
		logOut();
		TopicDetailActivity topic = open("1");

		assertEquals("今天的早餐：小米南瓜粥配吐司", text(topic, R.id.tv_topic_content));
		assertEquals("xiaomei", text(topic, R.id.tv_user_name));
		// Any text that starts with a digit from 2 to 9 passes, such as "2" or "25"; "1" fails.
		assertTrue(text(topic, R.id.tv_comment_num).matches("[2-9]\\d*"));
		assertTrue(replies(topic) >= 2);
	}

	/** The topic and its replies show when they were written, as the screen prints them. */
	@Test
	public void theTopicAndItsRepliesShowWhenTheyWereWritten() throws Exception {
		logOut();
		final TopicDetailActivity topic = open("1");
		// The wait is needed so that the list holds a reply row at the header count before getView
		// is asked for it below.
		waitFor(() -> replies(topic) >= 2);

		// The expected text formats the same fixed millisecond with the same pattern in the JVM's
		// default zone, so the check holds in whatever zone the tests run.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1704600000000L)),
				text(topic, R.id.tv_pub_time));
		XListView list = (XListView) topic.findViewById(R.id.lv_comment_list);
		// The adapter counts header rows first, so position getHeaderViewsCount() is the first
		// reply.
		android.view.View reply = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		String time = ((TextView) reply.findViewById(R.id.tv_time)).getText().toString();
		// Only the shape of the time is checked, for example "2024-01-07 12:00".
		assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
	}

	@Test
	public void favourAndReplyAskALogInFirst() throws Exception {
		logOut();
		TopicDetailActivity topic = open("2");
		// The count of requests before the clicks lets the loop below inspect only the requests
		// those clicks caused.
		int before = StandInServer.received().size();

		topic.findViewById(R.id.rl_zan).performClick();
		// next takes started intents off in order, so each click must have started exactly the
		// login screen for these checks to pair up.
		assertEquals(LoginActivityV2.class.getName(), next(topic).getComponent().getClassName());
		topic.findViewById(R.id.rl_reply).performClick();
		assertEquals(LoginActivityV2.class.getName(), next(topic).getComponent().getClassName());
		for (String r : StandInServer.received().subList(before, StandInServer.received().size())) {
			assertFalse(r, r.contains("favor_against"));
		}
	}

	@Test
	public void anEmptyReplyIsRefusedAndAWrittenOneSent() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		TopicDetailActivity topic = open("2");
		topic.findViewById(R.id.rl_reply).performClick();
		final ReleasePinLunActivity reply = Robolectric.buildActivity(ReleasePinLunActivity.class, next(topic))
				.setup().get();
		// This is taken after the reply screen is built, so a refused empty reply must leave the
		// count unchanged.
		final int before = StandInServer.received().size();

		reply.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StandInServer.received().size());

		((EditText) reply.findViewById(R.id.et_content)).setText("牛肉末炒到出油就好");
		reply.findViewById(R.id.tv_title_right).performClick();
		waitFor(() -> last().contains("/v5/post_comment.php"));
		assertTrue(last(), last().contains("牛肉末炒到出油就好"));
	}

	@Test
	public void moreRepliesLoadPageByPage() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// Eleven replies on topic 3 are one more than the ten of the first page that the next line
		// expects; startLoadMore must then bring in the eleventh.
		for (int i = 0; i < 11; i++) {
			post("/v5/post_comment.php", "gid=20&tid=3&content=reply" + i);
		}
		final TopicDetailActivity topic = open("3");
		assertEquals(10, replies(topic));

		((XListView) topic.findViewById(R.id.lv_comment_list)).startLoadMore();
		waitFor(() -> replies(topic) == 11);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aLoggedInUserFavoursTheTopic() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		final TopicDetailActivity topic = open("1");
		// The favour count is kept as text, so the test passes on any change of that text rather
		// than on a given number.
		final String before = text(topic, R.id.tv_zan_num);

		topic.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> last().contains("/v5/topic_favor_against.php"));
		waitFor(() -> !before.equals(text(topic, R.id.tv_zan_num)));
	}

	private static void logOut() {
		StandInServer.start();
		LocationInfo.saveLocation("39.9042", "116.4074");
		UserSession.getInstance().userInfo = null;
	}

	private static TopicDetailActivity open(String tid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
		intent.putExtra("gid", "20");
		intent.putExtra("tid", tid);
		intent.putExtra("pre_title", "发现");
		final TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		// Waiting here gives the screen its content view before any test reads from it.
		waitFor(() -> topic.findViewById(R.id.tv_topic_content) != null);
		return topic;
	}

	/** Replies the list shows (header and footer rows left out). */
	private static int replies(TopicDetailActivity topic) {
		XListView list = (XListView) topic.findViewById(R.id.lv_comment_list);
		ListAdapter adapter = list.getAdapter();
		// For example, a count of 12 with one header and one footer gives 10 replies; before the
		// list has an adapter the answer is 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String last() {
		java.util.List<String> r = StandInServer.received();
		// Answers an empty string when nothing has been received yet, so the contains checks
		// inside waitFor return false instead of throwing.
		return r.isEmpty() ? "" : r.get(r.size() - 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
