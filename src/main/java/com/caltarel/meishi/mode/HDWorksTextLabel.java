/*
 * Plain data holder for one text label; it does no range check on x or y.
 */
package com.caltarel.meishi.mode;

/**
 * A text label on a works picture; x and y are fractions of the picture's width and height.
 */
public class HDWorksTextLabel {
	public String text;
	public float x;
	public float y;
}
