package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * The specification chosen on the goods page, handed to the order page as "goods_opt".
 */
public class BuyGoodsOption implements Serializable {
	public int opt_size;
	public String opt1_id;
	public String opt1_name;
	public String opt2_id;
	public String opt2_name;
	public String price;
}
