/*
 * Response for the home screen: the home_cache flag plus one HomeResultDetail. The detail holds
 * top banners, a single top4 item, community topic previews, top2 recommendations, three-meal
 * sections with titles, customized content, a browser switch, categories and shop entries.
 * HomeResultShop declared here is also the shop type in FragmentHomeResult, so its fields shape
 * both responses.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.Browser;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.HomeResultCustomized;
import com.caltarel.meishi.mode.HomeResultFenlei;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.NewHomeTuijianTop2Info;
import com.caltarel.meishi.mode.SancanTitleInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.List;

public class FragmentHomeNewResult extends BaseResult{

    public String home_cache; // 1，有缓存，0 无缓存
    public HomeResultDetail obj;

    public static class HomeResultDetail{
        public List<NewHomeTop3Info> top3;
        public NewHomeTop3Info top4;
        public List<HomeResultTopic> topic;//社区推荐
        public List<NewHomeTuijianTop2Info> top2;
        public List<NewHomeSancanInfo> san_can;//san_can
        public List<SancanTitleInfo> san_can_titles;
        public HomeResultCustomized customized;//生活定制
        public Browser browser;//安卓要不要隐藏浏览器开关
        public List<HomeResultFenlei> fenlei;
        public List<HomeResultShop> shops;
    }
    /**
     * Has the same fields as FragmentHomeResult.HomeResultHotTopic but is a separate class;
     * editing one leaves the other unchanged.
     */
    public static class HomeResultHotTopic {
        public String tid;
        public String title;
        public String summary;
        public int gid;
        public UserInfo user_info;
        public int comment_num;
        public int img_num;
        public TopicImageModel[] imgs;
        public List<TopicDetailNetResult.Comment> comment_list;
    }
    /**
     * Differs from HomeResultHotTopic: gid is a String rather than an int, imgs is a List rather
     * than an array, and it adds from. Converting between them means parsing gid and wrapping or
     * unwrapping imgs.
     */
    public static class HomeResultTopic {
        public String tid;
        public int img_num;

        public String title;
        public String gid;
        public UserInfo user_info;
        public HomeResultTopicFrom from;
        public String summary;
        public int comment_num;
        public List<TopicImageModel> imgs;
        public List<TopicDetailNetResult.Comment> comment_list;
    }

    public static class HomeResultTopicFrom{
        public String img;
        public String name;
        public String type;
        public String gid;
    }

    /**
     * image_w and image_h are ints that default to 0, so guard them before using either as a
     * divisor in an aspect ratio.
     */
    public static class HomeResultShop {
        public String title;
        public String desc;
        public String image;
        public int image_w;
        public int image_h;
        public int id;
        public ClickInfo jump;
        public String category;
        public long left_time;
        public long start_time;
    }
}
