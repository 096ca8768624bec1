/*
 * Works upload answer returning the stored photo string inside data.
 */
package com.caltarel.meishi.netresponse;

public class UploadWorksResult extends BaseResult {

	public Data data;

	public static class Data {
		public String photo;
	}
}
