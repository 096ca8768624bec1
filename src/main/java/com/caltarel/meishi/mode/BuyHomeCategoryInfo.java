/*
 * Plain field holder for a category entry with icon, name, type, ids and page positions; it has no
 * behavior of its own.
 */
package com.caltarel.meishi.mode;

public class BuyHomeCategoryInfo {
	public String icon; //图标地址
	public String name; //名称
	public String aid;
	public String type; //类别
	public int index;
	public String cid1;
	public String cid2;
	public int parent_index;	//父页面的位置
	public String goodsSource;

}
