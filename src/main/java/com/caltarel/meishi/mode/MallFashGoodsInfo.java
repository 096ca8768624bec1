/*
 * Flash sale block holding a start time as a long and a list of nested goods rows.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * The mall's flash sale block: when it starts and its goods.
 */
public class MallFashGoodsInfo {

	public long start_time;
	public List<GoodsInfo> data;

	/**
	 * Keeps store and price as text and an int index for the row's place in the block.
	 */
	public static class GoodsInfo {
		public int index;
		public String id;
		public String goodsSource;
		public String title;
		public String store;
		public String price;
		public String image;
	}
}
