package com.caltarel.meishi.mode;

public class BuyHomeZCInfo {
	public String aid;
	public String image;
	public String url;
}
