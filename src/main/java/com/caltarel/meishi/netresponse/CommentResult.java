/*
 * Response carrying a list of chat or comment rows. Each ChatListBean mixes message fields, recipe
 * fields, colored TagsBean labels and a small poster profile. Every scalar is a String, including
 * flags such as is_read and can_delete, so checks compare text.
 */
package com.caltarel.meishi.netresponse;

import java.util.ArrayList;

public class CommentResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<ChatListBean> chat_list;

    /**
     * One row can carry values for several kinds of entry at once (recipe_id, notice_id,
     * other_user_id, url); nothing here ties them to type or msg_type, so readers should expect
     * null in any of them.
     */
    public static class ChatListBean {
        public String content;
        public String is_read;
        public String can_delete;
        public String type;
        public String gid;
        public String tid;
        public String comment_id;
        public ArrayList<TagsBean> tags;
        public String time;
        public String date;
        public String show_name;
        public String photo;
        public String icon;
        public String recipe_id;
        public String recipe_titlepic;
        public String title;
        public String num;
        public String id;
        public String isfeel;
        public String msg_type;
        public String notice_id;
        public String other_user_id;
        public String url;

        public UserInfoBean user_info;
    }

    public static class TagsBean {
        public String tag_name;
        public String color;

    }
    public static class UserInfoBean{
        public String avatar;//头像
        public String user_id;
        public String user_name;//用户昵称
    }
}
