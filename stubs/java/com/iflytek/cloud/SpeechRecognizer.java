// Stand-in for the iflytek speech SDK's SpeechRecognizer: no microphone or engine here, so a listening session begins, ends and reports "no speech" (SpeechError.NO_SPEECH) on the main thread, unless words were given to hear(): then it reports them as its result (with a local grammar: matched against the grammar's words, "nomatch" otherwise); grammars are read for their name and words.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {
	private static final Pattern GRAMMAR_NAME = Pattern.compile("!grammar\\s+(\\w+)\\s*;");
	/** What the (absent) microphone hears next, oldest first: one utterance a session. */
	private static final java.util.LinkedList<String> HEARD = new java.util.LinkedList<String>();
	/** Words of the grammars built, by grammar name. */
	private final Map<String, java.util.Set<String>> grammarWords = new HashMap<String, java.util.Set<String>>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	/** Bumped by every start/cancel so callbacks of an earlier session are dropped. */
	private int session;
	private boolean listening;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			recognizer.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The code is always 0 here, even with no engine behind it, whereas the real
					// SDK reports a nonzero code when set-up fails.
					initListener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	/** A null value removes the key; key "params" with null clears all. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	/**
	 * Builds a grammar: its id is the name its "!grammar name;" line gives. Returns 0 when the build
	 * started (the end comes to the listener), SpeechError.EMPTY_INPUT for an empty grammar.
	 */
	public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
		if (TextUtils.isEmpty(grammarContent)) {
			return SpeechError.EMPTY_INPUT;
		}
		Matcher m = GRAMMAR_NAME.matcher(grammarContent);
		final String grammarId = m.find() ? m.group(1) : null;
		if (grammarId != null) {
			// a rule's alternatives ("<rule>:a|b|c;") are the words it takes
			java.util.Set<String> words = new java.util.HashSet<String>();
			for (String line : grammarContent.split(";")) {
				String body = line.trim();
				if (body.startsWith("<") && body.contains(":")) {
					for (String w : body.substring(body.indexOf(':') + 1).split("\\|")) {
						words.add(w.trim());
					}
				}
			}
			grammarWords.put(grammarId, words);
		}
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (grammarId != null) {
						listener.onBuildFinish(grammarId, null);
					} else {
						listener.onBuildFinish(null, new SpeechError(SpeechError.BAD_GRAMMAR, "grammar has no name"));
					}
				}
			});
		}
		return 0;
	}

	/** Returns 0: the session begins, ends and reports no speech heard. */
	public int startListening(final RecognizerListener listener) {
		final int current = ++session;
		listening = true;
		// No audio is recorded: one posted task runs begin, end and the result (or NO_SPEECH) back
		// to back, whereas the real SDK records from the microphone and reports over the session's
		// course.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (current != session) {
					return;
				}
				listening = false;
				String words = HEARD.poll();
				if (listener != null) {
					listener.onBeginOfSpeech();
					listener.onEndOfSpeech();
					if (words == null) {
						listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech input"));
					} else {
						listener.onResult(new RecognizerResult(result(words)), true);
					}
				}
			}
		});
		return 0;
	}

	/** The microphone hears these words in the next listening session (tests speak through this). */
	public static void hear(String words) {
		HEARD.add(words);
	}

	/** The result JSON: the words, or with a local grammar its slot word when the grammar holds them ("nomatch", score 0, if not). */
	private String result(String words) {
		java.util.Set<String> grammar = grammarWords.get(params.get("local_grammar"));
		if (grammar == null) {
			return "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"" + words + "\",\"sc\":0}]}]}";
		}
		boolean match = grammar.contains(words);
		int sc = match ? 80 : 0;
		return "{\"sn\":1,\"ls\":true,\"sc\":" + sc + ",\"ws\":[{\"slot\":\"<cmd>\",\"cw\":[{\"w\":\""
				+ (match ? words : "nomatch:noise") + "\",\"sc\":" + sc + "}]}]}";
	}

	public boolean isListening() {
		return listening;
	}

	/** Ends recording; the session still ends through its listener. */
	public void stopListening() {
	}

	public void cancel() {
		session++;
		listening = false;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
