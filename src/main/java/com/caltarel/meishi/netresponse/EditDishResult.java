/*
 * Response that loads an existing user recipe back into the editor: the recipe header record, its
 * auxiliary and main ingredients, its steps and its result images. UserRecipeStep, UserRecipe and
 * UserResultImg are inner, non-static classes, so each instance is bound to an enclosing
 * EditDishResult. Code building one by hand must write outer.new UserRecipe().
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;

import java.util.List;

public class EditDishResult extends BaseResult {

    public UserRecipe user_recipe; // user_recipe
    public List<FuliaoInfo> fuliao;// user_fuliao
    public List<ZhuliaoInfo> zhuliao;// user_zhuliao
    public List<UserRecipeStep> user_recipe_steps;// user_recipe_steps
    public List<UserResultImg> step_result_imgs;

    public class UserRecipeStep {// 点编辑后所有步骤信息
        public String user_recipe_id;
        public String step_title;
        /**
         * Order comes from step_num rather than list position, and nothing here makes the two
         * agree, so sort on step_num when order matters.
         */
        public int step_num;// 顺序
        public String step_text;// 步骤内容
        public String end_frames;// 结束帧
        public String start_frames;// 开始帧
        public String step_yuanliao;
        public String step_time_sec;
        public String step_time;
        public String step_img;
        public int step_img_w;
        public int step_img_h;
        public String step_img_id;// 步骤图片id
    }

    public class UserRecipe {// 点击编辑菜谱后详细信息列表

        public String user_recipe_id;
        public String title;// 菜谱标题
        public String video;
        public String photo;// 封面图
        public String photo_id;
        public String description;// 描述
        public String owner_ztids;// 社区主贴ids
        public String huodong_ids;// 标签上方的id，需要逗号分隔传递后台
        /**
         * These hold the ingredients as JSON text, next to the parsed zhuliao and fuliao lists of
         * the enclosing result; nothing here links the two forms.
         */
        public String zhuliao;// 主料字符串，json
        public String fuliao;// 辅料字符串，json
        public String tools;
        public String gongyi;// 工艺
        public String gongyi_name;
        public String kouwei;
        public String kouwei_name;
        public String is_count;// 是否数据统计
        public String tips;// 菜谱小贴士
        public String tj_type;// 1，选中"立即投稿"发布，0 仅发布到个人主页
        public String news_id;// 文章id
        public String reason;// 上次审核拒绝原因
        public String reason_desc;// 上次审核拒绝详细说明
        public String pub_type;
        public String scene;
        public String from_site;
        public String checked;// 仅带reason时，不需要显示，1本次已编辑
        public String check_time;// 仅带reason时，不需要显示
        public String update_time;// 仅带reason时，重新编辑时间显示，格式yyyy-mm-dd
        public String user_id;// check接口才有这个字段
        /**
         * Each make_* value has a *_name partner further down; setting one does not update the
         * other.
         */
        public String rate; // 难度
        public String make_diff;// 制作难度
        public String make_amount; // 制作份量
        public String make_pretime; // 制作准备时间
        public String make_time; // 制作用时
        public String make_amount_name; // 制作份量
        public String make_pretime_name; // 制作准备时间名字
        public String make_diff_name;// 制作难度名字
        public String make_time_name;// 制作用时名字
        public String create_time;// 创建时间
        public String tags;// tag标签补充
    }

    /**
     * w and h default to 0 when never set. On ints, a ratio such as h / w throws
     * ArithmeticException for w = 0, and 300 / 400 gives 0, so convert to floating point and guard
     * zero first.
     */
    public class UserResultImg {
        public int h;
        public int w;
        public String id;
        public String img;
    }


}
