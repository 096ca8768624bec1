/*
 * Pre-order answer wrapped in obj: the receiving address, postage, discount lines, the jifen and
 * jf fields, the total, jf and pay amounts as doubles, and buy_num beside limit_num.
 */
package com.caltarel.meishi.netresponse;

import java.io.Serializable;
import java.util.List;

/**
 * Check of a single-goods order before it is placed.
 */
public class OrderPreResult extends BaseResult {

	public OrderPreSub obj;

	public static class OrderPreSub {
		/**
		 * The same OrderReceiveAddress type the cart and address-list answers carry.
		 */
		public OrderReceiveAddress address;
		public double postage;
		public List<DiscountInfo> discount_info;
		public String jifen_tip;
		public int default_open_jf;
		public int can_use_jf;
		public double total_amount;
		public double jf_amount;
		public double pay_amount;
		public int buy_num;
		public int limit_num;
	}

	public static class DiscountInfo implements Serializable {
		public String icon;
		public String title;
	}
}
