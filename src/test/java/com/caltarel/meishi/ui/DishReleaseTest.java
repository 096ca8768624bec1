/*
 * Walks through publishing a dish as a logged-in user. DishReleaseOneActivity takes the title and
 * six options, and next() moves on to DishReleaseTwoActivity. cover() supplies the picture through
 * the album-pick and crop results, and the title bar button publishes. Each missing field is
 * refused with its own toast. A complete dish is checked in the preview, sent to
 * create_recipe.php, announced by a broadcast and then found among the user's recipes.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a dish: title and options, then ingredients, cover and steps, a preview, through the publish queue. */
@RunWith(RobolectricTestRunner.class)
public class DishReleaseTest {

	@Before
	public void setUp() throws Exception {
		// Logs in through PublishTestSupport before each test.
		PublishTestSupport.logInBehindTheTabs();
	}

	@Test
	public void aDishWithoutTitleIsRefusedAndAPublishedDishReachesMyRecipes() throws Exception {
		DishReleaseOneActivity one = open();
		// An empty title is refused before any option is checked.
		one.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请完善菜谱名称", ShadowToast.getTextOfLatestToast());

		final DishReleaseTwoActivity two = next(one, "番茄炒蛋");
		// the usual ingredients of the title come from the stand-in
		ShopTestSupport.waitFor(() -> ((LinearLayout) two.findViewById(R.id.ll_dish_zhuliao_content)).getChildCount() > 0);
		((EditText) two.findViewById(R.id.et_dish_desc)).setText("家里的味道");
		((EditText) two.findViewById(R.id.et_dish_step_desc)).setText("鸡蛋炒熟后加入番茄翻炒");
		// The description and the step are filled, so the missing cover is what gets refused.
		two.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请完善封面图片", ShadowToast.getTextOfLatestToast());

		cover(two);

		// the preview shows the dish as it will be published
		two.findViewById(R.id.btn_pre_dish).performClick();
		DishReleasePreviewActivity preview = Robolectric.buildActivity(DishReleasePreviewActivity.class,
				shadowOf(two).getNextStartedActivity()).setup().get();
		assertEquals("番茄炒蛋", ((TextView) preview.findViewById(R.id.tv_cook_name)).getText().toString());
		preview.finish();

		// The request count before publishing marks where the search starts, so only requests made
		// after the click can match create_recipe.php.
		final int before = StandInServer.received().size();
		two.findViewById(R.id.tv_title_right).performClick();
		// The screen finishes right on the click, and the create request is waited for afterwards.
		assertTrue(two.isFinishing());
		ShopTestSupport.waitFor(() -> StandInServer.received().subList(before, StandInServer.received().size())
				.toString().contains("/v5/create_recipe.php"));
		// The refresh broadcast is awaited before the user's recipe list is read.
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.refresh.mypublished", null);
		String mine = ShopTestSupport.post("/v5/my_recipe_new.php", "page=1");
		assertTrue(mine, mine.contains("家里的味道"));
		// the first craft and taste of the app's option lists, by name
		assertTrue(mine, mine.contains("\"gongyi\":\"扒\"") && mine.contains("\"kouwei\":\"咸鲜味\""));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void theOptionsTheStoryAndTheMainIngredientsAreRequired() throws Exception {
		DishReleaseOneActivity one = open();
		((EditText) one.findViewById(R.id.et_dish_name)).setText("自创凉拌菜");
		one.findViewById(R.id.tv_title_right).performClick();
		// With a title but no options chosen, the craft option is the first thing asked for.
		assertEquals("请完善制作工艺", ShadowToast.getTextOfLatestToast());

		DishReleaseTwoActivity two = next(one, "自创凉拌菜"); // a title the stand-in knows no ingredients for
		two.findViewById(R.id.tv_title_right).performClick();
		// The story is refused first, while the story and the cover are both still missing.
		assertEquals("请完善这道菜背后的故事", ShadowToast.getTextOfLatestToast());
		((EditText) two.findViewById(R.id.et_dish_desc)).setText("夏天的第一道凉菜");
		cover(two);
		two.findViewById(R.id.tv_title_right).performClick();
		// Story and cover are now set, but no main ingredient came for this title, so publishing
		// is still refused and the screen stays open.
		assertEquals("请完善主料的信息", ShadowToast.getTextOfLatestToast());
		assertFalse(two.isFinishing());
		assertEquals("[]", StandInServer.inClear().toString());
	}

	private static DishReleaseOneActivity open() {
		return Robolectric.buildActivity(DishReleaseOneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DishReleaseOneActivity.class)).setup().get();
	}

	/** The title and every option chosen (the first choice of each), then the next step opened. */
	private static DishReleaseTwoActivity next(DishReleaseOneActivity one, String title) {
		((EditText) one.findViewById(R.id.et_dish_name)).setText(title);
		// The first two options pick from a GridView and the other four from a ListView, hence the
		// i < 2 choice of the dialog's view id.
		int[] options = { R.id.ll_dish_gongyi, R.id.ll_dish_kouwei, R.id.ll_dish_nandu, R.id.ll_dish_ready_time,
				R.id.ll_dish_work_time, R.id.ll_dish_num };
		for (int i = 0; i < options.length; i++) {
			one.findViewById(options[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			AdapterView<?> choices = (AdapterView<?>) dialog.findViewById(i < 2 ? R.id.gv_dish_option : R.id.lv_dish_option);
			// Position 0 picks the first entry of each option list.
			choices.performItemClick(null, 0, 0);
		}
		one.findViewById(R.id.tv_title_right).performClick();
		Intent next = shadowOf(one).getNextStartedActivity();
		assertEquals(DishReleaseTwoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DishReleaseTwoActivity.class, next).setup().get();
	}

	/** The cover: picked in the album, then cropped. */
	private static void cover(DishReleaseTwoActivity two) throws Exception {
		// The same file serves both as the picked photo and as the crop output.
		String cover = photo("cover.jpg");
		two.findViewById(R.id.rl_dish_big_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(two).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(cover);
		// The album returns a fileInfo list of paths; that result must start CropImageActivity,
		// whose img extra gives the final cover.
		shadowOf(two).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileInfo", picked));
		Intent crop = shadowOf(two).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		shadowOf(two).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("img", cover));
	}

	static String photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A 656 by 880 bitmap is written as a JPEG at quality 80 into the cache directory, and its
		// path is returned.
		Bitmap bitmap = Bitmap.createBitmap(656, 880, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file.getPath();
	}
}
