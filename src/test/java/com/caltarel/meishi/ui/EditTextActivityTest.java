/*
 * Robolectric test of the order remark editor. It opens with a "remark" extra, checks the field
 * starts with it, edits it, taps the title-bar confirm and expects RESULT_OK with the new text
 * under the same "remark" key.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltarel.meishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order remark editor, opened with the remark so far as the order screen opens it, answers the edited text. */
@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

	@Test
	public void theEditedRemarkGoesBackToTheOrder() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class);
		intent.putExtra("remark", "少放辣");
		EditTextActivity screen = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
		EditText remark = (EditText) screen.findViewById(R.id.et_remark);
		// The field must be prefilled from the extra, so editing starts from the remark so far.
		assertEquals("少放辣", remark.getText().toString());

		remark.setText("少放辣，周末送货");
		screen.findViewById(R.id.tv_title_right).performClick();
		// The result is read from the shadow after the tap, which sets it before finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("少放辣，周末送货", shadowOf(screen).getResultIntent().getStringExtra("remark"));
	}
}
