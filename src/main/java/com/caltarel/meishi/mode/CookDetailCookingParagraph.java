package com.caltarel.meishi.mode;

/**
 * One paragraph of a dish's steps: dt "0" is text (d holds it), dt "1" is a picture (d holds the
 * url, w and h its size). step is the step number it belongs to.
 */
public class CookDetailCookingParagraph {
	public String step;
	public String dt;
	public String d;
	public double w;
	public double h;
	public String i;
	public String t;
	public String is_fmap;
	public String showNum;
	public String shicai;
	public String content;
	public StepTip stips;
	public StepTime u_time;

	public static class StepTip {
		public String title;
		public String content;
		public String image;
		public String width;
		public String height;
	}

	public static class StepTime {
		public String title;
	}
}
