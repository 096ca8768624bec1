/*
 * Home response whose HomeResultDetail holds a top3 list, a single top2, one hot-topic preview,
 * meal sections with titles, customized content, categories and shops. The shop type is borrowed
 * from FragmentHomeNewResult, while HomeResultHotTopic is declared again here with the same fields
 * as that class's own version.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.HomeResultCustomized;
import com.caltarel.meishi.mode.HomeResultFenlei;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.NewHomeTop2Info;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.SancanTitleInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserInfo;

import java.util.List;

public class FragmentHomeResult extends BaseResult{

    public String home_cache; // 1，有缓存，0 无缓存
    public HomeResultDetail obj;

    public static class HomeResultDetail{
        public List<NewHomeTop3Info> top3;
        /**
         * A single NewHomeTop2Info here, whereas FragmentHomeNewResult uses a list of
         * NewHomeTuijianTop2Info.
         */
        public NewHomeTop2Info top2;
        public HomeResultHotTopic topic;//社区推荐,可作为分享bean 抽当前方法
        public List<NewHomeSancanInfo> san_can;//san_can
        public List<SancanTitleInfo> san_can_titles;
        public HomeResultCustomized customized;//生活定制
        public List<HomeResultFenlei> fenlei;
        public List<FragmentHomeNewResult.HomeResultShop> shops;
    }
    /**bosh专用数据实体，类似topicbean，但是接口组去掉了其中的多余字段，特做该类*/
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
}
