package com.caltarel.meishi.mode;

public class ContextInfo {
	public String id;
	public String title;
}
