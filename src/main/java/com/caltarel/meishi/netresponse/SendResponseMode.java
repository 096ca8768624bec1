/*
 * Carries one publishing job through its screens. It records the upload stage reached, where the
 * job was started, what kind of post it is and which screen to return to, plus the text, images,
 * recipe details and goods to send. The constant groups give the values for last, src, type and
 * step. copyTopicSend builds a new job holding only the topic and report fields, and equals treats
 * two jobs as the same when their time strings match.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishOption;
import com.caltarel.meishi.mode.DishStepInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.mode.ReportStepMode;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.TopicRecipesInfo;
import com.caltarel.meishi.mode.WaterMarkInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendResponseMode implements Serializable {
	/*******
	 * 发布状态
	 *******/
	// 未解析
	public static final int last_Encode = 1;
	// 正在解析中
	public static final int last_Update = 2;
	// 解析完跳入发布中页面
	public static final int last_Update_ok = 3;
	// 上传失败，检测网络状态
	public static final int last_Update_Error = 4;

	/******
	 * 发布来源
	 ******/
	public static final int src_box = 111;
	/**
	 * Source values reuse the numbers of the type constants (111, 222), so a value only has
	 * meaning against the field it is stored in.
	 */
	public static final int src_create = 222;

	public static final int src_edit = 333;
	/******
	 * 发布类型
	 ******/
	// 发布美食相片
	public static final int cook_img = 111;
	// 发布美食视频
	public static final int cook_video = 222;
	// 发布我的美食
	public static final int create_cook_my = 33;
	// 发布菜谱信息
	public static final int create_dish = 44;
	// 发布菜谱评论
	public static final int create_dish_pl = 55;
	// 发布点滴
	public static final int create_master_report = 66;
	// 发布话题
	public static final int create_topic = 22;

	/**********
	 * 所属页面标识
	 * ***********/
	public static final int step_PicturesActivity = 11;
	/**
	 * Step values 22 to 55 repeat numbers from the type constants, so compare step only with the
	 * step_ constants.
	 */
	public static final int step_LabelActivity = 22;
	public static final int step_LastActivity = 33;
	public static final int step_PreviewActivity = 44;
	public static final int step_LastDialog = 55;
	/**
	 * 菜谱发布*
	 */
	public static final int step_DishReleaseOneActivity = 66;
	public static final int step_DishReleaseTwoActivity = 77;
	public static final int step_DishReleaseLastActivity = 88;

	/**
	 * 0 is not one of the last_ constants, so a new job sits outside every upload stage until last
	 * is set.
	 */
	public int last = 0;

	public boolean isBackPressed = false;// 判断是否为点击后退按钮

	/**
	 * 标识来源
	 */
	public int src;
	/**
	 * 标识类型
	 */
	public int type;

	/**
	 * 发布的日期
	 */
	public String date;
	/**
	 * 发布的时间(小时)
	 */
	public String time;

	/**
	 * 时间戳
	 */
	public long send_time;

	/**
	 * 菜谱ID
	 */
	public String recipe_id;

	/**
	 * 菜谱ID集合
	 */
	public String recipe_ids;

	/**
	 * 用户邮箱
	 */
	public String user_email;

	/**
	 * 密码
	 */
	public String user_psw;

	/**
	 * 用于发布点滴和优质话题
	 */
	public ArrayList<TopicRecipesInfo> recipes = new ArrayList<TopicRecipesInfo>();

	/**
	 * 活动图集合
	 */
	public ArrayList<String> now_path = new ArrayList<String>();

	/**
	 * 图片类
	 */
	public ArrayList<String> src_path = new ArrayList<String>();

	/**
	 * 上传大图后返回的图片参数
	 */
	public ArrayList<SendImageInfo> uploadImg_infos = new ArrayList<SendImageInfo>();

	/**
	 * gid and cid are kept apart because each goes to a different server.
	 */
	public String gid; // 发给带逛服务器的参数
	public String cid; // 发给广场服务器的参数
	// 当type为话题时使用
	// 广场gid 广场id

	public String title; // 发布菜谱的时候时候
	public String content; // 发布点滴和优质话题的时候使用
	/**
	 * 是否同步到微博！
	 */
	public boolean isSyncWeibo;

	// 以上均是发布器需要
	/**
	 * 修改异样点滴 *
	 */
	public String hd_id;

	/**
	 * huodong_ids is kept as a single string, like recipe_ids.
	 */
	public String huodong_ids;
	// 以下均为发布菜谱时需要
	public WaterMarkInfo info;
	public int filterIndex;

	public String dish_id;
	public String icon;
	public int isHelp = 0; // 是否帮助我解析
	public String tags;
	public String tag1;
	public String tag2;
	public String tag3;
	public String dish_name;
	public String rate;
	public String other_time; // 加菜用时
	public List<FuliaoInfo> fuliao;
	public List<ZhuliaoInfo> zhuliao;
	public List<DishStepInfo> dishstep;
	/**
	 * The three paths follow the image through its stages: the original, then the filtered image,
	 * then the final file.
	 */
	public String Srcpath; // 打包压缩前原始路径
	public String Filterpath;// 添加滤镜后的图片路径
	public String ObjectPath; // 存放最终图片的路径
	public String PicTag; // 标识 添加滤镜后图片所在的行和列
	public String VideoTag; // 标识 添加滤镜后的视频所在的行和列
	/**
	 * Watermark margins are plain ints, with 0 until set.
	 */
	public int watermark_left; // 水印左右边距
	public int watermark_top; // 水印上下边距

	public String tips; // 菜里想说的话,没有的时候传空

	public DishOption gongyiOpt; // 工艺
	public DishOption kouweiOpt; // 口味
	public DishOption nanduOpt; // 难度
	public DishOption numOpt; // 份量
	public DishOption workTimeOpt; // 操作用时
	public DishOption readyTimeOpt; // 准备用时

	/**
	 * Holds one of the step_ constants so the matching screen can be reopened.
	 */
	public int step;// 用于跳转到相应的activity

	// 晒点滴需要*
	public int cook_type;// 点滴类型
	/**
	 * Initialized empty, as are the other lists with initializers, so items can be added without a
	 * null check.
	 */
	public List<ReportStepMode> report_steps = new ArrayList<ReportStepMode>();

	// 晒美食需要
	public SendImageInfo bigpic;

	public String goods_id;
	public List<GoodsItem> goods_list = new ArrayList<GoodsItem>();

	@Override
	public boolean equals(Object o) {
		// Only time is compared, so two jobs with the same hour string but different content count
		// as equal.
		SendResponseMode other = (SendResponseMode) o;
		return this.time.equals(other.time);
	}

	public SendResponseMode copyTopicSend() {
		// Fields not copied below keep their defaults. For example, src stays 0, date and title
		// stay null, and the dish and goods fields stay null or empty.
		SendResponseMode mode = new SendResponseMode();
		mode.last = this.last;
		mode.isBackPressed = this.isBackPressed;
		mode.step = this.step;

		mode.gid = this.gid;
		mode.cid = this.cid;
		mode.recipe_ids = this.recipe_ids;
		mode.type = this.type;
		mode.time = this.time;
		mode.user_email = this.user_email;
		mode.user_psw = this.user_psw;
		// The new job's lists start empty, so addAll fills separate lists with the same element
		// references. If a source list was set to null, the copy keeps an empty list. For example,
		// two TopicRecipesInfo in the source show up as the same two objects in the copy.
		if (this.recipes != null)
			mode.recipes.addAll(recipes);
		mode.content = this.content;
		if (this.now_path != null)
			mode.now_path.addAll(now_path);
		if (this.uploadImg_infos != null)
			mode.uploadImg_infos.addAll(uploadImg_infos);
		if (this.src_path != null)
			mode.src_path.addAll(src_path);
		mode.isSyncWeibo = isSyncWeibo;
		// send_time is copied, so the copy keeps the original's timestamp.
		mode.send_time = send_time;
		return mode;
	}

}
