package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Recipes of the offline database (res/raw/meishi, unpacked by DatabaseHelper2) as the category pages list them. */
@RunWith(RobolectricTestRunner.class)
public class FilterResultActivityTest {

	@Before
	public void setUp() {
		// this machine's free space: Robolectric's StatFs reports none unless told
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
	}

	private static String titles(Intent intent) {
		FilterResultActivity activity = Robolectric.buildActivity(FilterResultActivity.class, intent).setup().get();
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_filter_result)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(sb.length() > 0 ? "," : "").append(((DishInfo) adapter.getItem(i)).title);
		}
		assertEquals(adapter.getCount() == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
		return sb.toString();
	}

	/** CategoryCatalog's intent for 家常菜谱 / 热菜. */
	private static Intent hotDishesClassPage() {
		return new Intent(RuntimeEnvironment.getApplication(), FilterResultActivity.class)
				.putExtra("bcid", "13").putExtra("cid", "6").putExtra("bclassname", "菜谱大全")
				.putExtra("classname", "热菜").putExtra("title", "热菜").putExtra("pre_title", "分类")
				.putExtra("filter_type", 0);
	}

	/** CategoryCatalog's intent for 家常菜谱 / 热菜: the class's recipes, newest id first. */
	@Test
	public void classPageListsItsRecipes() {
		Intent intent = hotDishesClassPage();

		assertEquals("红烧排骨,西红柿炒鸡蛋", titles(intent));
	}

	/** A class page's recipe not rated yet shows no star. */
	@Test
	public void aRecipeNotRatedYetShowsNoStar() {
		android.database.sqlite.SQLiteDatabase db = com.caltarel.meishi.database.DatabaseHelper2.getDatabase(RuntimeEnvironment.getApplication());
		db.execSQL("update recipe set rate = '0' where id = 1001"); // 西红柿炒鸡蛋
		try {
			FilterResultActivity activity = Robolectric.buildActivity(FilterResultActivity.class, hotDishesClassPage()).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.lv_filter_result);
			View row = list.getAdapter().getView(1, null, list); // 红烧排骨, 西红柿炒鸡蛋
			assertEquals(View.GONE, row.findViewById(R.id.iv_star_1).getVisibility());
		} finally {
			db.execSQL("update recipe set rate = '4.5' where id = 1001");
		}
	}

	/** 实用分类 / 下饭菜 is no title search: it stands for the fried and braised recipes. */
	@Test
	public void riceDishesAreTheFriedAndBraisedOnes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterResultActivity.class)
				.putExtra("keywords", "下饭菜").putExtra("title", "下饭菜").putExtra("pre_title", "分类")
				.putExtra("rt", "1").putExtra("filter_type", 5);

		assertEquals("麻婆豆腐,红烧排骨,西红柿炒鸡蛋", titles(intent));
	}

	/** The step filter's last choice, more than 30 steps, leaves none of the class's short recipes. */
	@Test
	public void moreThanThirtyStepsLeavesNoShortRecipe() {
		Intent intent = hotDishesClassPage();
		FilterResultActivity activity = Robolectric.buildActivity(FilterResultActivity.class, intent).setup().get();
		activity.findViewById(R.id.tv_filter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView steps = (GridView) dialog.findViewById(R.id.gv_filter_step);
		steps.performItemClick(null, steps.getCount() - 1, 0);
		assertEquals(">30步", steps.getAdapter().getItem(steps.getCount() - 1));
		dialog.findViewById(R.id.tv_select_done).performClick();

		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_filter_result)).getAdapter().getCount());
	}

	/** A pick taken off by its chip leaves its grid showing 不限 again, not the pick that no longer applies. */
	@Test
	public void aRemovedPickReturnsItsGridToNoLimit() {
		FilterResultActivity activity = Robolectric.buildActivity(FilterResultActivity.class, hotDishesClassPage()).setup().get();
		activity.findViewById(R.id.tv_filter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView steps = (GridView) dialog.findViewById(R.id.gv_filter_step);
		steps.performItemClick(null, steps.getCount() - 1, 0);
		dialog.findViewById(R.id.iv_inner_select1).performClick();
		TextView noLimit = (TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.tv_name);
		assertEquals("不限", noLimit.getText().toString());
		assertEquals(Color.WHITE, noLimit.getCurrentTextColor());
	}
}
