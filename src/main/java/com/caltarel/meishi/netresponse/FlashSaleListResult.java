package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.mode.SocialShareInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Flash sale reply: time slot tabs, the goods of a slot as ListGoodsInfo1 rows, banners for the
 * next products and share data.
 */
public class FlashSaleListResult extends BaseResult {
	public List<TabInfo> time_shop;
	public List<ListGoodsInfo1> data;
	public List<ADInfo> products_next;
	public SocialShareInfo share;

	/**
	 * A time slot tab; time_start and time_end are in seconds, isnow is 1 for the running one.
	 */
	public static class TabInfo implements Serializable {
		public String id;
		public String time;
		public String des;
		public int isnow;
		/**
		 * Seconds held in longs; Java millisecond times need a factor of 1000, e.g. 1500000000
		 * becomes 1500000000000.
		 */
		public long time_start;
		public long time_end;
	}

	/**
	 * A nested ADInfo of its own; mode.ADInfo, used by ADResult, is not imported here, so the name
	 * in this class means this nested type.
	 */
	public static class ADInfo implements Serializable {
		public String photo;
		public ClickInfo jump;
		public String click_trackingURL;
	}
}
