/*
 * Serializable holder of a click type, a screen class name and a map of string properties.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;
import java.util.HashMap;

public class ClickInfo implements Serializable{
	public int type;
	public String class_name;	//界面
	public HashMap<String, String> property;
}
