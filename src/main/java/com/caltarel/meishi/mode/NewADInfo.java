/*
 * Ad slot holder; scale is kept as text and is_show as an int, so the ratio must be parsed before
 * use.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * An ad slot: its position key, whether it shows (1), its width/height ratio and its entries.
 */
public class NewADInfo {

	public String pos;
	public int is_show;
	public String scale;
	public List<NewADEntry> ads;
}
