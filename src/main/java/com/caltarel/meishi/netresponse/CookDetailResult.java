/*
 * Response for a dish detail page: names and categories, energy level, color and calories, author,
 * video, steps, main, auxiliary and seasoning ingredient lists, kitchenware, tips, and counters
 * for views, comments, likes and shares. Several parts appear twice, as raw *_str text and as a
 * parsed object: author_json_str and dishAuthorInfo, video_json_str and video, zuofa_str and
 * zuofa, tips_str and tips, kitchen_ware_str and kitchen_ware. Nothing here keeps each pair in
 * sync.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.CookVideoInfo;
import com.caltarel.meishi.mode.CookingStepHolder;
import com.caltarel.meishi.mode.DishAuthorInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;

import java.util.ArrayList;

public class CookDetailResult extends BaseResult {

    public String author_json_str;//作者
    public String bclassname;
    public ArrayList<String> c_gongxiao;
    public String c_level;//能量等级
    public String c_color;//能量颜色
    public String c_num;//热量
    public DishAuthorInfo dishAuthorInfo;
    public String dish_id;
    public CookVideoInfo video;
    public String video_json_str;
    public String dish_name;

    public String fav_num;
    public String zuofa_str;
    public CookingStepHolder zuofa;
    /**
     * Auxiliary ingredients and seasonings share the FuliaoInfo type and are told apart only by
     * which list holds them.
     */
    public ArrayList<ZhuliaoInfo> zhuliaos;
    public ArrayList<FuliaoInfo> fuliaos;
    public ArrayList<FuliaoInfo> tiaoliaos;
    public ArrayList<CookKitchenwareInfo> kitchen_ware;
    public String smalltext;//做法介绍，

    // 用于详情页render的数据源
    public String lastdotime;// 最新点评(按秒计时)
    public String viewed_count;// 浏览量
    public String comment_num;// 评论数
    public String titlepic;
    public String step;
    public String yyxx;// 养颜效果
    public ArrayList<TipCookDetailInfo> tips;// 小贴士
    public String tips_str;
    public String gongyi;// 制作工艺
    public String kouwei;// 口味
    public String rate;// 难度
    /**
     * Duration is split into a unit and a number; e.g. make_time_num "30" is shown together with
     * whatever unit text make_time holds.
     */
    public String make_time;// 耗时单位
    public String make_time_num;// 耗时数值
    public String kitchen_ware_str;
    public String liaos_str;
    public String make_diff;// 制作难度
    public String make_amount; // 制作份量
    public String make_pretime; // 制作准备时间
    public String fclassname; // 上级分类名称
    public String classname; // 分类名称
    public String classid;
    public String newsphoto;
    public int newsphoto_h;
    public String share_long_img;
    public String share_long_img_pre;
    public String is_zan;
    public String share_num;
    public String is_recipe;// 是否为新增菜谱
    public String href;
}
