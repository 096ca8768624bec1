/*
 * Topic list row: id, title, descr, photo and f_s_type, all kept as text.
 */
package com.caltarel.meishi.mode;

public class ListZTInfo {
	public String id;
	public String title;
	public String descr;
	public String photo;
	public String f_s_type;
}
