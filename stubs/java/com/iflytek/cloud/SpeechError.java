// Stand-in for the iflytek speech SDK's SpeechError: an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	/** Recognition heard no speech (the SDK's "no speech input" code). */
	public static final int NO_SPEECH = 10118;
	/** A request's text or grammar was empty. */
	public static final int EMPTY_INPUT = 20009;
	/** A grammar could not be read. */
	public static final int BAD_GRAMMAR = 23108;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The description, with the code appended when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
	}
}
