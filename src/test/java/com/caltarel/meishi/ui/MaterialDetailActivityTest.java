/*
 * Opens MaterialDetailActivity with an ingredient id and title. It waits until the nutrient rows
 * from the server's answer are added, checks the heat value and one nutrient line, then follows
 * the related-recipes link to FilterResultActivity with the title as keywords.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ingredient's page as the recipe detail opens it (id and title), filled from shicai_detail.php. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDetailActivityTest {

	@Test
	public void showsNutrientsAndLeadsToItsRecipes() throws Exception {
		Screens.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialDetailActivity.class)
				.putExtra("id", "2").putExtra("title", "鸡蛋");
		MaterialDetailActivity activity = Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
		final LinearLayout nutrients = (LinearLayout) activity.findViewById(R.id.ll_nutrition);

		// The nutrient rows are added only once the answer arrives, so an empty layout means the
		// data has not come back yet.
		Screens.waitFor(() -> nutrients.getChildCount() > 0);

		assertEquals("144", ((TextView) activity.findViewById(R.id.tv_heat)).getText().toString());
		// Only the second child's text is checked.
		assertEquals("蛋白质  13.3克", ((TextView) nutrients.getChildAt(1)).getText().toString());
		activity.findViewById(R.id.tv_related).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterResultActivity.class.getName(), next.getComponent().getClassName());
		// The related link searches by the ingredient's title, not by its id.
		assertEquals("鸡蛋", next.getStringExtra("keywords"));
	}
}
