/*
 * Serializable image with small and big strings and integer width and height.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class TopicImageModel implements Serializable {
	public String small;
	public String big;
	public int width;
	public int height;
}
