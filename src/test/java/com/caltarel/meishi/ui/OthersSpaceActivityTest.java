/*
 * Opens another user's space under Robolectric with the extras a user-name link passes, logged in
 * as user 1002, and checks user 1003's profile. One test follows that user from the head row's
 * button. The other marks one recipe unrated for the length of the test and checks that its row
 * draws no stars.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's space as a user name opens it (Navigator): the profile shows and its button follows them. */
@RunWith(RobolectricTestRunner.class)
public class OthersSpaceActivityTest {

	@Test
	public void profileShowsAndFollowButtonFollows() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2"); // follows nobody
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersSpaceActivity.class);
		intent.putExtra("user_id", "1003");
		intent.putExtra("pre_title", "返回");
		intent.putExtra("title", "tianxin");
		OthersSpaceActivity space = Robolectric.buildActivity(OthersSpaceActivity.class, intent).setup().get();
		final TextView name = (TextView) space.findViewById(R.id.tv_nick_name_out); // the name the title bar floats
		// The nickname fills in once the profile loads, so it serves as the signal that the screen
		// is ready.
		waitFor(() -> "tianxin".equals(name.getText().toString()));
		ListView list = (ListView) space.findViewById(R.id.lv_other_space);
		// The head row is built from the wrapped adapter at position 0, which skips the list's own
		// header views.
		View head = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list); // the space's head row
		final Button follow = (Button) head.findViewById(R.id.btn_follow);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The label changes to 已关注 once the follow request is answered.
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void aRecipeNotRatedYetShowsNoStar() throws Exception {
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2");
		// Screens.unrated returns a handle that the try block closes, so the rating change lasts
		// only for this test.
		try (AutoCloseable unrated = Screens.unrated("6")) { // tianxin's 清炒时蔬
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersSpaceActivity.class);
			intent.putExtra("user_id", "1003");
			intent.putExtra("pre_title", "返回");
			intent.putExtra("title", "tianxin");
			OthersSpaceActivity space = Robolectric.buildActivity(OthersSpaceActivity.class, intent).setup().get();
			final ListView list = (ListView) space.findViewById(R.id.lv_other_space);
			waitFor(() -> Screens.inner(list).getCount() == 3); // the head and tianxin's two recipes
			// Position 2 is the second recipe after the head row, which is 清炒时蔬.
			View row = Screens.inner(list).getView(2, null, list);
			assertEquals("清炒时蔬", ((TextView) row.findViewById(R.id.dish_name_item_activity_menulist2)).getText().toString());
			// Both star 1 and star 5 must be hidden, showing that the unrated recipe draws no
			// stars.
			assertEquals(View.GONE, row.findViewById(R.id.iv_star_1).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.iv_star_5).getVisibility());
		}
	}
}
