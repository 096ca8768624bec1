/*
 * String names for the app's local SQLite tables and columns, grouped by table, so SQL and
 * ContentValues code can refer to them. DatabaseHelper uses RECIPE_TABLE, RECIPE_ID, RECIPE_NAME,
 * CREATE_TIME, DISH_COUNT and IS_MINE when it seeds and checks the default recipe rows. Several
 * constants share a value: NAME and ITEM_NAME are both "name", DESCR and ITEM_DESCR are both
 * "descr", and RECIPE_KEY equals RECIPE_TABLE. Because of this, either constant of a pair
 * addresses the same column. Changing a value here does not rename existing columns, because the
 * CREATE statements in DatabaseHelper spell the names out literally.
 */
package com.caltarel.meishi.database;

/** 
 * 本地数据库的常量类，用于定义本地数据库的存储信息
 */
public class DatabaseConstants {
	
	/** 私房菜谱表里的常量 **/
	/** 私房菜谱表名 **/
	public static final String RECIPE_TABLE = "recipe";
	/** 私房菜谱id **/
	public static final String RECIPE_ID = "recipe_id";
	/** 私房菜谱的名字 **/
	public static final String RECIPE_NAME = "recipe_name";
	/**菜谱类型**/
	public static final String TYPE = "type";
	/**推荐类型**/
	public static final String TJ_TYPE = "tj_type";
	/**菜图片**/
	public static final String RECIPE_PHOTO = "recipe_photo";
	/**做法数量**/
	public static final String DISH_COUNT = "dish_count";
	/**菜谱的描述/文章描述**/
	public static final String DESCR = "descr";
	/**菜谱作者id**/
	public static final String USER_ID = "user_id";
	/**菜谱作者用户名**/
	public static final String USER_NAME = "user_name";
	/**菜谱作者头像**/
	public static final String USER_PHOTO = "user_photo";
	/**创建时间**/
	public static final String CREATE_TIME = "create_time";
	/**判断是不是自己的菜谱**/
	public static final String IS_MINE = "is_mine";

	/**数据库文件名**/
	public static final String DB_NAME = "meishij8.db";
	/**标题**/
	public static final String TITLE = "title";
	/**onclick**/
	public static final String ONCLICK = "onclick";
	public static final String HREF = "href";
	public static final String CLASSNAME = "classname";
	public static final String BCLASSNAME = "bclassname";
	public static final String FCLASSNAME = "fclassname";
	/**口味**/
	public static final String KOUWEI = "kouwei";
	/**工艺**/
	public static final String GONGYI = "gongyi";
	/**制作时间**/
	public static final String MAKE_TIME = "make_time";
	/**
	 * Numeric companion key to MAKE_TIME, kept as a separate name so both a text and a number form
	 * can be stored side by side.
	 */
	public static final String MAKE_TIME_NUM = "make_time_num";
	/**制作难度**/
	public static final String MAKE_DIFF = "make_diff";
	/**预处理时间**/
	public static final String MAKE_PRETIME = "make_pretime";
	/**购物单表名**/
	public static final String SHOPPING_LIST = "shopping_list";
	/**制作份量**/
	public static final String MAKE_AMOUNT = "make_amount";
	/**制作步骤**/
	public static final String STEP = "step";
	/**
	 * titlepic is a TEXT column of shopping_list, created in onCreate and added on upgrade by
	 * addShoppingListColumns.
	 */
	public static final String TITLEPIC = "titlepic";
	public static final String SMALLTEXT = "smalltext";
	public static final String IS_RECIPE = "is_recipe";
	/**
	 * author is a TEXT column of both recently_viewed and collection, added on upgrade by
	 * addMissingColumns.
	 */
	public static final String AUTHOR = "author";
	public static final String NEWSPHOTO = "newsphoto";
	public static final String NEWSPHOTO_H = "newsphoto_h";
	public static final String LIAOS = "liaos";
	public static final String ZUOFA = "zuofa";
	public static final String TIPS = "tips";
	public static final String YYXX = "yyxx";
	/**
	 * rate exists in shopping_list, recently_viewed and collection; on upgrade it is added as TEXT
	 * to each of them.
	 */
	public static final String RATE = "rate";
	public static final String LAST_DO_TIME = "lastdotime";
	public static final String KITCHEN_WARE = "kitchen_ware";
	/**是否赞**/
	public static final String IS_ZAN = "is_zan";
	/**视频链接**/
	public static final String VIDEO = "video";
	public static final String SHARE_IMAGE_URL = "share_image_url";
	public static final String SHARE_IMAGE_URL_P = "share_image_url_p";
	/**赞，分享，评论数**/
	public static final String COMMENT_NUM = "comment_num";
	public static final String SHARE_NUM = "share_num";
	public static final String FAV_NUM = "fav_num";
	/**newsclass**/
	public static final String NEWSCLASS = "newsclass";
	/**
	 * Same value as ITEM_NAME, so both constants address the one name column.
	 */
	public static final String NAME = "name";
	
	/**购物单表中的字段**/
	public static final String MATERIAL_ID = "material_id";//id
	/**
	 * Declared INTEGER in shopping_list; it ties a material row to its dish.
	 */
	public static final String DISH_ID = "dish_id";//所属菜谱id
	public static final String DISH_NAME = "dish_name";//所属菜谱名称
	public static final String MATERIAL_NAME = "material_name";//材料名称
	/**
	 * Stored as TEXT, so amounts keep their units as written instead of being parsed into numbers.
	 */
	public static final String MATERIAL_COUNT = "material_count";//材料用量
	public static final String MATERIAL_TYPE_NAME = "material_type_name";//材料类型
	/**
	 * Declared TEXT in shopping_list.
	 */
	public static final String IS_C = "is_c";
	/**
	 * Declared INTEGER in shopping_list and used as a bought/not-bought flag.
	 */
	public static final String BOUGHT = "bought";//是否已经买到
	
	/**最近浏览表中的字段**/
	public static final String RECENTLY_VIEWED = "recently_viewed";
	/**主键id**/
	public static final String ID = "id";
	/**用户收藏中有的字段 名字**/
	public static final String ITEM_NAME = "name";
	/**用户收藏中有的字段 照片**/
	public static final String PHOTO = "photo";
	/**用户收藏中有的字段 描述**/
	public static final String ITEM_DESCR = "descr";
	/**用户收藏中有的字段 类型**/
	public static final String ITEM_TYPE = "item_type";
	/**
	 * is_video is declared INTEGER when a table is first created, but gets TEXT default '' when
	 * added to an older table on upgrade.
	 */
	public static final String IS_VIDEO = "is_video";
	/**用户收藏中有的字段 烹饪步骤**/
	public static final String COOK_STEP = "cook_step";
	/**用户收藏中有的字段 制作时间**/
	public static final String COOK_TIME = "cook_time";
	/**用户收藏中有的字段 菜品口味**/
	public static final String DISH_KOUWEI = "dish_kouwei";
	/**用户收藏中有的字段 菜品工艺**/
	public static final String COOK_GONGYI = "cook_gongyi";
	/**最近浏览时间**/
	public static final String VISITED_TIME = "visited_time";
	
	/**用户收藏表中的字段**/
	public static final String COLLECTION = "collection";
	/**最后操作时间**/
	public static final String OPERATION_TIME = "operation_time";
	/**删除标记，默认0**/
	public static final String DELETED = "deleted";
	
	/** 私房菜谱和菜的关系表里的常量 **/
	/**菜谱和菜关系表名**/
	public static final String DISH_IN_RECIPE = "dish_in_recipe";
	/**菜关联的私房菜谱**/
	public static final String RECIPE_KEY = "recipe";
	
}
