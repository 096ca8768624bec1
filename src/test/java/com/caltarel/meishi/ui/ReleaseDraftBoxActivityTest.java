/*
 * Checks that a topic abandoned on the publish screen is kept in the draft box and reopens with
 * its text. The steps must run in order. Back press raises a dialog whose positive button saves
 * the draft and finishes the screen. The draft box is built only after that, so it reads the saved
 * draft. Clicking its row records an intent, which is then used to build a fresh publish screen.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A topic left unpublished is kept in the draft box and opens again with its text. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDraftBoxActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
	}

	@Test
	public void aTopicSavedOnLeavingIsListedAndReopensWithItsText() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTopicActivity.class);
		intent.putExtra("gid", 21);
		final ReleaseTopicActivity topic = Robolectric.buildActivity(ReleaseTopicActivity.class, intent).setup().get();
		((EditText) topic.findViewById(R.id.et_content)).setText("周末做的戚风蛋糕");
		// Pressing back with text typed raises the save prompt; the latest dialog's positive
		// button is then clicked to keep the draft.
		topic.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving and finishing may not happen at once, so the test polls isFinishing before
		// opening the draft box.
		ShopTestSupport.waitFor(topic::isFinishing);

		ReleaseDraftBoxActivity box = Robolectric.buildActivity(ReleaseDraftBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseDraftBoxActivity.class)).setup().get();
		// Runs pending main-looper work so the list's rows exist before getChildAt is read;
		// otherwise the child can be null.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) box.findViewById(R.id.lv_draft);
		// Header views occupy the first child positions, so the first draft row sits at index
		// getHeaderViewsCount().
		android.view.View row = list.getChildAt(list.getHeaderViewsCount());
		// A topic draft's row shows its kind in the title view and its text in the status view.
		assertEquals("话题", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("周末做的戚风蛋糕", ((TextView) row.findViewById(R.id.status)).getText().toString());

		row.findViewById(R.id.front).performClick();
		// Robolectric starts no activity on a click; the recorded intent is taken here and used to
		// build the reopened screen.
		Intent reopen = shadowOf(box).getNextStartedActivity();
		ReleaseTopicActivity again = Robolectric.buildActivity(ReleaseTopicActivity.class, reopen).setup().get();
		assertEquals("周末做的戚风蛋糕", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
	}
}
