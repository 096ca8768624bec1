/*
 * Public fields for the sender of a message: id, name, avatar and the if_v flag.
 */
package com.caltarel.meishi.mode;

public class From_User {
	public String user_id;
	public String user_name;
	public String avatar;
	public String if_v;
}
