/*
 * Opens CookDishPinlunActivity with the extras the recipe detail passes, as user 1003 logged in
 * before each test, and presses the send button in the title bar. Content made only of spaces
 * shows a toast and keeps the screen open, while real text closes the screen and reaches
 * StandInServer.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Commenting on a dish, opened as the recipe detail opens it (is_recipe, dish_id, comment_type, pre_title). */
@RunWith(RobolectricTestRunner.class)
public class CookDishPinlunActivityTest {

	@Before
	public void logIn() {
		ShopTestSupport.logIn("1003", "tianxin@recipes.example", "secret3");
	}

	@Test
	public void anEmptyCommentIsRefused() {
		CookDishPinlunActivity screen = open();
		((EditText) screen.findViewById(R.id.et_content)).setText("   ");
		// Three spaces are refused the same way as an empty field, and no request is made.
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aCommentReachesTheDish() throws Exception {
		CookDishPinlunActivity screen = open();
		((EditText) screen.findViewById(R.id.et_content)).setText("周末照着做了，很成功");
		screen.findViewById(R.id.tv_title_right).performClick();
		// The screen finishes on the click itself, before the request shows up, so the server's
		// log is waited for afterwards instead of checked at once.
		assertTrue(screen.isFinishing());
		waitFor(() -> StandInServer.received().toString().contains("周末照着做了"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	private static CookDishPinlunActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookDishPinlunActivity.class);
		// is_recipe is an int extra while the other extras are strings; dish 2 is the dish the
		// comment is sent to.
		intent.putExtra("is_recipe", 1);
		intent.putExtra("dish_id", "2");
		intent.putExtra("comment_type", "dish_comment");
		intent.putExtra("pre_title", "麻婆豆腐");
		return Robolectric.buildActivity(CookDishPinlunActivity.class, intent).setup().get();
	}
}
