/*
 * Serializable goods entry with display text, prices kept as strings, a link and an optional
 * ClickInfo jump target.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class GoodsItem implements Serializable {
	
	public String image;
	public String desc;
	public String price;
	public String market_price;
	public String url;
	public String type;
	public String id;
	public String title;
	public int index;	//位置
	public String goodsSource;
	public ClickInfo jump;
}
