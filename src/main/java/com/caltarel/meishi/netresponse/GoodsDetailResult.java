/*
 * Response for a goods detail page. GoodsDetailObject holds price and stock text, points limits,
 * the sale time window, share info, Q&A, images, option groups, detail blocks, customer-service
 * contact, user consultations and show posts, and recommended recipes. sale_num and if_shangou sit
 * beside it on the result. Option data nests three levels: OptionsInfos titles a list of
 * OptionsInfo, and each OptionsInfo has its own select list of Option price and key pairs. Every
 * nested type implements Serializable, so the graph can be written out if the referenced mode
 * types and OrderPreResult.DiscountInfo are serializable too.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.SocialShareInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.mode.UserShowInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailResult extends BaseResult implements Serializable {

    public GoodsDetailObject obj;
    public String sale_num;// 销量
    public int if_shangou;// 1:闪购活动中，需要判断是不是秒杀

    // 商品-只包括详细信息
    public static class GoodsDetailObject implements Serializable {
        public String id;
        public String title;
        public String price;// '现价',
        public String store;// '库存',
        public String xuzhi;// '一句话标题',
        public String descr;// '描述',
        public String price_range;// 无规格商品会有区间价
        public String market_price;// 市场价
        public String postage;
        public String total_store;// 原库存改名
        public String limit_num;// 活动剩余数量
        public String limit_jifen;// 每单限制花费积分
        public String jifen_percent;    //积分最大抵扣百分比
        public String user_jifen;// 用户积分
        public String start_time;// 开始时间
        public String end_time;// 结束时间
        public String end_tip;// 兑换规则提示
        public String guige;// 0无规格，1有规格
        public SocialShareInfo share;
        public ArrayList<QaInfo> qa_list;// 问答
        // ---------新增商品维度聚合相关数据-----------
        public String image;
        public String start_time_int;
        public int is_add_cart;
        public TradeCompanyInfo store_infomation; //商户信息
        public ArrayList<ShowImageInfo> images; // 图片显示
        public ArrayList<OptionsInfos> options; // 选项
        public ArrayList<DetailInfo> detail; // 图片列表
        public KeFuInfo kefu; //客服信息
        public ArrayList<UserShowInfo> zixun; // 用户咨询
        public ArrayList<UserShowInfo> shaidan; // 用户晒单
        public ArrayList<GoodsDetailRecipe> rel_news; // 菜谱推荐和筛选
    }

    public static class KeFuInfo implements Serializable {
        public String avatar;
        public String user_name;
        public String user_id;
    }

    /**
     * width and height are ints defaulting to 0 when unset, so guard them before dividing.
     * DetailInfo reuses this type for its image.
     */
    public static class ShowImageInfo implements Serializable {
        public String big;
        public String small;
        public int width;
        public int height;
    }

    public static class DetailInfo implements Serializable {
        public String type;
        public String content;
        public ShowImageInfo image;
    }

    /**
     * Option.price, OptionsInfo.price and GoodsDetailObject.price are all strings, so compare them
     * numerically only after parsing, since "10.0" and "10" differ as text.
     */
    public static class Option implements Serializable {
        public String price;
        public int key;
    }
    public static class OptionsInfo implements Serializable {
        public List<Option> select;
        public String name;
        public int index;
        public int select_self;
        public String id;
        public String price;
    }
    public static class OptionsInfos implements Serializable {
        public String title;
        public ArrayList<OptionsInfo> list;
    }

    public static class GoodsDetailRecipe implements Serializable {
        public String id;
        public String title;
        public String titlepic;
        public UserHeadInfo user_info;
    }

    public static class UserHeadInfo implements Serializable {
        public String avatar;
        public String user_id;
    }

    public static class QaInfo implements Serializable {
        public UserInfo user_info;
        public String q;
        public String a;
        public String time;
        public String a_icon;
        public String q_icon;
    }

    /**
     * discount_info reuses OrderPreResult.DiscountInfo, so this response follows that class's
     * shape.
     */
    public static class TradeCompanyInfo implements Serializable {
        public String logo;
        public String url;
        public String name;
        public List<OrderPreResult.DiscountInfo> discount_info;
    }
}
