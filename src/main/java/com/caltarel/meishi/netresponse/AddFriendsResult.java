/*
 * Response listing users to recommend, preceded by two binding-status strings. Each RecommendUser
 * carries its own follow and nearby flags as text plus a list of that user's DishInfo entries, so
 * flag checks compare strings such as "1".
 */
package com.caltarel.meishi.netresponse;

import java.util.List;

public class AddFriendsResult extends BaseResult {

    public String is_phone;// 是否已经绑定手机
    public String is_sina;// 是否已经绑定新浪
    public List<RecommendUser> userinfo;

    public static class RecommendUser {
        public String user_id;
        public String user_name;
        public String avatar;
        public String is_follow;// 是否已关注
        public String is_fujin;// 1、显示 附近 标识
        public String if_v; //是否大V
        public List<DishInfo> user_recipe;
    }

    public static class DishInfo {
        public String id;
        public String type; // “recipe”之类的
        public String gid;
        public String tid;
        public String titlepic;
    }
}
