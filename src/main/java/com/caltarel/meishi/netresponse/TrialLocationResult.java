/*
 * Holds trial title tabs, one page of trial entries and next_page. Both nested classes are inner,
 * so each needs an enclosing TrialLocationResult to be created.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

/**
 * 试吃地点
 *
 */
public class TrialLocationResult extends BaseResult {

	public List<TrialTitleInfo> trial_data;
	public List<TrialLocationInfo> data;
	public int next_page;

	public class TrialTitleInfo{
		public String title;
		public int type;
		public String if_chose;
	}
	
	public class TrialLocationInfo{
		public String id;
		public String title;
		public String image;
		public String isfeel;
		public String isfree;
		public String url;
		public String icon;
		public String date;
        /**
         * Compare with 1 to tell an ended trial from one still open.
         */
        public int is_over; //1已结束
	}

}
