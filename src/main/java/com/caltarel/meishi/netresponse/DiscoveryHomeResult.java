/*
 * Response for a paged discovery feed, returned with page and timestamp strings. faxian_list holds
 * mixed entries. Each ListItem pairs the numeric type with payload fields for goods, video,
 * recipe, community post, purchase menu, ingredient, article, craft, topic and activity content.
 * Most payloads are small nested types declared here, while the others reuse mode beans and
 * TopicColumnNetResult.TopicItem.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ListDishInfo;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.mode.ListShicaiInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.mode.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryHomeResult extends BaseResult {

    public String faxian_region;// %:分割
    public String timestamp;// 返回数据时的时间戳
    public String page;// 分页
    public ArrayList<ListItem> faxian_list;

    /**
     * There are 16 listed type codes but fewer payload fields, so some codes have no dedicated
     * field here.
     */
    public static class ListItem {
        public int type;// 1--->商品:
                        //2--->菜谱
                        //3--->手艺视频
                        //4--->商品视频
                        //5--->文章
                        //6--->专题
                        //7--->HTML
                        // 8--->采购单
                        //9--->第三方商品推广
                        //10--->段子
                        //11--->数据源
                        //12--->专栏
                        //13--->一起做饭
                        //14--->第三方商品推广(京东联盟)
                        //15--->活动
                        //16-->动窗
        public String id;// 数据源id
        public String tag; // 需要角标显示刷新（新的） | 第一次进入（new）
        public String title;// 文章标题
        public ListGoodsInfo1 goods_info;// 商品信息
        public VideoItem video_list;// 视频--爱视客,手艺，上菜，
        public ListDishInfo recipe_info;// 菜谱详情
        public ZTInfo zt_info;// 社区主贴
        public CaiDanInfo caidan_info;// 采购菜单
        public ListShicaiInfo shicai_info;// 食材
        public ArticalInfo article_info;// 文章内容
        public GongYiInfo gongyi_info;// 工艺
        /**
         * Reuses TopicColumnNetResult.TopicItem, so changing that class also changes what this
         * feed can hold.
         */
        public TopicColumnNetResult.TopicItem topic_info;
        public HuoDongInfo huodong;//发现加入活动
    }

    /**
     * fav_num and zan_num are ints, unlike most counters in these responses. user_info is the full
     * UserInfo bean, so its copy() and accessors apply to post authors.
     */
    public static class ZTInfo {
        public String id;
        public String photo;
        public String descr;
        public String f_s_type;// 0 主贴 1回复 3上传视频
        public int fav_num;// 收藏数
        public int zan_num;// 赞数
        public UserInfo user_info;// 用户信息
        public String create_time;// 创建时间
    }

    /**
     * photos is a plain array whose length is fixed once filled; an empty array means the menu
     * carries no pictures.
     */
    public static class CaiDanInfo {
        public String id;
        public String[] photos;
        public String caidan_name;// 菜单名称
    }

    public static class ArticalInfo {
        public String id;
        public String smalltext;// 描述
        public String titlepic;// 封面--300*300
        public String title;
    }

    public static class GongYiInfo {
        public String gongyi;// 工艺名称
        public List<ListDishInfo> recipes;
    }
    
    public static class HuoDongInfo {//发现的activity数据源和首页的非常不同，单独建一个
        public String huodong_id;//标签外的数字
        public int huodong_type;
        public TopicImageModel img;
    }
}
