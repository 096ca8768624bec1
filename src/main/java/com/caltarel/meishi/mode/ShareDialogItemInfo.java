/*
 * Type code and label pair, filled only by the constructor, with no no-argument constructor.
 */
package com.caltarel.meishi.mode;

/**
 * An entry of the share dialog: the share target's type code and its label.
 */
public class ShareDialogItemInfo {

	public int type;
	public String name;

	public ShareDialogItemInfo(int type, String name) {
		this.type = type;
		this.name = name;
	}
}
