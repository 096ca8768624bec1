package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A bound account of a user; site_name is "sina", "weixin", "qq" or "phone".
 */
public class BindingUserInfo implements Serializable {
	public String site_name;
}
