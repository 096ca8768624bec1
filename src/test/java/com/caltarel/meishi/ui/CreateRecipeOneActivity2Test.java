/*
 * Tests CreateRecipeOneActivity2, the screen that creates a menu of one's own. It refuses an empty
 * name, finishes with result code 1 once a name is saved, and refuses that same name on a second,
 * freshly opened screen. The saved name persists between the two screens, so the uniqueness check
 * is made against stored data.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new menu of one's own, as the favourites screen opens the create screen: a name is required and unique. */
@RunWith(RobolectricTestRunner.class)
public class CreateRecipeOneActivity2Test {

	@Test
	public void aMenuNeedsANameAndASavedNameCannotBeTakenAgain() {
		CreateRecipeOneActivity2 first = open();
		first.findViewById(R.id.tv_title_right).performClick();
		// Saving with an empty name is refused with a toast.
		assertEquals("请先输入菜单名称!", ShadowToast.getTextOfLatestToast());

		((EditText) first.findViewById(R.id.et_recipe_title)).setText("周末早餐");
		((EditText) first.findViewById(R.id.et_recipe_desc)).setText("简单快手");
		first.findViewById(R.id.tv_title_right).performClick();
		assertTrue(first.isFinishing());
		// The first save finishes with result code 1, and its name is now taken.
		assertEquals(1, shadowOf(first).getResultCode());

		CreateRecipeOneActivity2 second = open();
		((EditText) second.findViewById(R.id.et_recipe_title)).setText("周末早餐");
		second.findViewById(R.id.tv_title_right).performClick();
		// The fresh screen checks the name against the saved one, so it refuses it and stays open;
		// its description was left empty.
		assertEquals("该名字已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	private static CreateRecipeOneActivity2 open() {
		return Robolectric.buildActivity(CreateRecipeOneActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateRecipeOneActivity2.class)).setup().get();
	}
}
