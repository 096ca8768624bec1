package com.caltarel.meishi.mode;

import java.util.List;

/**
 * The "rel" part of the dish detail reply: counts, comments and shop banners.
 */
public class DishCookDetailOtherInfo {
	public String fav_num;
	public String comment_num;
	public String share_num;
	public String all_num;
	public String have_img_num;
	public String help_num;
	public List<DishCommentModel> comments;
	public String pl_num;
	public List<DishCommentListInfo> pl;
	public String shop_title;
	public List<ShopInfo> shop_imgs;
}
