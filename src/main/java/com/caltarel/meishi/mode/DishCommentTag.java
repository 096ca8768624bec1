package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A comment tag; color and n_color (night) are colour strings such as "#ff6633".
 */
public class DishCommentTag implements Serializable {
	public String title;
	public String color;
	public String n_color;

	public DishCommentTag() {
	}

	public DishCommentTag(String title, String color, String n_color) {
		this.title = title;
		this.color = color;
		this.n_color = n_color;
	}
}
