/*
 * Picture label with text, an int type and a float position, with no behaviour.
 */
package com.caltarel.meishi.mode;

/**
 * A label on a picture; x and y are fractions of the display width, type 3 is a place.
 */
public class LabelInfo {
	public String text;
	public int type;
	public float x;
	public float y;
}
