package com.caltarel.meishi.mode;

public class AssociateInfo {
	public String title;
}
