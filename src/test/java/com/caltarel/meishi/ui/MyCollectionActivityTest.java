package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishCollectionAdapter;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The favourites screen as the mine tab opens it: its sync brings the account's favourites in. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@Test
	public void syncShowsTheAccountsFavourites() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1"); // favourites: recipes 1 and 3
		MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class)).setup().get();
		final XListView list = (XListView) screen.findViewById(R.id.lv_dish_list);
		waitFor(() -> list.getAdapter() != null && ids(list).size() == 2);
		assertTrue(ids(list).contains("1"));
		assertTrue(ids(list).contains("3"));
		boolean synced = false;
		for (String r : StandInServer.received()) {
			synced |= r.contains("/v5/sync_fav.php");
		}
		assertTrue(synced);
	}

	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		android.widget.ListAdapter a = list.getAdapter();
		if (a instanceof android.widget.WrapperListAdapter) {
			a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
		}
		if (a instanceof DishCollectionAdapter) {
			for (DishInfo d : ((DishCollectionAdapter) a).dishes) {
				ids.add(d.id);
			}
		}
		return ids;
	}
}
