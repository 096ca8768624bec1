/*
 * Cooking-step countdown run as a foreground service. An ACTION_START intent stores the step text,
 * posts the timer notification and starts a CountDownTimer for wait_time milliseconds; ACTION_STOP
 * cancels the timer, silences the alarm and removes the notification. For long waits each
 * one-second tick rewrites the notification text and broadcasts ACTION_TICK. At the end
 * ACTION_FINISH is always broadcast, and long waits also loop an alarm sound until stopped.
 * startForeground and stopForeground are found by reflection, with plain NotificationManager calls
 * used when they are missing.
 */
package com.caltarel.meishi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//重要:清理通知条信息以及记录的信息
public class TimerService extends Service {

	public static final String ACTION_TICK = "com.caltarel.meishi.service.timer.tick";
	public static final String ACTION_FINISH = "com.caltarel.meishi.service.timer.finish";
	
	/**
	 * Values of the int "action" extra, separate from the broadcast action strings above.
	 */
	public static final int ACTION_START = 1;
	public static final int ACTION_STOP = 2;

	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId = 1;

	/**
	 * Parameter lists used to look up startForeground(int, Notification) and
	 * stopForeground(boolean) by reflection.
	 */
	private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] {
			int.class, Notification.class };
	private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] { boolean.class };
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Argument arrays reused for every reflective invoke.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	private int action = -1;
	private CountDownTimer countDownTimer = null;
	/**
	 * Kept in fields because the timer callbacks read longWait on every tick and at finish.
	 */
	private long waitTime = 0;
	private boolean longWait = false;
	private MediaPlayer mediaPlayer = null;
	
	private String stepDesc = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		try {
			// If either lookup fails both are nulled, so posting and removing both take the
			// NotificationManager path.
			startForegroundMethod = TimerService.class.getMethod(
					"startForeground", START_FOREGROUND_SIGNATURE);
			stopForegroundMethod = TimerService.class.getMethod(
					"stopForeground", STOP_FOREGROUND_SIGNATURE);
		} catch (NoSuchMethodException e) {
			startForegroundMethod = null;
			stopForegroundMethod = null;
		}

		initNotification();
	}

	private void initNotification() {
		notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("烹饪计时")
				.build();
		// The tv_time view in this layout is the text the countdown callbacks rewrite.
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_timer);
	}

	private void handleIntent(Intent intent) {

	}

	
	
	private void postNotification(int notId, Notification notification) {
		if (startForegroundMethod != null) {
			startForegroundArgs[0] = notId;
			startForegroundArgs[1] = notification;
			try {
				// Exceptions from the reflective call are only printed, and the notification is
				// then not posted.
				startForegroundMethod.invoke(this, startForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			if (this.notification == null) {
				initNotification();
			}
			notificationManager.notify(notId, notification);
		}
	}

	private void removeNotification(int notId) {
		if (stopForegroundMethod != null) {
			// Passing true makes stopForeground also remove the notification.
			stopForegroundArgs[0] = true;
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			notificationManager.cancel(notId);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_STICKY restarts can deliver a null intent; then nothing happens and any running
		// timer keeps going.
		if(intent != null){
			action = intent.getIntExtra("action", -1);
			if(action == ACTION_START){
				// Set before the countdown starts, since every notification text built in the
				// timer callbacks begins with it.
				stepDesc = intent.getStringExtra("step_desc");
				postNotification(notificationId, notification);
				
				
				long st = intent.getLongExtra("wait_time",0);
				boolean lw = intent.getBooleanExtra("long_wait", false);
				handleIntent(intent);
				
				startCountdown(st,lw);
			}else if(action == ACTION_STOP){
				cancelCountdown();
				stopAlarmSound();
				removeNotification(notificationId);
			}
		}
		
		return START_STICKY;
	}

	private void startCountdown(long st, boolean lw) {
		// A zero wait_time, also the default when the extra is absent, starts no timer and leaves
		// any existing one running.
		if(st != 0){
			this.waitTime = st;
			this.longWait = lw;
			// Cancelling first makes a second START replace the running countdown rather than run
			// two at once.
			cancelCountdown();
			// Ticks arrive every 1000 ms; a 90000 ms wait gives about 90 ticks with shrinking
			// millisUntilFinished.
			countDownTimer = new CountDownTimer(this.waitTime, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Short waits get neither notification updates nor tick broadcasts, only the
					// finish broadcast.
					if(longWait){
						notification.contentView.setTextViewText(R.id.tv_time, stepDesc + ",完成需要:" +CommonUtils.formatDuration(millisUntilFinished) );
						notificationManager.notify(notificationId, notification);
						sendTickBroadcast(millisUntilFinished);
					}
				}

				@Override
				public void onFinish() {
					sendFinishBroadcast();
					if(longWait){
						playAlarmSound();
						notification.contentView.setTextViewText(R.id.tv_time, stepDesc +",时间已到,进入下一步吧");
						notificationManager.notify(notificationId, notification);
					}
				}
			};
			countDownTimer.start();
		}
	}
	
	private void sendTickBroadcast(long millisUntilFinished) {
		Intent intent = new Intent(ACTION_TICK);
		intent.putExtra("millisUntilFinished", millisUntilFinished);
		intent.putExtra("long_wait", longWait);
		sendBroadcast(intent);
	}

	private void sendFinishBroadcast() {
		Intent intent = new Intent(ACTION_FINISH);
		intent.putExtra("long_wait", longWait);
		sendBroadcast(intent);
	}

	private void playAlarmSound(){
		// stopAlarmSound always nulls mediaPlayer, so the branch below is always taken and only
		// one player exists at a time.
		stopAlarmSound();
		if(mediaPlayer == null){
			String path = "android.resource://"+getPackageName()+"/" + R.raw.alarm;  
			try{  
				mediaPlayer = new MediaPlayer();  
				mediaPlayer.reset();  
				mediaPlayer.setDataSource(this, Uri.parse(path));
				mediaPlayer.prepare();  
				// Looping keeps the alarm sounding until ACTION_STOP or onDestroy calls
				// stopAlarmSound.
				mediaPlayer.setLooping(true);
				mediaPlayer.start(); 
			}catch(Exception e) {  
				e.printStackTrace();  
			} 
		}
	}
	
	private void stopAlarmSound(){
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer = null;
	}
	
	private void cancelCountdown() {
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		removeNotification(notificationId);
		 
		cancelCountdown();
		stopAlarmSound();
		super.onDestroy();
	}
}
