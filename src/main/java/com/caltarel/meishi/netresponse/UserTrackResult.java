/*
 * Holds one page of track entries plus total_page. Each entry has an int t, a tag and typed slots
 * obj1 to obj9, with no obj8. The works type used by obj5 is defined here.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.ListDishInfo;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.mode.ListShicaiInfo;
import com.caltarel.meishi.mode.ListZTInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.mode.VideoItem;

import java.util.List;

public class UserTrackResult extends BaseResult {

    /**
     * obj is the page's list, and each ListItem keeps its own numbered slots.
     */
    public List<ListItem> obj;
    public int total_page;

    public static class ListItem{
        public int t;
        public String tag;
        public ListDishInfo obj1;
        public ListShicaiInfo obj2;
        public ListGoodsInfo1 obj3;
        public TopicColumnNetResult.TopicItem obj4;
        /**
         * obj5 uses this file's WorksInfo, not HDWorksDetailResult.WorksInfo.
         */
        public WorksInfo obj5;
        public DishInfo obj6;
        public ListZTInfo obj7;
        public VideoItem obj9;
   }
    
    /**
     * Unlike HDWorksDetailResult.WorksInfo, this one carries id, descr, plnum and user_info
     * instead of recipe_id and content.
     */
    public static class WorksInfo{
        public String id;
        public String create_time;
        public String create_source;
        public TopicImageModel img;
        public String descr;
        public UserInfo user_info;
        public int plnum;
        public int zan_num;
    }
}
