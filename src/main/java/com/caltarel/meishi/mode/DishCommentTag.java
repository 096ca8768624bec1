package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A comment tag; color and n_color (night) are colour strings such as "#ff6633".
 */
public class DishCommentTag implements Serializable {
	public String title;
	public String color;
	public String n_color;
}
