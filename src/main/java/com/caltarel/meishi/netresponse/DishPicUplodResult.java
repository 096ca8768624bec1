package com.caltarel.meishi.netresponse;

/**
 * Upload reply whose obj returns the new picture's id.
 */
public class DishPicUplodResult extends BaseResult {
	public UploadedPic obj;

	public static class UploadedPic {
		public String id;
	}
}
