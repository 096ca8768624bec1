/*
 * Single-picture upload answer: imgs_news holds one img_0 string.
 */
package com.caltarel.meishi.netresponse;

public class UploadImgResult2 extends BaseResult {

	public Imgs imgs_news;

	public static class Imgs {
		public String img_0;
	}
}
