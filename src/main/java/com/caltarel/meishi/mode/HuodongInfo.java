/*
 * Event entry with id, title, short text and time; the join flag defaults to false.
 */
package com.caltarel.meishi.mode;

/**
 * An event a work can be published to; isjoin is the user's choice, not sent.
 */
public class HuodongInfo {
	public String hid;
	public String title;
	public String smalltext;
	public String time;
	public boolean isjoin;
}
