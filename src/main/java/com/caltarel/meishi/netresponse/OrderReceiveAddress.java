/*
 * A serializable shipping address made of string fields, with a static helper that copies it field
 * by field.
 */
package com.caltarel.meishi.netresponse;

import java.io.Serializable;

public class OrderReceiveAddress implements Serializable {

	public String id, address, city_id, is_default, mobile, province_id, user_name, area_id;

	/**
	 * This always returns a new instance. A null argument gives an address with every field null
	 * rather than null itself. The strings are shared, and since they are immutable, changing the
	 * copy never alters the original.
	 */
	public static OrderReceiveAddress copyFrom(OrderReceiveAddress orderaddress) {
		OrderReceiveAddress receiveaddress = new OrderReceiveAddress();
		if (orderaddress != null) {
			receiveaddress.address = orderaddress.address;
			receiveaddress.city_id = orderaddress.city_id;
			receiveaddress.id = orderaddress.id;
			receiveaddress.is_default = orderaddress.is_default;
			receiveaddress.mobile = orderaddress.mobile;
			receiveaddress.province_id = orderaddress.province_id;
			receiveaddress.user_name = orderaddress.user_name;
			receiveaddress.area_id = orderaddress.area_id;
		}
		return receiveaddress;
	}
}
