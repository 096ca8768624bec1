/*
 * Upload answer keeping the stored picture addresses in a string-to-string map.
 */
package com.caltarel.meishi.netresponse;

import java.util.Map;

/**
 * imgs maps each uploaded part name (img_0...) to the address of the stored picture.
 */
public class UploadImgResult extends BaseResult {

	public Map<String, String> imgs;
}
