// Stand-in for the iflytek speech SDK's SpeechSynthesizer: no voice engine here, so "speaking" a text runs its callbacks (begin, progress, completed) on the main thread without sound.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private SynthesizerListener listener;
	private int textLength;
	/** Bumped by every start/stop so callbacks of an earlier text are dropped. */
	private int session;
	private boolean speaking;
	private boolean paused;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (initListener != null) {
			synthesizer.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	/** Returns 0 when speaking starts, SpeechError.EMPTY_INPUT for an empty text. */
	public int startSpeaking(String text, SynthesizerListener listener) {
		if (TextUtils.isEmpty(text)) {
			return SpeechError.EMPTY_INPUT;
		}
		final int current = ++session;
		this.listener = listener;
		this.textLength = text.length();
		speaking = true;
		paused = false;
		// No audio is made: begin, full buffer progress and completion are all posted at once,
		// unlike the real synthesizer, which reports progress while it plays.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (current == session && SpeechSynthesizer.this.listener != null) {
					SpeechSynthesizer.this.listener.onSpeakBegin();
					SpeechSynthesizer.this.listener.onBufferProgress(100, 0, textLength, null);
				}
			}
		});
		postCompletion(current);
		return 0;
	}

	private void postCompletion(final int current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A paused text completes only after resumeSpeaking.
				if (current != session || paused || !speaking) {
					return;
				}
				speaking = false;
				SynthesizerListener l = listener;
				if (l != null) {
					l.onSpeakProgress(100, 0, textLength);
					l.onCompleted(null);
				}
			}
		});
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void pauseSpeaking() {
		if (speaking && !paused) {
			paused = true;
			if (listener != null) {
				listener.onSpeakPaused();
			}
		}
	}

	public void resumeSpeaking() {
		if (speaking && paused) {
			paused = false;
			if (listener != null) {
				listener.onSpeakResumed();
			}
			postCompletion(session);
		}
	}

	public void stopSpeaking() {
		session++;
		speaking = false;
		paused = false;
	}

	public boolean destroy() {
		stopSpeaking();
		listener = null;
		return true;
	}
}
