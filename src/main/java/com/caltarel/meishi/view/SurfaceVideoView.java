/*
 * Keeps one MediaPlayer for the current path. openVideo releases any old player, builds a new one
 * with wrapper listeners, sets the data source and starts asynchronous preparation; the wrappers
 * then set the prepared flag, apply the stored volume and forward events. The surface callbacks
 * attach or detach the display, whichever of surface and player exists first. start only plays
 * after preparation, and play-state changes go to the OnPlayStateListener.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video file on a SurfaceView through MediaPlayer. The player is opened when a path is
 * set (and again by reOpen after release or completion); it draws on the surface once that
 * exists. Play/pause changes are reported to the OnPlayStateListener.
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnPlayStateListener {
		void onStateChanged(boolean playing);
	}

	private MediaPlayer player;
	private String videoPath;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set only by the prepared callback and cleared by release; start, pause and isPlaying check
	 * it because MediaPlayer calls made before preparation are invalid.
	 */
	private boolean prepared;
	/**
	 * Below 0 means no volume has been chosen, so a newly prepared player keeps its default.
	 */
	private float volume = -1;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private OnPlayStateListener onPlayStateListener;

	public SurfaceVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public static float getSystemVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Fraction of the music stream's maximum, e.g. level 6 of 15 gives 0.4; a maximum of 0
		// yields full volume 1.
		return max <= 0 ? 1f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		onPlayStateListener = listener;
	}

	public void setVideoPath(String path) {
		videoPath = path;
		openVideo();
	}

	public void reOpen() {
		openVideo();
	}

	public boolean isReleased() {
		return player == null;
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	public void start() {
		if (player != null && prepared) {
			player.start();
			notifyState(true);
		}
	}

	public void pause() {
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
		// Reports not playing even when nothing was playing.
		notifyState(false);
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		notifyState(false);
	}

	/** Volume keys change the music stream's volume and the player follows it. */
	public void dispatchKeyEvent(Context context, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only volume up raises; any other key code lowers, so callers pass only volume keys here.
		int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
				: AudioManager.ADJUST_LOWER;
		// Flags 0 show no system volume panel; the player is then set to the new level as a
		// fraction.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
		setVolume(getSystemVolume(context));
	}

	private void openVideo() {
		if (videoPath == null) {
			return;
		}
		// Releasing first keeps a single player alive and resets prepared before the new player is
		// prepared.
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (volume >= 0) {
					mp.setVolume(volume, volume);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyState(false);
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				notifyState(false);
				// With no listener this returns false, which MediaPlayer treats as unhandled and
				// follows with the completion callback.
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
			}
		});
		try {
			player.setDataSource(videoPath);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			// Preparation finishes in onPrepared; playback does not begin until start is called.
			player.prepareAsync();
		} catch (IOException e) {
			// A path that cannot be opened, or a player in the wrong state, reaches the error
			// listener as MEDIA_ERROR_UNKNOWN with extra 0.
			if (onErrorListener != null) {
				onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		} catch (IllegalStateException e) {
			if (onErrorListener != null) {
				onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void notifyState(boolean playing) {
		if (onPlayStateListener != null) {
			onPlayStateListener.onStateChanged(playing);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		// Detaching stops the player from drawing onto a surface that is going away;
		// surfaceCreated attaches the display again.
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
