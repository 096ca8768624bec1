/*
 * Serializable image reference holding locationUrl, NetUrl and integer width and height.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class SendImageInfo implements Serializable {
	public String locationUrl;
	public String NetUrl;
	public int step_img_w;
	public int step_img_h;
}
