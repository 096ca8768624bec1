/*
 * Carries a single Msg_Info and a list of them, both parsed into the shared Msg_Info type.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.Msg_Info;

import java.util.List;

/**
 * msg_chat is the message just sent; msg_list the newly fetched messages, newest first.
 */
public class PrivateMessageResult extends BaseResult {

	public Msg_Info msg_chat;
	public List<Msg_Info> msg_list;
}
