/*
 * Holds one order's detail: status flags, prices, payment, goods, consignee and express
 * information. The goods type is reused from the order list result.
 */
package com.caltarel.meishi.netresponse;

public class OrderDetailResult extends BaseResult {

    public OrderDetailInfo obj;

	public static class OrderDetailInfo{
		public String id;
		public long create_time;
		public int status; //1:pub->等待发货 2:send->已发货, 待收货 3:received->已收货
        public int is_pub; //是否可评价 0:不可以 1可以评价
		public int can_refund;  //1可以申请退货 0不可以申请
		public int num;
		public String remark;
		public String style;
		/**
		 * Prices are doubles here, while the order list keeps total_price as a string.
		 */
		public double total_price;
		public double jifen_price; //积分抵金额
		public PayInfo pay_info;
		public OrderListResult.OrderGoodsInfo goods_info;
		public ReceiveAddressInfo consignee_info;
		/**
		 * Per its note this is returned only when status is not 1, so check it for null on orders
		 * still waiting to ship.
		 */
		public ExpressInfo express_info; //当status!=1时返回
	}

	public static class PayInfo{
		public String type;
		public String name;
	}

	public static class ReceiveAddressInfo{
		public String user_name;
		public String mobile;
		public String address;
	}


	public static class ExpressInfo{
        public String last_message;
        public String time;
	}
}
