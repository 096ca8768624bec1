/*
 * Message record; the sender is a nested From_User and the target a ClickInfo jump.
 */
package com.caltarel.meishi.mode;

/**
 * One private message.
 */
public class Msg_Info {

	public String msg_id;
	public String avatar;
	public String content;
	public String create_time;
	public From_User from_user;
	public ClickInfo jump;
}
