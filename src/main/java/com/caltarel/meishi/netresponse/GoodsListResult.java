package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.GoodsItem;

import java.util.ArrayList;

/**
 * Goods list reply: category tabs, goods, and a banner image with int width and height.
 */
public class GoodsListResult extends BaseResult {
	public ArrayList<CategoryItem> category;
	public ArrayList<GoodsItem> goods_list;
	public String img;
	public int width;
	public int height;

	/**
	 * A goods category tab; current_page is the page the tab has loaded, not sent.
	 */
	public static class CategoryItem {
		public String name;
		public String cid1;
		public String cid2;
		/**
		 * Defaults to 0, so a tab that has loaded nothing reads as page 0.
		 */
		public int current_page;
	}
}
