package com.caltarel.meishi.mode;

public class ADZanInfo {
	public String zt_id;
	public String tip_words;
}
