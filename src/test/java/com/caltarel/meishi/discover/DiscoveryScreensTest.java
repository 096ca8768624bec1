/*
 * Opens each discovery screen under Robolectric from the Intent its caller builds, then checks
 * what it shows, which requests it sends and which Intent it starts next. start puts the class on
 * the given Intent and runs the activity through setup. recommendTab opens the main screen on the
 * caipu tab and idles the main looper so the tab's fragment is laid out. Content arrives
 * asynchronously, so tests poll with waitFor before asserting, and setUp resets Screens before
 * each test.
 */
package com.caltarel.meishi.discover;

import static com.caltarel.meishi.testing.Screens.shows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.LanmuMaterialCategoryInfo;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.testing.AddressLog;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.mode.MCity;
import com.caltarel.meishi.ui.DiscoverSelectCityActivity;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.HotActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.LanmuMaterialListActivity;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.ui.NutritionDetailActivity;
import com.caltarel.meishi.ui.RecommendSoftActivity;
import com.caltarel.meishi.ui.SeasonMaterialListActivity;
import com.caltarel.meishi.ui.ShicaiCombinedActivity;
import com.caltarel.meishi.util.CategoryParser;
import com.caltarel.meishi.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The discovery screens, each opened from the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScreensTest {

	@Before
	public void setUp() {
		Screens.reset();
	}

	/**
	 * setClass replaces any component already in the Intent, so an Intent taken from
	 * getNextStartedActivity can be replayed against a chosen class.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static MainActivity2 recommendTab() {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("caipu");
		// Idling runs the posted tab switch, so the tab's views exist when the test looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The recipe page's nutrition row hands over the recipe's nutrition JSON. */
	@Test
	public void nutritionShowsTheRecipesEnergyLevel() {
		Intent intent = new Intent().putExtra("title", "番茄炒蛋").putExtra("pre_title", "番茄炒蛋")
				.putExtra("url_head_pic", "http://static.example/img/recipe_1.jpg").putExtra("url_head_pic_width", 320)
				.putExtra("url_head_pic_height", 240).putExtra("yyxx", "{\"CNum\":320,\"CLevel\":\"中等热量\","
						+ "\"gongxiao\":[\"补钙\"],\"CContent\":[{\"title\":\"蛋白质\",\"val\":\"12克\",\"day_need\":\"20%\"}]}");
		NutritionDetailActivity screen = start(NutritionDetailActivity.class, intent);
		// CNum 320 in the JSON must appear as 320.0大卡, that is, formatted as a decimal number.
		assertTrue(shows(screen.getWindow().getDecorView(), "320.0大卡"));
		assertTrue(shows(screen.getWindow().getDecorView(), "中等热量"));
	}

	/** Without the nutrition JSON there is nothing to show: the screen closes. */
	@Test
	public void nutritionWithoutDataCloses() {
		// isFinishing right after setup shows that the screen finished itself during creation.
		assertTrue(start(NutritionDetailActivity.class, new Intent().putExtra("title", "番茄炒蛋")).isFinishing());
	}

	/** The category catalogue opens a flat ingredient group; tapping one searches for it. */
	@Test
	public void ingredientGroupListsItsItemsAndSearchesOne() throws Exception {
		String catalog = StorageUtils.readAsset(RuntimeEnvironment.getApplication(), "CategoryList.txt");
		LanmuMaterialCategoryInfo fruit = null;
		// The loop keeps the last group titled 水果 in the parsed 食材 list. If none is found, fruit
		// stays null and the test fails at fruit.content.
		for (LanmuMaterialCategoryInfo info : CategoryParser.parseCategoryList(catalog, "食材")) {
			fruit = "水果".equals(info.title) ? info : fruit;
		}
		final LanmuMaterialListActivity screen = start(LanmuMaterialListActivity.class,
				new Intent().putExtra("title", "水果").putExtra("st", 0).putExtra("content", fruit.content));
		waitFor(() -> screen.findViewById(R.id.gridview) != null);
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// The 水果 group holds five items; the item at position 1 must become the search keyword 香蕉.
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FilterResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("香蕉", next.getStringExtra("keywords"));
	}

	/** The recommend tab's rank tile opens the newest-recipes board, which lists the newest first. */
	@Test
	public void rankTileOpensTheNewestBoard() throws Exception {
		MainActivity2 main = recommendTab();
		main.findViewById(R.id.iv_module_top).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HotActivity.class.getName(), intent.getComponent().getClassName());
		final HotActivity screen = start(HotActivity.class, intent);
		// The page is ready once a listed dish shows; the title 排行榜 is checked after that.
		waitFor(() -> shows(screen.getWindow().getDecorView(), "清炒时蔬"));
		assertTrue(shows(screen.getWindow().getDecorView(), "排行榜"));
	}

	/** The discover tab's ingredient entry lists the vegetables in season; another group's tab asks for that group. */
	@Test
	public void seasonIngredientsSwitchGroups() throws Exception {
		final SeasonMaterialListActivity screen = start(SeasonMaterialListActivity.class, new Intent().putExtra("pre_title", "发现"));
		waitFor(() -> shows(screen.getWindow().getDecorView(), "黄瓜"));
		assertTrue(shows(screen.getWindow().getDecorView(), "番茄"));
		// A tap on the third group's tab must send a new request for that group.
		screen.findViewById(R.id.tv_name3).performClick();
		waitFor(() -> shows(screen.getWindow().getDecorView(), "鸡蛋"));
		// The third group's request carries sct=3, and a count above zero means at least one such
		// request went out.
		assertTrue(Screens.received("/v5/season_list.php", "sct=3") > 0);
	}

	/** The recommend tab's combine tile: an ingredient found by name joins the list to combine. */
	@Test
	public void combineAddsAnIngredientFoundByName() throws Exception {
		MainActivity2 main = recommendTab();
		main.findViewById(R.id.iv_module_zucai).performClick();
		ShicaiCombinedActivity screen = start(ShicaiCombinedActivity.class, shadowOf(main).getNextStartedActivity());
		screen.findViewById(R.id.rl_add_shicai_search).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_shicai_name)).setText("黄");
		final ListView found = (ListView) dialog.findViewById(R.id.lv_shicai_list);
		waitFor(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		assertEquals("添加食材成功", ShadowToast.getTextOfLatestToast());
		// Footer views are subtracted so that only the added ingredient rows count.
		assertEquals(1, ((ListView) screen.findViewById(R.id.gv_combine_ration)).getAdapter().getCount()
				- ((ListView) screen.findViewById(R.id.gv_combine_ration)).getFooterViewsCount());
	}

	/** The settings' recommended-apps row lists the apps under their groups. */
	@Test
	public void recommendedAppsShowUnderTheirGroups() throws Exception {
		final RecommendSoftActivity screen = start(RecommendSoftActivity.class, new Intent());
		// Both an app name and a group heading must show.
		waitFor(() -> shows(screen.getWindow().getDecorView(), "饮水提醒"));
		assertTrue(shows(screen.getWindow().getDecorView(), "厨房工具"));
	}

	/** A recommended app downloads from its address and goes to the installer; the list and the package come over https. */
	@Test
	public void recommendedAppDownloadsForInstall() throws Exception {
		// AddressLog records each requested address while it is open; try-with-resources closes it
		// even on failure.
		try (AddressLog asked = new AddressLog()) {
			// External storage must read as mounted so the download has a place to be written.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			final RecommendSoftActivity screen = start(RecommendSoftActivity.class, new Intent());
			waitFor(() -> shows(screen.getWindow().getDecorView(), "饮水提醒"));
			ListView list = (ListView) screen.findViewById(R.id.listview);
			int row = 0;
			// Scans the unwrapped adapter, whose rows exclude list headers. If no row matches, the
			// index runs past the end and the test fails.
			while (!"饮水提醒".equals(((RecommendSoftInfo) Screens.inner(list).getItem(row)).name)) {
				row++;
			}
			// The header count is added back because performItemClick counts header rows.
			list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
			// Confirms the download dialog; the download then runs in the background until the
			// installer Intent appears.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
			Intent install = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The installer Intent's data path must point at a file holding exactly the body the
			// server sent for the package.
			assertEquals("stand-in package of 饮水提醒", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
			// The list request and the package download must both have gone to https addresses.
			assertTrue(asked.urls.toString(), asked.urls.contains("https://api.recipeapp.example/v5/softs.php"));
			assertTrue(asked.urls.toString(), asked.urls.contains("https://static.example/apk/soft_3.apk"));
		}
	}

	/** A season ingredient opens its detail screen for that ingredient. */
	@Test
	public void seasonIngredientOpensItsDetail() throws Exception {
		final SeasonMaterialListActivity season = start(SeasonMaterialListActivity.class, new Intent().putExtra("pre_title", "发现"));
		final ListView list = (ListView) season.findViewById(R.id.lv_menulist);
		// Waits until the list has a data row beyond its headers.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(season).getNextStartedActivity();
		assertEquals(MaterialDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The id arrives as the string 1, together with the ingredient's name as title.
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("番茄", intent.getStringExtra("title"));
		// an ingredient of heat level 0 shown in the row of 番茄 (level 1) keeps no heat icon
		android.widget.ListAdapter rows = Screens.inner(list);
		((com.caltarel.meishi.mode.SeasonMaterialInfo) rows.getItem(1)).heat_level = 0; // 黄瓜
		// Row 0's view is passed as convertView, so the check is that a recycled row that showed a
		// heat icon has the icon cleared for a level-0 item.
		android.view.View row = rows.getView(1, rows.getView(0, null, list), list);
		org.junit.Assert.assertNull(row.findViewById(R.id.iv_heat_level).getBackground());
	}

	/** The discover tab's city picker lists the cities and hands the chosen one back; the tab then shows its content. */
	@Test
	public void cityPickerHandsBackTheChosenCity() throws Exception {
		// Opens the faxian tab directly instead of through recommendTab.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("faxian");
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("faxian").getView().findViewById(R.id.lv_discover);
		waitFor(() -> Screens.inner(list).getCount() > 0); // the content near the fix
		// The click must start the city picker; its Intent is replayed below so the result can be
		// returned to the same request.
		main.findViewById(R.id.ll_my_orders).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		final DiscoverSelectCityActivity screen = start(DiscoverSelectCityActivity.class, pick);
		waitFor(() -> shows(screen.getWindow().getDecorView(), "成都"));
		Screens.find(screen.getWindow().getDecorView(), "成都").performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result Intent carries the chosen MCity as a Serializable under selectedCity.
		assertEquals("510100", ((MCity) shadowOf(screen).getResultIntent().getSerializableExtra("selectedCity")).region_code);

		// receiveResult hands the picker's result to the main activity as onActivityResult would,
		// so the tab reloads for the chosen city.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// first the newest recipe of a cook living in 成都
		waitFor(() -> Screens.inner(list).getCount() > 0 && shows(Screens.inner(list).getView(0, null, list), "麻婆豆腐"));
	}
}
