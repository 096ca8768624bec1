/*
 * Cart answer: total_price and save_money as strings, the receiving address, and the cart entries
 * with their goods, prices and states.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class ShopCartListResult extends BaseResult {

	public String total_price;
	public String save_money;
	public OrderReceiveAddress address;
	public List<ShopCartItem> shopping_cart_list;

	/**
	 * A goods entry of the cart. status 0 is on sale; error_status is the state the payment check
	 * reported (4: buyable).
	 */
	public static class ShopCartItem {
		public String cart_id;
		public String goods_id;
		public String title;
		public String image;
		public String options;
		public String benefit;
		public double price;
		public double market_price;
		/**
		 * num and max_buy_num are ints while prices are doubles; the cart totals above are
		 * strings, so sums need parsing.
		 */
		public int num;
		public int max_buy_num;
		public int status;
		public int error_status;
		public String status_icon;
	}
}
