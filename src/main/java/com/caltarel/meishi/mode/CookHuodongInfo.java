package com.caltarel.meishi.mode;

public class CookHuodongInfo {
	public String t;
	public String i;
	public String c;
}
