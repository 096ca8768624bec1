/*
 * Serializable goods row. Price, market_price and both times are kept as text, so readers parse
 * them, while sale_num, store and goods_type are already ints.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A goods row; start_time and end_time are seconds as text.
 */
public class ListGoodsInfo1 implements Serializable {
	public String id;
	public String title;
	public String image;
	public String price;
	public String market_price;
	public String guige;
	public int sale_num;
	public int store;
	public int goods_type;
	public String goodsSource;
	public String start_time;
	public String end_time;
}
