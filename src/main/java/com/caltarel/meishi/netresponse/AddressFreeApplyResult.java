/*
 * Reply holder returning the applicant's name, mobile and address in data.
 */
package com.caltarel.meishi.netresponse;

public class AddressFreeApplyResult extends BaseResult {
	public ApplyAddress data;

	public static class ApplyAddress {
		public String user_name;
		public String mobile;
		public String address;
	}
}
