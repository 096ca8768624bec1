/*
 * Tests the comment screen in two uses, each first checking that an empty submit is refused with a
 * toast. The first test orders goods 2 through the server and opens the screen with that order id
 * and type 11. It attaches an album photo through the picker's result and then finds the text and
 * an uploads path in the goods detail. The second test opens the screen with type 33 and quotes
 * work 1's first comment, then posts a reply. It then reopens the screen for work 99, where the
 * server's refusal is shown and both the screen and the text stay.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A review of bought goods with a photo, opened as the orders screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReleasePinLunActivityTest {

	@Test
	public void anEmptyReviewIsRefusedAndAReviewWithAPhotoShowsOnTheGoods() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// Adding an address answers the new address id in obj, which the order then ships to.
		String addressId = JsonParser.parseString(ShopTestSupport.post("/v5/address_edit.php",
				"act=add&user_name=Mei&mobile=13800000000&cid=110100&area_id=110105&address_detail=Road+1"))
				.getAsJsonObject().get("obj").getAsString();
		// The order's obj is itself a JSON string, so it is parsed again to read order_no.
		String charge = JsonParser.parseString(ShopTestSupport.post("/v5/submit_order1.php",
				"goods_id=2&num=1&a_id=" + addressId + "&pay_type=alipay")).getAsJsonObject().get("obj").getAsString();
		String orderId = JsonParser.parseString(charge).getAsJsonObject().get("order_no").getAsString();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleasePinLunActivity.class);
		intent.putExtra("oid", orderId);
		// "i" is the goods id, the same "2" just ordered, so the review lands on those goods.
		intent.putExtra("i", "2");
		intent.putExtra("type", 11);
		intent.putExtra("pre_title", "我的订单");
		final ReleasePinLunActivity screen = Robolectric.buildActivity(ReleasePinLunActivity.class, intent).setup().get();
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.rl_add_pic_1).performClick();
		// The dialog's album button starts the picker. The test answers it with RESULT_OK and a
		// fileInfo list holding one photo.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(DishReleaseTest.photo("sauce.jpg"));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("fileInfo", picked));
		((EditText) screen.findViewById(R.id.et_content)).setText("酱香浓郁，炒菜很香");
		screen.findViewById(R.id.tv_title_right).performClick();
		// The screen finishes only after the review and photo are sent, so the test polls for
		// isFinishing before reading the toast.
		ShopTestSupport.waitFor(screen::isFinishing);
		assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());

		String goods = ShopTestSupport.post("/v5/goods_detail3.php", "i=2");
		// The goods detail must now hold the review text and a path under /uploads/, proving the
		// photo was uploaded with it.
		assertTrue(goods, goods.contains("酱香浓郁，炒菜很香") && goods.contains("/uploads/"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A reply to a comment on an event's work, as the work's page opens it: it shows among the work's comments. */
	@Test
	public void aReplyOnAWorkShowsAmongItsCommentsAndARefusedOneKeepsTheScreen() throws Exception {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
		// The first comment on work 1 is the one replied to. Its id, author name and text go into
		// the intent as rid, other_user and other_content.
		JsonObject quoted = JsonParser.parseString(ShopTestSupport.post("/v5/huodong_cook_detail.php", "cid=1"))
				.getAsJsonObject().getAsJsonArray("comment_list").get(0).getAsJsonObject();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleasePinLunActivity.class);
		intent.putExtra("type", 33);
		intent.putExtra("cid", "1");
		intent.putExtra("rid", quoted.get("comment_id").getAsString());
		intent.putExtra("other_user", quoted.getAsJsonObject("user_info").get("user_name").getAsString());
		intent.putExtra("other_content", quoted.get("content").getAsString());
		final ReleasePinLunActivity screen = Robolectric.buildActivity(ReleasePinLunActivity.class, intent).setup().get();
		assertEquals("回复评论", ((TextView) screen.findViewById(R.id.tv_title_middle)).getText().toString());
		// The quoted comment is shown as name:content.
		assertTrue(Screens.shows(screen.findViewById(R.id.tv_other_content), "xiaomei:颜色好诱人"));
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.et_content)).setText("我也想学这道菜");
		screen.findViewById(R.id.tv_title_right).performClick();
		ShopTestSupport.waitFor(screen::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		String work = ShopTestSupport.post("/v5/huodong_cook_detail.php", "cid=1");
		// The trailing comma pins the reply's exact content. The quote must carry the quoted
		// author's user_name.
		assertTrue(work, work.contains("\"content\":\"我也想学这道菜\",") && work.contains("\"quote\":{\"user_name\":\"小美\""));

		// a work gone since: the stand-in's refusal is shown and the text stays to send again
		intent.putExtra("cid", "99");
		final ReleasePinLunActivity gone = Robolectric.buildActivity(ReleasePinLunActivity.class, intent).setup().get();
		((EditText) gone.findViewById(R.id.et_content)).setText("还在吗");
		gone.findViewById(R.id.tv_title_right).performClick();
		// The refusal arrives after the request, so the test polls for its toast. The screen must
		// stay open and keep the typed text.
		ShopTestSupport.waitFor(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gone.isFinishing());
		assertEquals("还在吗", ((EditText) gone.findViewById(R.id.et_content)).getText().toString());
		assertEquals("[]", StandInServer.inClear().toString());
	}
}
