/*
 * Starts the cooking timer from TimerActivity, builds by hand the TimerService it asked for, and
 * advances the main looper's clock so the countdown ticks reach the screen.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.service.TimerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cooking timer the recipe detail's menu opens: the chosen minutes count down in TimerService and ring at the end. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

	@Test
	public void theChosenMinutesCountDownToTheEnd() {
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class)).setup().get();
		((NumberPicker) timer.findViewById(R.id.np_timer_minutes)).setValue(2);
		timer.findViewById(R.id.btn_timer_start).performClick();

		Intent start = shadowOf(timer).getNextStartedService();
		assertEquals(TimerService.class.getName(), start.getComponent().getClassName());
		// The picker's 2 minutes become wait_time in milliseconds: 2 × 60000 = 120000.
		assertEquals(2 * 60000L, start.getLongExtra("wait_time", 0));
		// The started intent is only recorded, so the service is created and given its command
		// here.
		Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
		TextView time = (TextView) timer.findViewById(R.id.tv_timer_time);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("停止", ((TextView) timer.findViewById(R.id.btn_timer_start)).getText().toString());
		// 30 + 91 = 121 s, which passes the 120 s wait, so the end text shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("时间到", time.getText().toString());
	}
}
