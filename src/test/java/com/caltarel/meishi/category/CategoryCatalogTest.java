/*
 * Builds the real CategoryActivity and taps its two-level menu: first a row in the left-hand list,
 * then a cell in the grid of subcategories. Each test then checks either the Intent the tap
 * started (screen class and extras) or, when offline, that nothing started and a toast appeared.
 */
package com.caltarel.meishi.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.ui.CategoryActivity;
import com.caltarel.meishi.ui.FilterResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The category screen's subcategories open their recipe pages through CategoryCatalog. */
@RunWith(RobolectricTestRunner.class)
public class CategoryCatalogTest {

	/** Taps a subcategory cell of the category shown at the given left-hand row. */
	private static CategoryActivity tap(int category, int cell) {
		// Each tap builds a fresh activity, so one test's selection can't leak into another.
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView categories = (ListView) activity.findViewById(R.id.lv_level_one);
		// The row view comes from the adapter itself, and the click passes the position with an id
		// of 0, so only the position decides the category.
		categories.performItemClick(categories.getAdapter().getView(category, null, categories), category, 0);
		GridView grid = (GridView) activity.findViewById(R.id.gv_level_two);
		// The grid is read after the row click, because that click is what fills it with the
		// chosen category's cells.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, 0);
		return activity;
	}

	@Test
	public void homeCookingSubcategoryOpensItsClassList() {
		// Row 3, cell 0 is expected to give bcid 13 and cid 6.
		CategoryActivity activity = tap(3, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13", next.getStringExtra("bcid"));
		assertEquals("6", next.getStringExtra("cid"));
		assertEquals("热菜", next.getStringExtra("classname"));
		assertEquals("分类", next.getStringExtra("pre_title"));
	}

	@Test
	public void dietPageOfflineOnlyTellsTheUser() {
		// Set before tap so the category screen sees no network when the cell is clicked.
		Screens.setOnline(false);

		CategoryActivity activity = tap(8, 0);

		// A null next Intent means the tap started no screen at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("吃得太撑，稍后再试吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foreignCuisineSubcategorySendsItsId() {
		// Row 6, cell 7 is expected to send cid 69.
		CategoryActivity activity = tap(6, 7);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("69", next.getStringExtra("cid"));
		assertEquals("东南亚菜", next.getStringExtra("classname"));
	}
}
