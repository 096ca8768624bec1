/*
 * Opens CookDetailActivity through open(), which registers disk space for /data and passes dish_id
 * and pre_title, then checks what the screen shows once its loading ends. The checks cover the
 * dish name from StandInServer or from the offline database, the comment tab counts and the button
 * to the full comment list, the calorie level that leads to the nutrition screen, and the text of
 * a step view. Each test waits with waitFor before asserting, because the screen fills in after
 * setup() returns.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.CookStepView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The recipe detail as TempActivity opens it (dish_id, pre_title): the dish, its ingredients and steps. */
@RunWith(RobolectricTestRunner.class)
public class CookDetailActivityTest {

	@Test
	public void showsTheRecipeFromTheStandIn() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		final CookDetailActivity detail = open("1");
		final TextView name = (TextView) detail.findViewById(R.id.tv_cook_name);
		waitFor(() -> "番茄炒蛋".equals(name.getText().toString()));
		// The shown name must go with a recipe_news.php request in the server's log, and the
		// inClear list must be empty afterwards.
		assertTrue(StandInServer.received().toString().contains("/v5/recipe_news.php"));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aRecipeOfTheOfflineDatabaseShowsWithoutTheServer() throws Exception {
		StandInServer.start();
		final CookDetailActivity detail = open("1001"); // only in raw/meishi's recipe table
		final TextView name = (TextView) detail.findViewById(R.id.tv_cook_name);
		waitFor(() -> "西红柿炒鸡蛋".equals(name.getText().toString()));
		// the server, which doesn't know the dish, is still asked; its refusal leaves the offline detail shown
		waitFor(() -> StandInServer.received().toString().contains("id=1001") && !detail.hasLoadedDetail);
		// Checked again after the server's refusal, so the offline name must still be there rather
		// than cleared.
		assertEquals("西红柿炒鸡蛋", name.getText().toString());
	}

	@Test
	public void theDishsCommentsShowWithTheirTabsAndOpenTheirList() throws Exception {
		StandInServer.start();
		final CookDetailActivity detail = open("1");
		final TextView counts = (TextView) detail.findViewById(R.id.tv_cook_pl_desx);
		// StandInServer holds two comments for dish 1 and none with pictures or questions, so the
		// tab line must read 2, 0 and 0.
		waitFor(() -> "全部(2) 有图(0) 提问(0)".equals(counts.getText().toString()));
		assertTrue(Screens.shows(detail.findViewById(R.id.ll_cook_pl_new), "加一点番茄酱更红亮"));
		detail.findViewById(R.id.btn_go_cook_pl_list).performClick();
		// The click must start NewDishCommentListActivity and pass on the same dish_id.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewDishCommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("dish_id"));
	}

	@Test
	public void theNutritionOfTheMainIngredientsOpensFromTheRecipe() throws Exception {
		StandInServer.start();
		final CookDetailActivity detail = open("1");
		final TextView level = (TextView) detail.findViewById(R.id.tv_cook_yyxx);
		waitFor(() -> "中等热量".equals(level.getText().toString()));
		detail.findViewById(R.id.ll_yyxx).performClick();
		// The intent the click started is built into a running NutritionDetailActivity so that its
		// list can be read.
		NutritionDetailActivity nutrition = Robolectric
				.buildActivity(NutritionDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// 番茄 19 and 鸡蛋 144 kcal (materials.json)
		ListView rows = (ListView) nutrition.findViewById(R.id.lv_nutritiondetail);
		assertTrue(Screens.shows(rows, "163.0大卡"));
		// The total appears with one decimal somewhere in the list, while the first row, built
		// directly by the adapter, shows the same 163 as a whole number.
		assertTrue(Screens.shows(Screens.inner(rows).getView(0, null, rows), "163大卡"));
	}

	@Test
	public void aStepViewOfTheRecipeShowsItsText() throws Exception {
		StandInServer.start();
		CookDetailActivity detail = open("1");
		final TextView name = (TextView) detail.findViewById(R.id.tv_cook_name);
		waitFor(() -> "番茄炒蛋".equals(name.getText().toString()));
		// Built on the already loaded activity, with the string "[]" as its first text argument;
		// the waitFor above lets the activity finish its own loading first.
		CookStepView step = new CookStepView(detail, "[]", "1", "菜谱");
		CookDetailCookingParagraph text = new CookDetailCookingParagraph();
		text.step = "1";
		text.dt = "0";
		text.d = "番茄切块";
		step.addParagraph(text);
		step.render();
		// The step number goes right before the paragraph text with no separator, so step 1 with
		// 番茄切块 renders as 1番茄切块.
		assertEquals("1番茄切块", step.getText());
	}

	/**
	 * Package-private; setup() runs the activity up to resumed, so its views exist as soon as this
	 * returns.
	 */
	static CookDetailActivity open(String dishId) {
		// the device's free space, which the offline database needs before it is unpacked
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		// registerStats takes the total, free and available block counts, and all three are equal
		// here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookDetailActivity.class);
		intent.putExtra("dish_id", dishId);
		intent.putExtra("pre_title", "菜谱");
		return Robolectric.buildActivity(CookDetailActivity.class, intent).setup().get();
	}
}
