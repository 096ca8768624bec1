/*
 * DishInfo plus check state, list and section positions, a type and a type_name, with constants
 * ITEM = 0 and SECTION = 1.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class TopicRecipesInfo extends DishInfo implements Serializable {
	public boolean isCheck=false;
	public int listPosition;
	public int sectionPosition;
	
	public int type;
	public String type_name;	//列表名字

	
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	/**
	 * Static, so a single value is shared by all instances rather than kept per item.
	 */
	public static int current_sectionPosition;		//上一次选中
	public static int current_listPosition;
}
