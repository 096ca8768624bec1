/*
 * Serializable holder of six string fields, including title, unit and category, with no logic.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class FuliaoInfo implements Serializable{

	public String flyl;
	public String flsc;
	public String is_c;
	public String category;
	public String unit;
	public String title;
}
