package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * One choice of a dish property (craft, taste, difficulty, amount, times).
 */
public class DishOption implements Serializable {
	public String id;
	public String name;
}
