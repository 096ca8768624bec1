/*
 * List of OrderReceiveAddress entries, the type the order and cart answers also use.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class ReceiveAddressListResult extends BaseResult {

	public List<OrderReceiveAddress> obj;
}
