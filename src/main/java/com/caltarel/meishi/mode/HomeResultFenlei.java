package com.caltarel.meishi.mode;

public class HomeResultFenlei {
	public String title;
	public String image;
	public ClickInfo jump;
}
