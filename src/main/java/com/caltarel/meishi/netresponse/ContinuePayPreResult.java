package com.caltarel.meishi.netresponse;

/**
 * Reply whose obj carries left_time as text for a resumed payment.
 */
public class ContinuePayPreResult extends BaseResult {
	public PayPreInfo obj;

	public static class PayPreInfo {
		public String left_time;
	}
}
