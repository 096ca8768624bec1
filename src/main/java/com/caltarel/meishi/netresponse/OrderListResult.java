/*
 * Holds one page of orders plus total_page. Each item carries its status flags, count, style,
 * price and a goods summary that the order detail result also uses.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

/**
 * 订单列表
 *
 */
public class OrderListResult extends BaseResult {

	public ArrayList<OrderListItem> obj;
	public int total_page;

	public static class OrderListItem {
		public int can_refund; //1可以申请退货 0不可以申请
		public String id;
		public int status; //0->取消操作(内部使用) 1->等待发货 2->已发货，待收货 3->已收货
        public int is_pub; //是否可评价 0:不可以 1可以评价
		public int num; //商品总数
		public String style; //商品样式
		/**
		 * Prices are strings both here and in OrderGoodsInfo.
		 */
		public String total_price;
		public OrderGoodsInfo goods_info;
	}

	public static class OrderGoodsInfo{
		public String id;
		public String title;
		public String price;
		public String postage;
		public String image;
	}
}
