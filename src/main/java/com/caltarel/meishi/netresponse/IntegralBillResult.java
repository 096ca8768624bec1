package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

/**
 * Points bill reply holding its entries in mingxi.
 */
public class IntegralBillResult extends BaseResult {
	public ArrayList<IntegralInfo> mingxi;

	/**
	 * One line of the points bill; jifen_change is a signed number as text.
	 */
	public static class IntegralInfo {
		public String title;
		public String create_time;
		public String jifen_icon;
		/**
		 * Text that includes its sign, e.g. "+10" or "-5", so it is parsed before any adding up.
		 */
		public String jifen_change;
	}
}
