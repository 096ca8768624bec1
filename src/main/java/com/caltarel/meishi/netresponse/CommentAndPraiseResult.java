package com.caltarel.meishi.netresponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentAndPraiseResult extends BaseResult {
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    public ArrayList<MsgInfo> msg_list;

    public static class MsgInfo implements Serializable {
        public String content;
        public String quote_content;
        public QuoteImg quote_img;
        public String cook_my_id;
        /**
         * A string flag; compare it with equals.
         */
        public String is_read;
        public String type;// 点评的 Id tips 的 Id 圈子的 Id cook 的ID
        public String pid;// 如果 Type 为 cook 时显示 cook 的 Id
        public String tid;// 如果 Type 为圈子帖子时是，显示帖子的 tid
        public String gid;// 如果是 type 为 cook 时的 gid 为菜谱Id
        /**
         * Read tip only together with type; the same value means different things for each type.
         */
        public String tip;// Type 为 dot 时是,如果type为tips 1 为点评锦囊 2 为回复评论
                          // 如果type为simplehome 1 为点评速简版菜谱首页
                          // 2为回复速简版菜谱首页评论
                          // 当 type 为 cook 时是 ，这个类型标记是回复自己还是回复评论，1 为表自己 2为回复评论
        public String comment_id;// 当前Id下的评论Id
        public String reply_id;// 回复id //只有圈子点评才有
        public String time;
        /**
         * Unlike is_read, this is an int, so test it with == 1.
         */
        public int is_zan;// 是否赞过此条点评 0：没有 1：赞过
        public User_Info user_info;
        public RecipeInfo recipe_info;

        public static class QuoteImg implements Serializable {
            public String height;
            public String small;
            public String width;
        }

        /**
         * Recipe summary. Difficulty rate is a float here, while CookDetailResult and
         * EditDishResult hold rate as a string.
         */
        public static class RecipeInfo implements Serializable {
            public String titlepic;
            public String title;
            public String id;
            public String gongyi;
            public int is_video;
            // 难度
            public float rate;
            // 味道
            public String kouwei;
            // 做菜谱用的时间
            public String mt;
            public String step;
        }

        public static class User_Info implements Serializable {
            public String user_id;
            public String user_name;
            public String avatar;//头像
            public String if_v;//是否大V  空代表不是大V， 0为黄色大V 1为蓝色大V
        }
    }
}
