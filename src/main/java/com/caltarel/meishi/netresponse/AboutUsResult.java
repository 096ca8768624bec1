/*
 * Reply holder whose obj carries the contact phone and email texts.
 */
package com.caltarel.meishi.netresponse;

public class AboutUsResult extends BaseResult {
	public AboutUsInfo obj;

	public static class AboutUsInfo {
		public String tel;
		public String tel_bd;
		public String email;
		public String email_ad;
	}
}
