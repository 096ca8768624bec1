package com.caltarel.meishi.mode;

public class HomeResultCustomized {
	public String title;
	public String time;
}
