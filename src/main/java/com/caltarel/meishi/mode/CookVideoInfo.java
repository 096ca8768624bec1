package com.caltarel.meishi.mode;

public class CookVideoInfo {
	public String src;
	public String image;
}
