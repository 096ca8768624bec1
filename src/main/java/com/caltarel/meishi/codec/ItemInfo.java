package com.caltarel.meishi.codec;

public class ItemInfo {

	public int type;
	public String title;
	public String description;
	public int position;
	public String url;
	public String eventId;
	public String labelPrefix;
	public String label;
}
