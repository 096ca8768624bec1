/*
 * Work row with a nested Img; zan_num and the picture's size fields are strings, so readers parse
 * them before use.
 */
package com.caltarel.meishi.mode;

/**
 * A published work; type 1 marks a time separator row made by the list screen.
 */
public class WorksData {

	public int type;
	public String id;
	public String create_time;
	public String zan_num;
	public Img img;

	/**
	 * The work's picture; width and height may be empty.
	 */
	public static class Img {
		public String small;
		public String width;
		public String height;
	}
}
