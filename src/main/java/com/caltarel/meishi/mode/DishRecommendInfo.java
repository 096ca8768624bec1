package com.caltarel.meishi.mode;

public class DishRecommendInfo {
	public ClickInfo jump;
	public String click_trackingURL;
}
