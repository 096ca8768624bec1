package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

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
		waitFor(() -> name != null && "番茄炒蛋".equals(name.getText().toString()));
		assertTrue(StandInServer.received().toString().contains("/v5/recipe_news.php"));
	}

	static CookDetailActivity open(String dishId) {
		// the device's free space, which the offline database needs before it is unpacked
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookDetailActivity.class);
		intent.putExtra("dish_id", dishId);
		intent.putExtra("pre_title", "菜谱");
		return Robolectric.buildActivity(CookDetailActivity.class, intent).setup().get();
	}
}
