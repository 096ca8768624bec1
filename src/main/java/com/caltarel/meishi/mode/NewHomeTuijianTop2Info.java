/*
 * Block holder whose obj list holds HomeTop2tuijianObj items, with an int type picking the layout.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A recommendation block of the home page: its layout type, its title and its items.
 */
public class NewHomeTuijianTop2Info {

	public int type;
	public String title;
	public List<HomeTop2tuijianObj> obj;
}
