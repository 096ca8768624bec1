package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** One's own menus kept on the phone: a menu's dishes, moving them to another menu, adding viewed dishes, renaming. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall phone: every row of a menu in sight
public class MyRecipeTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Screens.logIn();
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// the helper is one per process: the phone starts each test with only its two seeded menus
		for (String table : new String[] { "collection", "recently_viewed", "dish_in_recipe" }) {
			db.delete(table, null, null);
		}
		db.delete("recipe", "is_mine > 0", null);
		db.execSQL("insert into recipe(recipe_id, recipe_name, dish_count, descr, is_mine) values ('0', ?, 2, ?, 1)",
				new Object[] { "周末早餐", "简单快手" });
		db.execSQL("insert into recipe(recipe_id, recipe_name, dish_count, descr, is_mine) values ('0', ?, 0, '', 1)",
				new Object[] { "家常菜" });
		dish("collection", 1, "番茄炒蛋");
		dish("collection", 3, "小米南瓜粥");
		db.execSQL("insert into dish_in_recipe(recipe_id, recipe_name, id, operation_time) values ('0', ?, '1', '2'), ('0', ?, '3', '1')",
				new Object[] { "周末早餐", "周末早餐" });
	}

	@Test
	public void checkedDishesMoveToTheMenuChosenOnTheNextScreen() throws Exception {
		final MyRecipeDetailActivity detail = openMenu();
		assertTrue(Screens.shows(detail.findViewById(R.id.lv_recipe), "2篇菜谱"));
		detail.findViewById(R.id.tv_title_right).performClick(); // 编辑
		detail.findViewById(R.id.btn_move_to).performClick();
		assertEquals("请先选择要移动的菜谱!", ShadowToast.getTextOfLatestToast());

		row(detail, R.id.lv_recipe, "番茄炒蛋").findViewById(R.id.front).performClick();
		detail.findViewById(R.id.btn_move_to).performClick();
		Intent move = shadowOf(detail).getNextStartedActivity();
		assertEquals("移动到菜单", move.getStringExtra("title"));

		final MyRecipeOperationActivity menus = Robolectric.buildActivity(MyRecipeOperationActivity.class, move).setup().get();
		Screens.waitFor(() -> row(menus, R.id.xlv_my_recipe, "家常菜") != null);
		assertTrue(row(menus, R.id.xlv_my_recipe, "周末早餐") == null); // not the menu the dishes come from
		ListView list = (ListView) menus.findViewById(R.id.xlv_my_recipe);
		View target = row(menus, R.id.xlv_my_recipe, "家常菜");
		list.performItemClick(target, list.getPositionForView(target), 0);
		menus.findViewById(R.id.tv_title_right).performClick();
		assertEquals(2, shadowOf(menus).getResultCode());

		shadowOf(detail).receiveResult(move, 2, shadowOf(menus).getResultIntent());
		assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
		Screens.waitFor(() -> Screens.shows(detail.findViewById(R.id.lv_recipe), "1篇菜谱"));
		assertTrue(row(detail, R.id.lv_recipe, "番茄炒蛋") == null);
		assertEquals("1", one("select group_concat(id) from dish_in_recipe where recipe_name = ? and deleted = 0", "家常菜"));
		assertEquals("1", one("select dish_count from recipe where recipe_name = ?", "家常菜"));
	}

	@Test
	public void aDishPickedFromTheRecentlyViewedIsAddedToTheMenu() throws Exception {
		dish("recently_viewed", 2, "麻婆豆腐");
		dish("recently_viewed", 1, "番茄炒蛋");
		final MyRecipeDetailActivity detail = openMenu();
		detail.findViewById(R.id.tv_add_dish).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();

		final CreateRecipeTwoActivity picker = Robolectric.buildActivity(CreateRecipeTwoActivity.class, pick).setup().get();
		Screens.waitFor(() -> row(picker, R.id.lv_list, "麻婆豆腐") != null);
		ListView list = (ListView) picker.findViewById(R.id.lv_list);
		View mapo = row(picker, R.id.lv_list, "麻婆豆腐");
		list.performItemClick(mapo, list.getPositionForView(mapo), 0);
		picker.findViewById(R.id.btn_add_to_recipe).performClick();
		assertEquals(2, shadowOf(picker).getResultCode());

		shadowOf(detail).receiveResult(pick, 2, null);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Screens.waitFor(() -> row(detail, R.id.lv_recipe, "麻婆豆腐") != null);
		assertTrue(Screens.shows(detail.findViewById(R.id.lv_recipe), "3篇菜谱")); // 番茄炒蛋 was in it already
	}

	/** The menu editor, opened for a menu of one's own: a taken name is refused; a new one renames it with its dishes. */
	@Test
	public void aMenuRenamedToAFreeNameKeepsItsDishes() throws Exception {
		dish("recently_viewed", 2, "麻婆豆腐");
		final CreateRecipeOneActivity editor = openEditor("周末早餐", "简单快手");
		Screens.waitFor(() -> row(editor, R.id.lv_my_recipe, "小米南瓜粥") != null);

		// a dish picked from the recently viewed joins the menu
		editor.findViewById(R.id.btn_add_recipe2).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		final CreateRecipeTwoActivity picker = Robolectric.buildActivity(CreateRecipeTwoActivity.class, pick).setup().get();
		Screens.waitFor(() -> row(picker, R.id.lv_list, "麻婆豆腐") != null);
		ListView list = (ListView) picker.findViewById(R.id.lv_list);
		View mapo = row(picker, R.id.lv_list, "麻婆豆腐");
		list.performItemClick(mapo, list.getPositionForView(mapo), 0);
		picker.findViewById(R.id.btn_add_to_recipe).performClick();
		shadowOf(editor).receiveResult(pick, 2, null);
		Screens.waitFor(() -> row(editor, R.id.lv_my_recipe, "麻婆豆腐") != null);

		EditText title = (EditText) editor.findViewById(R.id.et_recipe_title);
		title.setText("家常菜");
		editor.findViewById(R.id.tv_title_right).performClick();
		assertEquals("该名字已存在", ShadowToast.getTextOfLatestToast());

		title.setText("周末早午餐");
		editor.findViewById(R.id.tv_title_right).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(1, shadowOf(editor).getResultCode());
		assertEquals("0", one("select count(*) from recipe where recipe_name = ? and deleted = 0", "周末早餐"));
		assertEquals("1,2,3", one("select group_concat(id) from (select id from dish_in_recipe where recipe_name = ? "
				+ "and deleted = 0 order by id)", "周末早午餐"));
	}

	private MyRecipeDetailActivity openMenu() throws Exception {
		// as the favourites screen opens a menu of one's own
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyRecipeDetailActivity.class);
		i.putExtra("name", "周末早餐");
		i.putExtra("pre_title", "我的收藏");
		i.putExtra("title", "小美");
		i.putExtra("content", "简单快手");
		i.putExtra("recipe_id", "0");
		final MyRecipeDetailActivity detail = Robolectric.buildActivity(MyRecipeDetailActivity.class, i).setup().get();
		Screens.waitFor(() -> row(detail, R.id.lv_recipe, "小米南瓜粥") != null);
		return detail;
	}

	/** The menu editor opened on a menu of one's own (recipe 0) with its name and description. */
	private static CreateRecipeOneActivity openEditor(String name, String desc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRecipeOneActivity.class);
		intent.putExtra("is_edit", true);
		intent.putExtra("name", name);
		intent.putExtra("desc", desc);
		intent.putExtra("recipe_id", "0");
		return Robolectric.buildActivity(CreateRecipeOneActivity.class, intent).setup().get();
	}

	private void dish(String table, int id, String name) {
		db.execSQL("insert into " + table + "(id, name, item_type, cook_step, cook_time, rate"
				+ ("collection".equals(table) ? ", deleted" : ", visited_time") + ") values (?, ?, 1, '3', '10', '4', ?)",
				new Object[] { id, name, "collection".equals(table) ? 0 : String.valueOf(id) });
	}

	private String one(String sql, String arg) {
		try (Cursor c = db.rawQuery(sql, new String[] { arg })) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** The shown row of the list that holds the text (null when none). */
	static View row(android.app.Activity screen, int listId, String text) {
		return row((ListView) screen.findViewById(listId), text);
	}

	static View row(ListView list, String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			if (Screens.shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A dish deleted from one menu: the list lays out at once, and only that menu's count drops. */
	@Test
	public void aDishDeletedFromOneMenuLeavesAnotherMenuHoldingItAlone() throws Exception {
		db.execSQL("insert into dish_in_recipe(recipe_id, recipe_name, id, operation_time) values ('0', ?, '1', '3')",
				new Object[] { "家常菜" });
		db.execSQL("update recipe set dish_count = 1 where recipe_name = ?", new Object[] { "家常菜" });
		final MyRecipeDetailActivity detail = openMenu();
		row(detail, R.id.lv_recipe, "番茄炒蛋").findViewById(R.id.btn_delete).performClick();
		ListView list = (ListView) detail.findViewById(R.id.lv_recipe);
		list.onTouchModeChanged(true); // a touch within the 100 ms lays the rows out again
		Screens.waitFor(() -> row(detail, R.id.lv_recipe, "番茄炒蛋") == null);
		assertEquals("1", one("select dish_count from recipe where recipe_name = ?", "周末早餐"));
		assertEquals("1", one("select dish_count from recipe where recipe_name = ?", "家常菜"));
	}

	/** A menu of eleven dishes in the editor: the next page comes in below the first ten. */
	@Test
	public void theEditorsNextPageIsAddedBelowTheFirst() throws Exception {
		for (int id = 11; id <= 21; id++) {
			dish("collection", id, "菜" + id);
			db.execSQL("insert into dish_in_recipe(recipe_id, recipe_name, id, operation_time) values ('0', ?, ?, ?)",
					new Object[] { "家常菜", String.valueOf(id), String.valueOf(id) });
		}
		final CreateRecipeOneActivity editor = openEditor("家常菜", "");
		final com.caltarel.meishi.view.XListView list = (com.caltarel.meishi.view.XListView) editor.findViewById(R.id.lv_my_recipe);
		Screens.waitFor(() -> row(list, "菜21") != null);
		list.startLoadMore();
		Screens.waitFor(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 12);
		assertTrue(row(list, "菜21") != null);
	}

	/** A dish not rated yet (rate 0) shows no star in the menu editor; a dish rated 4 shows four. */
	@Test
	public void anUnratedDishInTheEditorShowsNoStar() throws Exception {
		db.execSQL("update collection set rate = '0' where id = 3"); // 小米南瓜粥
		final CreateRecipeOneActivity editor = openEditor("周末早餐", "简单快手");
		final ListView list = (ListView) editor.findViewById(R.id.lv_my_recipe);
		Screens.waitFor(() -> row(list, "小米南瓜粥") != null);
		assertEquals(View.GONE, row(list, "小米南瓜粥").findViewById(R.id.iv_star_1).getVisibility());
		assertEquals(View.GONE, row(list, "小米南瓜粥").findViewById(R.id.iv_star_5).getVisibility());
		assertEquals(View.VISIBLE, row(list, "番茄炒蛋").findViewById(R.id.iv_star_4).getVisibility());
	}

	/** Renamed on its own screen (编辑, a new name, 完成): the menu's dishes keep their newest-first order. */
	@Test
	public void aMenuRenamedInEditModeKeepsItsDishesNewestFirst() throws Exception {
		db.execSQL("update dish_in_recipe set operation_time = '3' where id = '3'"); // 小米南瓜粥 joined last
		final MyRecipeDetailActivity detail = openMenu();
		detail.findViewById(R.id.tv_title_right).performClick(); // 编辑
		((EditText) detail.findViewById(R.id.et_recipe_title)).setText("周末早午餐");
		detail.findViewById(R.id.tv_title_right).performClick(); // 完成
		assertEquals("3,1", one("select group_concat(id) from (select id from dish_in_recipe where recipe_name = ? "
				+ "and deleted = 0 order by operation_time desc)", "周末早午餐"));
	}
}
