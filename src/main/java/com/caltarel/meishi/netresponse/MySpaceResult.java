/*
 * Holds the current user's space page: statistic counts, a cache marker for the user's posts, and
 * a profile with level, rank, medals and an analysis flag.
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class MySpaceResult extends BaseResult {

	public UserStaticsNum nums;
	public String my_space_cache;//判断“我发布的“是否有新的内容
	public User_Info user_info;

	public static class UserStaticsNum{
		public int order_num; // 订单数量
		public int msg_num; // 留言数量
		public int fabu_num; // 我发布数
		public int shoucang_num; // 收藏数量
	}
	
	public static class Medal{
	    public String text;
	    public int is_show;
	    public String img_src;
	}
	
	/**
	 * User_Info is an inner class, so creating one needs an enclosing MySpaceResult, unlike the
	 * static UserStaticsNum and Medal.
	 */
	public class User_Info
	{
		public String user_id;
		public String user_name;
		public String if_v;
		public String jifen;

		public String signature;
		public String avatar;

		public String personal_info;
		/**
		 * Completion percentages are strings, so parse them before comparing them with numbers.
		 */
		public String personal_info_percent; //个人信息完成度

		public int follow;
		public int fensi;
		public int recipe_num;

        public String level; //0普通会员 1vip会员
        public String level_icon;

		public String rank_info; //能力信息
        public String rank_info_percent; //能力信息完成度
		public String cook_my_num;

		public List<Medal> medal;
		
        /**
         * Compare with 1 for analyzed and 0 for not analyzed.
         */
        public int analyzed_data; //是否分析过->1:已分析,0:未分析|
	}
	

}
