/*
 * Robolectric test of the ingredient input screen, opened with a "type" extra of 1. It fills only
 * the name and taps the title-bar confirm, expecting a refusal toast. It then adds an amount, taps
 * again, and expects the screen to set RESULT_OK with the name and amount in its result intent.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a main ingredient, as the dish editor opens the input: name and amount are both required. */
@RunWith(RobolectricTestRunner.class)
public class DishLiaoInputActivityTest {

	@Test
	public void anIngredientNeedsItsAmountAndGoesBackWithIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishLiaoInputActivity.class);
		intent.putExtra("type", 1);
		DishLiaoInputActivity screen = Robolectric.buildActivity(DishLiaoInputActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_liao_name)).setText("鸡蛋");
		// With the amount still empty, this first tap must not finish the screen; the latest toast
		// is the only outcome checked here.
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请添加用料份量", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.et_liao_quantity)).setText("3个");
		screen.findViewById(R.id.tv_title_right).performClick();
		// The result code and intent are read through the activity's shadow. The "Name" and
		// "Quantity" keys are case-sensitive, so a renamed key would return null here.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("鸡蛋", shadowOf(screen).getResultIntent().getStringExtra("Name"));
		assertEquals("3个", shadowOf(screen).getResultIntent().getStringExtra("Quantity"));
	}
}
