/*
 * Starts and stops TimerService through an action extra and mirrors its countdown from broadcasts.
 * running tracks which action the button sends next. Every tick also sets it, so the screen
 * follows a countdown that is already under way. The receiver is registered in onCreate and
 * unregistered in onDestroy, so broadcasts update the views only while the activity exists.
 */
package com.caltarel.meishi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.service.TimerService;
import com.caltarel.meishi.util.CommonUtils;

/**
 * Cooking timer opened from the recipe detail menu: the user picks the minutes, TimerService
 * counts down (ticks and the finish come back as broadcasts) and rings the alarm at the end.
 */
public class TimerActivity extends BaseActivity implements View.OnClickListener {

	private NumberPicker minutePicker;
	private TextView timeText;
	private Button startButton;
	/**
	 * True while the button should send ACTION_STOP.
	 */
	private boolean running;

	private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TimerService.ACTION_TICK.equals(intent.getAction())) {
				// Ticks set running, so a countdown already under way when the screen opens shows
				// 停止 and can be stopped.
				running = true;
				// A missing millisUntilFinished extra shows as zero.
				timeText.setText(CommonUtils.formatDuration(intent.getLongExtra("millisUntilFinished", 0)));
				startButton.setText("停止");
			} else if (TimerService.ACTION_FINISH.equals(intent.getAction())) {
				// running is left true, so the next press sends ACTION_STOP.
				timeText.setText("时间到");
				startButton.setText("停止");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		minutePicker = (NumberPicker) findViewById(R.id.np_timer_minutes);
		// Minutes range from 1 to 120 and start at 10, shown as 600000 ms until the timer starts.
		minutePicker.setMinValue(1);
		minutePicker.setMaxValue(120);
		minutePicker.setValue(10);
		timeText = (TextView) findViewById(R.id.tv_timer_time);
		timeText.setText(CommonUtils.formatDuration(minutePicker.getValue() * 60000L));
		startButton = (Button) findViewById(R.id.btn_timer_start);
		startButton.setText("开始");
		startButton.setOnClickListener(this);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(TimerService.ACTION_TICK);
		filter.addAction(TimerService.ACTION_FINISH);
		registerReceiver(timerReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_title_back) {
			finish();
			return;
		}
		Intent intent = new Intent(this, TimerService.class);
		if (running) {
			intent.putExtra("action", TimerService.ACTION_STOP);
			running = false;
			startButton.setText("开始");
			// Stopping resets the display to the picker's current minutes, not to the time that
			// was left.
			timeText.setText(CommonUtils.formatDuration(minutePicker.getValue() * 60000L));
		} else {
			intent.putExtra("action", TimerService.ACTION_START);
			// Minutes times 60000L gives a long extra in milliseconds; 120 minutes is 7200000.
			intent.putExtra("wait_time", minutePicker.getValue() * 60000L);
			intent.putExtra("long_wait", true);
			intent.putExtra("step_desc", "烹饪计时");
			running = true;
			startButton.setText("停止");
		}
		// startService carries both start and stop, and the action extra tells the service which
		// one is meant.
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
		// registered throws, and never unregistering leaks it.
		unregisterReceiver(timerReceiver);
		super.onDestroy();
	}
}
