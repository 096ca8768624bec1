// Stand-in for the umeng social SDK's error type (SocializeException), handed to UMAuthListener.a(a_2, ...).
package com.umeng.socialize.a;

public class a_2 extends RuntimeException {
	private final int code;

	public a_2(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
