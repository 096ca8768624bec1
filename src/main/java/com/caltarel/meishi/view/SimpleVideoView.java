/*
 * Wraps a platform VideoView in a FrameLayout with an inflated overlay: a loading indicator, a
 * cover image and a bottom bar with play/pause, fullscreen toggle, seek bar and time label. One
 * Handler drives two timed jobs: hiding the bar after a delay, and refreshing progress about once
 * per second while playing. Playback can start only after the prepared callback sets isPrepared,
 * and a position stored in savedPlayTime is applied there. The host is expected to call onPause,
 * onResume and stopPlayback from its lifecycle. Fullscreen taps only flip a flag and notify
 * FullScreenListener, so the host does any resizing.
 */
package com.caltarel.meishi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class SimpleVideoView extends FrameLayout{

	/**
	 * Message codes for the handler below; HIDE_DELAY_MS is how long the bar stays up before
	 * sliding away.
	 */
	private static final int MSG_HIDE_CONTROLS=1;
	private static final int MSG_UPDATE_PROGRESS=2;
	private static final int HIDE_DELAY_MS = 3000;

	private View rootView;
	private android.widget.VideoView videoView;
	private RelativeLayout bottomControls;
	private LinearLayout loadingLayout;

	private TextView pauseButton;
	
	private TextView fullScreenButton;
	private SeekBar progressBar;
	private TextView timeView;
	private ImageView coverView;

	/**
	 * isPaused starts true, so the first tap on the play/pause button calls startPlayback.
	 */
	boolean isPaused = true;
	boolean isCompleted = false;
	boolean isSeeking = false;
	boolean isCoverHidden = false;
	/**
	 * Position in ms that the prepared callback seeks to; 0 means start from the beginning.
	 */
	int savedPlayTime = 0;
	/**
	 * Created without a Looper, so messages run on the thread that built the view, where touching
	 * the widgets is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_HIDE_CONTROLS:
				toggleControls();
				break;
			case MSG_UPDATE_PROGRESS:
				long pos = refreshProgress();
				// The refresh chain stops while dragging or paused; startPlayback and
				// onStopTrackingTouch restart it.
				if (!isSeeking && !isPaused) {
					msg = obtainMessage(MSG_UPDATE_PROGRESS);
					// Aligns ticks to whole seconds: at 2350 ms the next refresh comes after 650
					// ms, at 3000, so the seconds label changes on time.
					sendMessageDelayed(msg, 1000 - pos % 1000);
				}
				break;

			default:
				break;
			}
		};
	};

	//内部变量
	String videoPath;
	int videoDuration;
	boolean isPrepared = false;
	boolean isFullScreen = false;

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Seeks before starting so playback resumes at a position saved by onPause or
			// setPlayTime.
			isPrepared = true;
			loadingLayout.setVisibility(View.GONE);
			if (savedPlayTime != 0){
				videoView.seekTo(savedPlayTime);
			}
			startPlayback();
		}
	};
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_pause:
				if (!isPaused){
					pausePlayback();
				}else {
					startPlayback();
				}
				break;
			case R.id.iv_full:
				// Flips the flag and the button label, then reports the new state so the host can
				// resize.
				isFullScreen = !isFullScreen;
				if (isFullScreen){
					fullScreenButton.setText("退出全屏");
				}else {
					fullScreenButton.setText("全屏");
				}
				if (fullScreenListener != null) {
					fullScreenListener.onFullScreenChanged(isFullScreen);
				}
			default:
				break;
			}
		}
	};
	/**
	 * Touch-down time and point, used by onTouchEvent to tell a tap from a drag.
	 */
	long touchDownTime = 0;
	boolean isTouchMoved = false;
	float touchDownX = 0;
	float touchDownY = 0;
	private FullScreenListener fullScreenListener;

	public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SimpleVideoView(Context context) {
		super(context);
		initView(context);
	}
	public void setFullPlayListener(FullScreenListener listener){
		fullScreenListener   = listener;
	}

	private void initView(Context context){
		// The null check keeps the layout from being inflated a second time.
		if (rootView  == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.simple_video_view, this);
			videoView = (android.widget.VideoView)rootView.findViewById(R.id.video_view);
			bottomControls = (RelativeLayout)rootView.findViewById(R.id.rl_media_ctr_bottom);
			loadingLayout = (LinearLayout)rootView.findViewById(R.id.ll_loading);
			loadingLayout.setVisibility(View.VISIBLE);
			pauseButton = (TextView)rootView.findViewById(R.id.iv_pause);
			fullScreenButton = (TextView)rootView.findViewById(R.id.iv_full);
			progressBar = (SeekBar)rootView.findViewById(R.id.play_progress_seekbar);
			// Progress is kept in thousandths of the duration, not in milliseconds.
			progressBar.setMax(1000);
			timeView = (TextView)rootView.findViewById(R.id.tv_time_desc);
			coverView = (ImageView)rootView.findViewById(R.id.iv_cover);

			bindListeners();
		}
	}

	private void bindListeners() {
		pauseButton.setOnClickListener(clickListener);
		fullScreenButton.setOnClickListener(clickListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnPreparedListener(preparedListener);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			touchDownX = event.getX();
			touchDownY = event.getY();
			isTouchMoved = false;
			break;
		case MotionEvent.ACTION_UP:
			long timeUp = System.currentTimeMillis();
			if (!isTouchMoved && timeUp - touchDownTime >= 20) {
				toggleControls();
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - touchDownX) > 15 || Math.abs(event.getY() - touchDownY) > 15) {
				isTouchMoved = true;
			}
			break;
		}
		return true;
	}

	private void startPlayback() {
		// Before preparation this only shows a toast and leaves every flag unchanged.
		if (!isPrepared){
			Toast.makeText(getContext(),"正在加载视频，请稍后...",Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears any queued refresh first so only one refresh chain is running.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		if (!isCoverHidden){
			isCoverHidden = true;
			coverView.setVisibility(View.GONE);
		}

		if (videoView !=  null) {
			if (isCompleted) {
				isCompleted = false;
				// The listener is detached while the bar is reset to 0, and the player rewinds to
				// 0, so a finished video replays from the start.
				progressBar.setOnSeekBarChangeListener(null);
				progressBar.setProgress(0);
				progressBar.setOnSeekBarChangeListener(seekBarListener);
				videoView.seekTo(0);
			}
			if (!videoView.isPlaying()) {
				videoView.start();
			}
		}
		isPaused = false;
		// Starts the progress loop and restarts the 3-second auto-hide timer.
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		handler.removeMessages(MSG_HIDE_CONTROLS);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
		updatePauseText();
	}

	private void pausePlayback() {
		// Does nothing before preparation. It stops the progress loop but leaves any pending hide
		// message in place.
		if (!isPrepared) return;

		if (videoView.isPlaying()) {
			videoView.pause();
		}
		isPaused = true;
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		updatePauseText();
	}

	private void updatePauseText() {
		if (isPaused) {
			pauseButton.setText("播放");
		} else {
			pauseButton.setText("暂停");
		}
	}

	/**
	 * Marks completion so the next startPlayback rewinds. It pins the bar at 1000 and shows the
	 * duration cached by refreshProgress on both sides of the label.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			Toast.makeText(getContext(),"已播放结束",Toast.LENGTH_SHORT).show();
			isCompleted = true;
			pausePlayback();
			progressBar.setOnSeekBarChangeListener(null);
			progressBar.setProgress(1000);
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			timeView.setText(formatTime(videoDuration)+"/"+formatTime(videoDuration));
		}
	};
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar bar) {
			isSeeking = false;
			handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		}

		public void onStartTrackingTouch(SeekBar bar) {
			// Refreshes pause while the thumb is dragged so the loop does not pull it back.
			isSeeking = true;
			handler.removeMessages(MSG_UPDATE_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				return;
			}
			// Maps thousandths to ms in long arithmetic: duration 90000 at progress 250 gives
			// 22500.
			long newposition = ((long)videoDuration * progress) / 1000;
			videoView.seekTo((int)newposition);
		}
	};

	/**
	 * The bar starts shown, and isAnimating blocks a toggle while a slide is running.
	 */
	boolean isControlsShown = true;
	boolean isAnimating = false;
	/**
	 * Showing the bar schedules its auto-hide; hiding cancels any pending hide.
	 */
	private void toggleControls() {
		if(isAnimating) {
			return;
		}
		isAnimating = true;
		if (!isControlsShown) {
			isControlsShown = true;
			animateControls(true);
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
		} else {
			isControlsShown = false;
			handler.removeMessages(MSG_HIDE_CONTROLS);
			animateControls(false);
		}
	}
	private void animateControls(boolean show) {
		ObjectAnimator animator = null;
		if(!show) {
			// Slides the bar 200 px down to hide it or back up to show it, over 400 ms; the end
			// callback clears isAnimating.
			animator = ObjectAnimator.ofFloat(bottomControls, "translationY", 0, 200);
		} else {
			animator = ObjectAnimator.ofFloat(bottomControls, "translationY", 200, 0);
		}
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				isAnimating = false;
			}
		});
		animator.setDuration(400);
		animator.start();
	}


	// Updates the seek bar and time text; returns the current position in ms
	private long refreshProgress() {
		// Returns 0 without touching the UI while dragging.
		if (videoView == null || isSeeking) return 0;

		int position = videoView.getCurrentPosition();
		int duration = videoView.getDuration();
		if (progressBar != null) {
			if (duration > 0) {
				// Scales to 0..1000: position 30000 of duration 120000 gives 250.
				long progress = 1000L * position / duration;
				progressBar.setProgress((int)progress);
				timeView.setText(formatTime(position)+"/"+formatTime(duration));
			}
			int percent = videoView.getBufferPercentage();
			// Buffer percentage 0..100 is scaled by 10 to the bar's 0..1000 range.
			progressBar.setSecondaryProgress(percent * 10);
		}
		// Caches the duration for seek mapping and the completion label.
		videoDuration = duration;

		return position;
	}
	private String formatTime(long milli) {
		// Truncates to whole seconds. 3725000 ms gives "01:02:05"; 65000 ms, under an hour, gives
		// "01:05".
		int sec = (int)(milli / 1000);
		int min = (sec / 60) % 60;
		int hour = sec / 3600;
		sec = sec % 60;
		if(hour > 0) {
			return String.format("%02d:%02d:%02d", hour, min, sec);
		} else {
			return String.format("%02d:%02d", min, sec);
		}
	}

	//停止播放 释放资源
	public void stopPlayback() {
		// Cancels both timed jobs before stopping the player.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.removeMessages(MSG_HIDE_CONTROLS);
		if (videoView!=null){
			videoView.stopPlayback();
		}
	}
	private ImageLoaderHelper coverLoader= new ImageLoaderHelper(R.drawable.loading_common_img);

	public void onPause(){
		pausePlayback();
		// Saves the position so the prepared callback after onResume can seek back to it.
		savedPlayTime = videoView.getCurrentPosition();
	}
	public void onResume() {
		if (videoView!=null){
			// Clears isPrepared so startPlayback waits for the prepared callback that follows
			// resume.
			isPrepared = false;
			videoView.resume();
		}
		loadingLayout.setVisibility(View.VISIBLE);
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		// Still paused after onPause, so this refreshes once without rescheduling.
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		// Forces the bar into the hidden state and toggles it, so it slides in and its auto-hide
		// is scheduled.
		isAnimating = false;
		isControlsShown = false;
		toggleControls();
	}

	public void setVideoPath(String path){
		videoPath = path;
		videoView.setVideoPath(videoPath);
	}
	public String getVideoPath(){
		return videoPath;
	}

	/**
	 * Applied now if prepared, otherwise at the next prepared callback.
	 */
	public void setPlayTime(int time){
		savedPlayTime = time;
		if (isPrepared){
			videoView.seekTo(savedPlayTime);
		}
	}

	public int getPlayTime(){
		return videoView.getCurrentPosition();
	}
	/**
	 * Sets the label without notifying the listener, for a host that changed the mode itself.
	 */
	public void setIsFullPlay(boolean isFullPlay) {
		isFullScreen = isFullPlay;
		if (isFullScreen){
			fullScreenButton.setText("退出全屏");
		}else {
			fullScreenButton.setText("全屏");
		}
	}
	public void setCoverPath(String coverPath){
		// An empty path leaves the cover hidden; otherwise the placeholder shows until the loader
		// fills in the image.
		coverView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(coverPath)){
			coverView.setVisibility(View.VISIBLE);
			coverView.setImageResource( R.drawable.loading_common_img);
			coverLoader.loadImage(coverPath,coverView);
		}
	}
	/**
	 * Receives the new fullscreen state after each tap on the fullscreen button.
	 */
	public interface FullScreenListener{
		public void onFullScreenChanged(boolean isFullPlay);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
