package com.caltarel.meishi.mode;

public class ContactPhoneReqInfo {
	public String phone;
	public String phoneName;
}
