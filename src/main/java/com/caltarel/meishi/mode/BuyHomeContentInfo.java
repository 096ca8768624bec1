package com.caltarel.meishi.mode;

import java.util.List;

public class BuyHomeContentInfo {
	public int type;
	public int index;
	public String id;
	public String title;
	public String desc;
	public String image;
	public String price;
	public String market_price;
	public String url;
	public String goodsSource;
	public List<BuyHomeCategoryInfo> goods_category;
}
