package com.caltarel.meishi.action;

/**
 * What an order payment is submitted with: a single goods order (CompleteOrderActivity), a
 * continued payment of an existing order (ContinuePayActivity) or a cart order
 * (CompleteShopCartOrderActivity); OrderPayment and ShopCartPayHelper post it.
 */
public class OrderParams {
	public String goodsId;
	public String opt1Id;
	public String opt2Id;
	public String addressId;
	public int canUseJf;
	public int buyNum;
	public String payType;
	public String payAmount;
	public String extraInfo;
	public String remark;
	public String goodsSource;
	public String orderId;
	public int jifenNum;
}
