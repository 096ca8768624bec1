/*
 * Holds an order's express tracking: the express id, the carrier's name and image, and a list of
 * tracking entries.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

public class OrderExpressDetail extends BaseResult {

    public ExpressInfo obj;

    public static class ExpressInfo{
        public String express_id;
        /**
         * Entries stay in the order they were added to the list.
         */
        public ArrayList<TrackInfo> tracking;
        public ExpressCompany company_info;
    }

    public static class ExpressCompany{
        public String name;
        public String image;
    }

    public static class TrackInfo{
        public int type;
        //1:笔：记录（没有意义）
        //2:圆点：快件到达
        //3:未了：最后一条物流信息
        public String time;
        public String content;
    }
}
