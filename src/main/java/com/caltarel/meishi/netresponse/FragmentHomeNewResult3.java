/*
 * Serializable variant of the home-screen response. Its HomeResultDetail holds meal titles and
 * sections, top3 and top4 lists (top4 reuses NewHomeTop3Info), categories, two function modules,
 * shop entries, special topics, customized content and the browser type. Its HomeResultShop is a
 * different class from FragmentHomeNewResult.HomeResultShop: it has price and guige instead of
 * sizes and times, and id as a String, so the two are not interchangeable.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.Browser;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.mode.HomeResultCustomized;
import com.caltarel.meishi.mode.HomeResultFenlei;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.mode.SancanTitleInfo;

import java.io.Serializable;
import java.util.List;

public class FragmentHomeNewResult3 extends BaseResult implements Serializable {

    public HomeResultDetail obj;

    public static class HomeResultDetail implements Serializable {
        public List<SancanTitleInfo> san_can_titles;
        public List<NewHomeSancanInfo> san_can;
        public List<NewHomeTop3Info> top3;
        public List<NewHomeTop3Info> top4;//双列展示，复用top3
        public List<HomeResultFenlei> fenlei;
        public HomeResultModule func1;//左侧功能1
        public HomeResultModule func2;//左侧功能2
        public List<HomeResultShop> shops;//金刚区
        public List<HomeResultZhuanti> zt;//专题（permanent_topic）
        public HomeResultCustomized customized;//生活定制
        public Browser browser;//浏览器类型
    }

    public static class HomeResultModule implements Serializable {
        public String title;
        public String image;
    }

    public static class HomeResultShop implements Serializable {
        public String title;
        public String price;
        public String guige;
        public String image;
        public String id;
        public ClickInfo jump;
    }

    public static class HomeResultZhuanti implements Serializable {
        public int type;
        public String id;
        public String title;
        public String photo;
        public String descr;
        public ClickInfo jump;//点击跳转
        public int tj_type;//0无 2表示可以一起做饭，自用
        public String f_s_type;// 1干饭，2话题，3视频，8问答，9福利
    }

    /**
     * Declaring the id/text constructor removes Java's implicit no-argument one, so the empty
     * constructor below restores it and leaves id and text null. The two-argument form takes id
     * first and text second, the reverse of field order.
     */
    public static class HomeResultFeedbackOptions {
        public String text;
        public String id;

        public HomeResultFeedbackOptions(String _id, String _text) {
            id = _id;
            text = _text;
        }

        public HomeResultFeedbackOptions() {
        }
    }
}
