/*
 * Holds the picture's own width and height separately from displayWidth; all three are 0 until
 * set.
 */
package com.caltarel.meishi.mode;

/**
 * The banner of a goods list; displayWidth is the screen width it is shown at.
 */
public class ImgInfo {
	public String img;
	public int width;
	public int height;
	public int displayWidth;
}
