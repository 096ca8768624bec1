/*
 * Tip paragraph record; w and h are doubles, while i, st, step and showNum are kept as text.
 */
package com.caltarel.meishi.mode;

/**
 * A paragraph of a recipe's tips. dt is its kind ("0" text, "1" picture of w x h, "2" title); t is
 * the title and d the text or picture address.
 */
public class TipCookDetailInfo {

	public String i;
	public String t;
	public String d;
	public String dt;
	public String st;
	public String step;
	public String showNum;
	/**
	 * Both are 0 unless set, so any ratio such as h / w must guard against a 0 w, which gives
	 * Infinity or NaN rather than an exception.
	 */
	public double w;
	public double h;
}
