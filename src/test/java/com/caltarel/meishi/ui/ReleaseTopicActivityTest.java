package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing a topic in a column, as the column screen opens the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTopicActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		Robolectric.buildActivity(MainActivity2.class).setup();
	}

	@Test
	public void emptyTextIsRefusedAndAPublishedTopicShowsInTheColumn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class);
		intent.putExtra("gid", 21);
		final ReleaseTopicActivity screen = Robolectric.buildActivity(ReleaseTopicActivity.class, intent).setup().get();

		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		final int before = StandInServer.received().size();
		((EditText) screen.findViewById(R.id.et_content)).setText("今天烤了一盘司康");
		screen.findViewById(R.id.tv_title_right).performClick();
		assertTrue(screen.isFinishing());
		ShopTestSupport.waitFor(() -> StandInServer.received().subList(before, StandInServer.received().size())
				.toString().contains("/v5/create_topic2.php"));

		String column = ShopTestSupport.post("/v5/topic_list3.php", "gid=21");
		assertTrue(column, column.contains("今天烤了一盘司康"));
	}
}
