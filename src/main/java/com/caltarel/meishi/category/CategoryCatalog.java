/*
 * Builds one recipe category catalog, created once, and sends a tap on a subcategory to the
 * matching screen. The constructor parses an embedded JSON string into three parallel arrays:
 * category names, subcategory names and subcategory image addresses. It then indexes each
 * category's subcategory names by position. openCategory searches those lists for a subcategory
 * name. openCategoryPage turns the owning category's title and the name's position into an Intent
 * for FilterResultActivity, ShiliaoActivity or LanmuMaterialListActivity, taking ids from
 * per-category tables. getDishOptions turns one of six embedded option lists into DishOption
 * objects through a Gson created on first use. Apart from the static names array, all state lives
 * on the single instance filled during class initialization.
 */
package com.caltarel.meishi.category;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.StorageUtils;
import com.caltarel.meishi.util.CategoryParser;
import com.caltarel.meishi.util.NetworkHelper;
import com.caltarel.meishi.mode.DishOption;
import com.caltarel.meishi.mode.LanmuMaterialCategoryInfo;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.LanmuMaterialListActivity;
import com.caltarel.meishi.ui.ShiliaoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is final and its constructor is private, so the only instance is the one created in
 * the static field below. Every path through the public static methods reads catalog state from
 * that instance through getInstance.
 */
public final class CategoryCatalog {
    /**
     * This field is created while the class initializes, so the constructor's JSON parse runs once
     * per process, on whichever thread first touches the class. Static initializers run in textual
     * order, so this runs before the static names array below is assigned. The constructor does
     * not read names and must keep not reading it.
     */
    private static CategoryCatalog instance = new CategoryCatalog();

    /**
     * Returns the eagerly built instance with no lazy creation or locking. JVM class
     * initialization already ensures the field is set before any caller can reach this method.
     */
    public static CategoryCatalog getInstance() {
        return instance;
    }

	/**
	 * Stays null until the first getDishOptions call creates it, and later calls reuse that
	 * instance. It is package-private, so other classes in this package can read or replace it
	 * directly.
	 */
	Gson gson;

	/**
	 * Eighteen drawable resource ids in a fixed order, the same count as the categories in the
	 * embedded JSON. Being final fixes only the array reference, so callers can still overwrite
	 * single elements.
	 */
	public final int[] drawableIds = new int[] {
		R.drawable.cate_fenlei_5,
		R.drawable.cate_sancan_5,
		R.drawable.cate_zhushi_5,
		R.drawable.cate_jiachang_5,
		R.drawable.cate_zhonghua_5,
		R.drawable.cate_xiaochi_5,
		R.drawable.cate_waiguo_5,
		R.drawable.cate_hongbei_5,
		R.drawable.cate_renqun_5,
		R.drawable.cate_shicai_5,
		R.drawable.cate_cuju_5,
		R.drawable.cate_changjing_5,
		R.drawable.cate_jibing_5,
		R.drawable.cate_zhangfu_5,
		R.drawable.cate_gongneng_5,
		R.drawable.cate_gongyi_5,
		R.drawable.cate_shijian_5,
		R.drawable.cate_kouwei_5
	};

	/**
	 * Ingredient names that the ingredient input suggests; IntroductActivity stores them in the
	 * local database.
	 */
	public static String[] names = new String[]{"猪肉", "排骨", "猪蹄", "牛肉", "牛腩", "羊肉", "鸡翅", "鸡腿", "鸡胸肉", "鸡蛋", "鸭肉",
			"鲫鱼", "草鱼", "三文鱼", "虾", "螃蟹", "白菜", "菠菜", "生菜", "土豆", "番茄", "茄子", "黄瓜", "胡萝卜", "洋葱", "青椒",
			"香菇", "木耳", "豆腐", "黄豆", "大米", "小米", "面粉", "糯米", "苹果", "香蕉", "葱", "姜", "蒜", "盐", "酱油", "醋", "糖"};
	/**
	 * Default top-level category names. parseCategoryJson replaces this array with the "t" values
	 * from the JSON as soon as the JSON text parses. These literals stay in effect only if the
	 * JSONArray constructor throws. After a successful parse the array holds eighteen names, and
	 * its length bounds the loops in buildChildNames and openCategory.
	 */
	public  String [] categoryNames = new String[]{"实用分类","每日三餐","主食", "家常菜谱","中华菜系","各地小吃","外国菜谱","烘焙","人群","食材","厨具","场景","疾病调理","脏腑调理","功能性调理","工艺","时间", "口味"};
	/**
	 * 子分类
	 */
	public  String [][] subcategoryNames = new String[][]{
			{"快手菜", "下饭菜", "应季时蔬", "素食", "肉食",  "汤"},
			{"早餐","午餐","下午茶","晚餐","夜宵"},
			{"炒饭", "焖饭",  "烩饭",  "饭", "方便面", "焖面", "拌面", "面", "饼","包子","饺子", "馄饨", "粥"},
			{"热菜", "凉菜", "素菜", "靓汤", "粥品", "主食", "点心", "卤味", "微波炉", "海鲜",  "火锅", "酱料蘸料", "干果零食", "饮品","孕妇", "产妇", "宝宝", "老人", "美容", "瘦身" },
			{"川菜","鲁菜","粤菜","湘菜","闽菜","浙菜","苏菜","徽菜","京菜","沪菜","豫菜","湖北菜","东北菜","西北菜","云贵菜","清真菜","山西菜","江西菜","广西菜","港台菜","其它菜"},
			{"北京小吃","天津小吃","河北小吃","山西小吃","蒙古小吃","上海小吃","山东小吃","江苏小吃","浙江小吃","安徽小吃","吉林小吃","辽宁小吃","陕西小吃","新疆小吃","宁夏小吃","甘肃小吃","青海小吃","湖北小吃","湖南小吃","河南小吃","江西小吃","重庆小吃","四川小吃","云南小吃","贵州小吃","西藏小吃","广东小吃","福建小吃","广西小吃","海南小吃","香港小吃", "台湾小吃", "成都小吃","黑龙江小吃"},
			{"日本料理","韩国料理","美国家常菜","意大利餐","法国菜","墨西哥菜","东南亚菜","澳大利亚菜","西餐面点", "餐前小吃","汤品", "主菜","主食", "甜点", "饮品", "其他国家"},
			{"炒锅","煎锅", "蒸锅", "汤锅","砂锅", "炖锅", "塔吉锅", "高压锅", "空气炸锅","电饭煲", "炖盅", "烤箱", "冰箱", "微波炉", "烧烤炉", "电饼铛", "面包机", "面条机", "榨汁机", "料理机", "豆浆机", "酸奶机", "冰激淋机"},
			{"孕妇","产妇","幼儿","哺乳期","婴儿","老人","青少年","运动员","围孕期","学龄前儿童","学龄期儿童","高压人群","高温环境作业人群","低温环境作业人群","接触电离辐射人员","接触化学毒素人员"},
			{"畜类",  "禽类", "水产", "蔬菜", "菌藻类", "豆类", "五谷", "水果"},
			{"炒锅","煎锅", "蒸锅", "汤锅","砂锅", "炖锅", "塔吉锅", "高压锅", "空气炸锅","电饭煲", "炖盅", "烤箱", "冰箱", "微波炉", "烧烤炉", "电饼铛", "面包机", "面条机", "榨汁机", "料理机", "豆浆机", "酸奶机", "冰激淋机"},
			{"二人世界","野餐",  "大姨妈来了", "懒人专用","朋友聚餐"},
			{"中风","肠炎", "肾炎",  "痛风", "麻疹", "肝炎",  "胃炎",  "贫血","痔疮", "痛经", "咽炎", "耳鸣", "术后","前列腺", "糖尿病",    "高血压","高血脂",  "冠心病", "胆石症", "肝硬化", "结核病", "甲状腺","更年期", "关节炎", "肺气肿", "防癌抗癌", "动脉硬化", "月经不调", "子宫脱垂",  "小儿遗尿", "营养不良","骨质疏松", "口腔溃疡","尿路结石", "支气管炎", "消化性溃疡", "跌打骨折损伤"},
			{"补心",  "养肝",  "补脾",  "养肺",   "补肾", "补气", "补血",    "哮喘",    "感冒",      "腹泻",     "癫痫", "水肿",  "便秘",     "失眠",     "健忘",     "利尿",    "心悸",    "痢疾",     "呕吐",     "胃调养",     "咳喘", "气血双补", "活血化瘀", "止血调理", "疏肝理气", "阳痿早泄", "自汗盗汗"},
			{"美容", "减肥",  "乌发",  "明目",  "防暑",  "脚气",  "祛痰",  "通乳", "头痛", "解酒", "增肥", "夜尿多", "延缓衰老", "消化不良", "神经衰弱", "补虚养身", "补阳壮阳",  "滋阴补肾",  "壮腰健肾",  "清热解毒", "产后调理","不孕不育","健脾开胃","营养不良","益智补脑","肢寒畏冷","清热去火"},
			{"炒",   "蒸","煮","炖","拌","烧","煎","炸","烘焙","微波","烤","煲","焖","冻","烙","砂锅","腌","卤","酱","烩","扒","爆","炝","熘","熏","汆","拔丝","榨汁","灼","泡","腊","糖蘸","干锅","焗","干煸","煨","其他"},
			{"<5分钟","<10分钟","<15分钟","<30分钟","<60分钟","<90分钟","<2小时","2小时以上"},
			{"家常味","香辣味","咸鲜味","甜味",   "酸甜味","酸辣味", "麻辣味", "酱香味",  "奶香味",     "蒜香味",   "鱼香味",   "葱香味",  "果味",     "五香味",    "咖喱味",   "椒麻味",    "茄汁味",    "酸味",     "苦香味",   "姜汁味",   "怪味",    "芥末味",  "红油味",   "豆瓣味",   "麻酱味",    "黑椒味",    "糊辣味", "其他"}
	};

	/**
	 * Starts as null, so readers must check before indexing.
	 * Parallel to the subcategory names: subcategoryImageUrls[i][j] is the "i" value of subcategory j in
	 * category i, or "" when that key is absent or null.
	 */
	public String[][] subcategoryImageUrls = null;

	/**
	 * Starts empty, and get on a key with no entry returns null.
	 * Keyed by category position in the parsed JSON. Each value lists that category's subcategory
	 * names in JSON order, so indexOf gives the same index that openCategoryPage uses on its
	 * titleId tables.
	 */
	private SparseArray<List<String>> childNames = new SparseArray<List<String>>();

    /**
     * Plain holder for a tree in which each node has a display name, a string id and a list of
     * child nodes of the same type. Its fields are public and it does no work of its own. Nothing
     * here creates the children list, so it is null until some caller assigns one.
     */
    static class CategoryNode {
        public String name;
        public String id;
        public ArrayList<CategoryNode> children;
    }

    // Holds the JSON text that describes the category tree.
    private String categoriesJson = "[{"
            + "\"t\":\"实用分类\",\"im\":2,\"d\":["
            + "{\"t\":\"快手菜\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_1.png\"},"
            + "{\"t\":\"下饭菜\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_2.png\"},"
            + "{\"t\":\"应季时蔬\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_3.png\"},"
            + "{\"t\":\"素食\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_4.png\"},"
            + "{\"t\":\"肉食\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_5.png\"},"
            + "{\"t\":\"汤\",\"dt\":10,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shiyongfenlei_6.png\"}"
            + "]},"
            + "{\"t\":\"每日三餐\",\"im\":1,\"dt\":9,\"d\":["
            + "{\"t\":\"早餐\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_sancan_1.png\"},"
            + "{\"t\":\"午餐\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_sancan_2.png\"},"
            + "{\"t\":\"下午茶\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_sancan_3.png\"},"
            + "{\"t\":\"晚餐\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_sancan_4.png\"},"
            + "{\"t\":\"夜宵\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_sancan_5.png\"}"
            + "],\"sft\":1},"
            + "{\"t\":\"主食\",\"im\":5,\"dt\":8,\"st\":0,\"d\":["
            + "{\"t\":\"炒饭\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_1.png\"},"
            + "{\"t\":\"焖饭\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_2.png\"},"
            + "{\"t\":\"烩饭\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_3.png\"},"
            + "{\"t\":\"饭\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_4.png\"},"
            + "{\"t\":\"方便面\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_5.png\"},"
            + "{\"t\":\"焖面\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_6.png\"},"
            + "{\"t\":\"拌面\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_7.png\"},"
            + "{\"t\":\"面\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_8.png\"},"
            + "{\"t\":\"饼\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_9.png\"},"
            + "{\"t\":\"包子\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_10.png\"},"
            + "{\"t\":\"饺子\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_11.png\"},"
            + "{\"t\":\"馄饨\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_12.png\"},"
            + "{\"t\":\"粥\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhushi_13.png\"}"
            + "]},"
            + "{\"t\":\"家常菜谱\",\"ft\":\"菜谱大全\",\"im\":0,\"dt\":12,\"st\":0,\"sft\":1,\"td\":13,\"d\":["
            + "{\"t\":\"热菜\",\"d\":\"6\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_1.png\"},"
            + "{\"t\":\"凉菜\",\"d\":\"5\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_2.png\"},"
            + "{\"t\":\"素菜\",\"d\":\"74\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_3.png\"},"
            + "{\"t\":\"靓汤\",\"d\":\"388\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_4.png\"},"
            + "{\"t\":\"粥品\",\"d\":\"389\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_5.png\"},"
            + "{\"t\":\"主食\",\"d\":\"390\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_6.png\"},"
            + "{\"t\":\"点心\",\"d\":\"272\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_7.png\"},"
            + "{\"t\":\"卤味\",\"d\":\"273\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_8.png\"},"
            + "{\"t\":\"微波炉\",\"d\":\"11\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_9.png\"},"
            + "{\"t\":\"海鲜\",\"d\":\"75\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_10.png\"},"
            + "{\"t\":\"火锅\",\"d\":\"59\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_11.png\"},"
            + "{\"t\":\"酱料蘸料\",\"d\":\"343\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_12.png\"},"
            + "{\"t\":\"干果零食\",\"d\":\"77\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_13.png\"},"
            + "{\"t\":\"饮品\",\"d\":\"57\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_14.png\"},"
            + "{\"t\":\"孕妇\",\"d\":\"62\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_15.png\"},"
            + "{\"t\":\"产妇\",\"d\":\"72\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_16.png\"},"
            + "{\"t\":\"宝宝\",\"d\":\"12\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_17.png\"},"
            + "{\"t\":\"老人\",\"d\":\"73\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_18.png\"},"
            + "{\"t\":\"美容\",\"d\":\"58\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_19.png\"},"
            + "{\"t\":\"瘦身\",\"d\":\"61\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jiachangcaipu_20.png\"}"
            + "]},"
            + "{\"t\":\"中华菜系\",\"im\":9,\"ft\":\"中华菜系\",\"dt\":12,\"st\":0,\"sft\":1,\"td\":2,\"d\":["
            + "{\"t\":\"川菜\",\"d\":\"41\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_1.png\"},"
            + "{\"t\":\"鲁菜\",\"d\":\"42\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_2.png\"},"
            + "{\"t\":\"粤菜\",\"d\":\"43\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_3.png\"},"
            + "{\"t\":\"湘菜\",\"d\":\"44\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_4.png\"},"
            + "{\"t\":\"闽菜\",\"d\":\"45\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_5.png\"},"
            + "{\"t\":\"浙菜\",\"d\":\"46\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_6.png\"},"
            + "{\"t\":\"苏菜\",\"d\":\"47\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_7.png\"},"
            + "{\"t\":\"徽菜\",\"d\":\"48\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_8.png\"},"
            + "{\"t\":\"京菜\",\"d\":\"49\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_9.png\"},"
            + "{\"t\":\"沪菜\",\"d\":\"50\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_10.png\"},"
            + "{\"t\":\"豫菜\",\"d\":\"51\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_11.png\"},"
            + "{\"t\":\"湖北菜\",\"d\":\"52\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_12.png\"},"
            + "{\"t\":\"东北菜\",\"d\":\"53\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_13.png\"},"
            + "{\"t\":\"西北菜\",\"d\":\"54\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_14.png\"},"
            + "{\"t\":\"云贵菜\",\"d\":\"55\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_15.png\"},"
            + "{\"t\":\"清真菜\",\"d\":\"56\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_16.png\"},"
            + "{\"t\":\"山西菜\",\"d\":\"268\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_17.png\"},"
            + "{\"t\":\"江西菜\",\"d\":\"269\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_18.png\"},"
            + "{\"t\":\"广西菜\",\"d\":\"385\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_19.png\"},"
            + "{\"t\":\"港台菜\",\"d\":\"154\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_20.png\"},"
            + "{\"t\":\"其它菜\",\"d\":\"155\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zhonghuacaixi_21.png\"}"
            + "]},"
            + "{\"t\":\"各地小吃\",\"im\":10,\"ft\":\"中华小吃\",\"dt\":12,\"st\":0,\"sft\":1,\"td\":3,\"d\":["
            + "{\"t\":\"北京小吃\",\"d\":\"78\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_1.png\"},"
            + "{\"t\":\"天津小吃\",\"d\":\"79\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_2.png\"},"
            + "{\"t\":\"河北小吃\",\"d\":\"80\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_3.png\"},"
            + "{\"t\":\"山西小吃\",\"d\":\"81\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_4.png\"},"
            + "{\"t\":\"蒙古小吃\",\"d\":\"82\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_5.png\"},"
            + "{\"t\":\"上海小吃\",\"d\":\"83\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_6.png\"},"
            + "{\"t\":\"山东小吃\",\"d\":\"84\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_7.png\"},"
            + "{\"t\":\"江苏小吃\",\"d\":\"85\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_8.png\"},"
            + "{\"t\":\"浙江小吃\",\"d\":\"86\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_9.png\"},"
            + "{\"t\":\"安徽小吃\",\"d\":\"87\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_10.png\"},"
            + "{\"t\":\"吉林小吃\",\"d\":\"89\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_11.png\"},"
            + "{\"t\":\"辽宁小吃\",\"d\":\"90\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_12.png\"},"
            + "{\"t\":\"陕西小吃\",\"d\":\"91\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_13.png\"},"
            + "{\"t\":\"新疆小吃\",\"d\":\"92\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_14.png\"},"
            + "{\"t\":\"宁夏小吃\",\"d\":\"93\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_15.png\"},"
            + "{\"t\":\"甘肃小吃\",\"d\":\"94\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_16.png\"},"
            + "{\"t\":\"青海小吃\",\"d\":\"95\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_17.png\"},"
            + "{\"t\":\"湖北小吃\",\"d\":\"96\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_18.png\"},"
            + "{\"t\":\"湖南小吃\",\"d\":\"97\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_19.png\"},"
            + "{\"t\":\"河南小吃\",\"d\":\"98\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_20.png\"},"
            + "{\"t\":\"江西小吃\",\"d\":\"99\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_21.png\"},"
            + "{\"t\":\"重庆小吃\",\"d\":\"100\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_22.png\"},"
            + "{\"t\":\"四川小吃\",\"d\":\"101\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_23.png\"},"
            + "{\"t\":\"云南小吃\",\"d\":\"102\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_24.png\"},"
            + "{\"t\":\"贵州小吃\",\"d\":\"103\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_25.png\"},"
            + "{\"t\":\"西藏小吃\",\"d\":\"104\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_26.png\"},"
            + "{\"t\":\"广东小吃\",\"d\":\"105\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_27.png\"},"
            + "{\"t\":\"福建小吃\",\"d\":\"106\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_28.png\"},"
            + "{\"t\":\"广西小吃\",\"d\":\"107\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_29.png\"},"
            + "{\"t\":\"海南小吃\",\"d\":\"108\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_30.png\"},"
            + "{\"t\":\"香港小吃\",\"d\":\"109\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_31.png\"},"
            + "{\"t\":\"台湾小吃\",\"d\":\"110\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_32.png\"},"
            + "{\"t\":\"成都小吃\",\"d\":\"344\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_33.png\"},"
            + "{\"t\":\"黑龙江小吃\",\"d\":\"88\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gedixiaochi_34.png\"}"
            + "]},"
            + "{\"t\":\"外国菜谱\",\"im\":11,\"ft\":\"外国菜谱\",\"dt\":12,\"st\":0,\"sft\":1,\"td\":10,\"d\":["
            + "{\"t\":\"日本料理\",\"d\":63,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_1.png\"},"
            + "{\"t\":\"韩国料理\",\"d\":64,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_2.png\"},"
            + "{\"t\":\"美国家常菜\",\"d\":65,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_3.png\"},"
            + "{\"t\":\"意大利餐\",\"d\":66,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_4.png\"},"
            + "{\"t\":\"法国菜\",\"d\":67,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_5.png\"},"
            + "{\"t\":\"墨西哥菜\",\"d\":68,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_6.png\"},"
            + "{\"t\":\"澳大利亚菜\",\"d\":70,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_7.png\"},"
            + "{\"t\":\"东南亚菜\",\"d\":69,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_8.png\"},"
            + "{\"t\":\"西餐面点\",\"d\":156,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_9.png\"},"
            + "{\"t\":\"餐前小吃\",\"d\":378,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_10.png\"},"
            + "{\"t\":\"汤品\",\"d\":379,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_11.png\"},"
            + "{\"t\":\"主菜\",\"d\":380,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_12.png\"},"
            + "{\"t\":\"主食\",\"d\":381,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_13.png\"},"
            + "{\"t\":\"甜点\",\"d\":382,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_14.png\"},"
            + "{\"t\":\"饮品\",\"d\":383,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_15.png\"},"
            + "{\"t\":\"其他国家\",\"d\":71,\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_waiguocaipu_16.png\"}"
            + "]},"
            + "{\"t\":\"烘焙\",\"im\":3,\"ft\":\"烘焙\",\"dt\":12,\"st\":0,\"sft\":1,\"td\":369,\"d\":["
            + "{\"t\":\"蛋糕面包\",\"d\":\"373\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_1.png\"},"
            + "{\"t\":\"饼干配方\",\"d\":\"374\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_2.png\"},"
            + "{\"t\":\"甜品点心\",\"d\":\"375\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_3.png\"},"
            + "{\"t\":\"烘焙工具\",\"d\":\"371\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_4.png\"},"
            + "{\"t\":\"烘焙常识\",\"d\":\"370\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_5.png\"},"
            + "{\"t\":\"烘焙原料\",\"d\":\"372\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_hongbei_6.png\"}"
            + "]},"
            + "{\"t\":\"人群\",\"im\":6,\"dt\":3,\"st\":0,\"sft\":1,\"td\":252,\"d\":["
            + "{\"t\":\"孕妇\",\"d\":\"253\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_1.png\"},"
            + "{\"t\":\"产妇\",\"d\":\"254\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_2.png\"},"
            + "{\"t\":\"幼儿\",\"d\":\"255\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_3.png\"},"
            + "{\"t\":\"哺乳期\",\"d\":\"256\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_4.png\"},"
            + "{\"t\":\"婴儿\",\"d\":\"257\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_5.png\"},"
            + "{\"t\":\"老人\",\"d\":\"261\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_6.png\"},"
            + "{\"t\":\"青少年\",\"d\":\"260\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_7.png\"},"
            + "{\"t\":\"运动员\",\"d\":\"266\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_8.png\"},"
            + "{\"t\":\"围孕期\",\"d\":\"267\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_9.png\"},"
            + "{\"t\":\"学龄前儿童\",\"d\":\"258\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_10.png\"},"
            + "{\"t\":\"学龄期儿童\",\"d\":\"259\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_11.png\"},"
            + "{\"t\":\"高温环境作业人群\",\"d\":\"262\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_12.png\"},"
            + "{\"t\":\"低温环境作业人群\",\"d\":\"263\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_13.png\"},"
            + "{\"t\":\"接触电离辐射人员\",\"d\":\"264\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_14.png\"},"
            + "{\"t\":\"接触化学毒素人员\",\"d\":\"265\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_renqun_15.png\"}"
            + "]},"
            + "{\"t\":\"食材\",\"im\":4,\"dt\":2,\"d\":["
            + "{\"t\":\"畜类\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"猪\",\"d\":[\"猪小排\",\"猪肉\",\"猪蹄\",\"香肠\",\"五花肉\",\"腊肉(培根)\",\"猪肝\",\"火腿\",\"猪肚\",\"猪血\",\"猪腰\",\"猪皮\"]},"
            + "{\"t\":\"牛\",\"d\":[\"牛肉\",\"牛排\",\"肥牛\",\"牛肚\",\"牛尾\",\"牛柳\",\"牛筋\",\"牛骨\",\"牛蹄筋\",\"牛仔骨\"]},"
            + "{\"t\":\"羊\",\"d\":[\"羊肉\",\"羊排\",\"羊腿\",\"羊蝎子\",\"羊肝\",\"羊肚\"]},"
            + "{\"t\":\"其他畜类\",\"d\":[\"牛蛙\",\"兔肉\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_1.png\"},"
            + "{\"t\":\"禽类\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"鸡\",\"d\":[\"鸡翅\",\"鸡腿\",\"鸡肉\",\"鸡爪\",\"鸡胗\",\"鸡翅根\",\"鸡心\",\"鸡肝\",\"鸡脖\",\"童子鸡\",\"乌骨鸡\",\"三黄鸡\",\"柴鸡\"]},"
            + "{\"t\":\"鸭\",\"d\":[\"鸭肉\",\"鸭腿\",\"鸭血\",\"鸭胗\",\"鸭翅\",\"鸭舌\",\"鸭掌\",\"鸭头\",\"鸭肠\",\"鸭肝\"]},"
            + "{\"t\":\"鹅\",\"d\":[\"鹅肉\",\"鹅肝\",\"鹅蛋\"]},"
            + "{\"t\":\"其他禽类\",\"d\":[\"鹌鹑\",\"鸽子\",\"火鸡\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_2.png\"},"
            + "{\"t\":\"水产\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"鱼\",\"d\":[\"带鱼\",\"鳜鱼\",\"鲤鱼\",\"鱼头\",\"鳕鱼\",\"三文鱼\",\"草鱼\",\"鲈鱼\",\"黄花鱼\",\"鲅鱼\",\"鳊鱼\",\"鲢鱼\",\"银鱼\",\"武昌鱼\",\"青鱼\",\"鲳鱼\",\"罗非鱼\",\"龙利鱼\"]},"
            + "{\"t\":\"虾\",\"d\":[\"虾\",\"对虾\",\"明虾\",\"河虾\",\"海虾\",\"基围虾\",\"皮皮虾\",\"龙虾\",\"北极虾\",\"虾仁\",\"虾皮\",\"海米\"]},"
            + "{\"t\":\"蟹\",\"d\":[\"螃蟹\",\"河蟹\",\"海蟹\",\"青蟹\",\"梭子蟹\",\"大闸蟹\"]},"
            + "{\"t\":\"贝\",\"d\":[\"鲍鱼\",\"蛤蜊\",\"文蛤\",\"蛏子\",\"海螺\",\"田螺\",\"干贝\",\"鲜贝\",\"扇贝\",\"贻贝(鲜)\",\"青口\",\"河蚌\",\"北极贝\",\"牡蛎\",\"花螺\"]},"
            + "{\"t\":\"其他水产\",\"d\":[\"海参\",\"鱿鱼\",\"墨鱼\",\"田鸡\",\"甲鱼\",\"海胆\",\"海蜇皮\",\"海带\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_3.png\"},"
            + "{\"t\":\"蔬菜\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"茎、叶、花菜类\",\"d\":[\"白菜\",\"芹菜\",\"菠菜\",\"菜花\",\"西兰花\",\"酸白菜\",\"小白菜\",\"卷心菜\",\"莴笋\",\"娃娃菜\",\"油菜\",\"百合\",\"芥菜\",\"西芹\",\"冬笋\",\"茼蒿\",\"竹笋\",\"紫甘蓝\",\"油菜\",\"梅菜\",\"芦笋\",\"荠菜\",\"茴香\",\"梅干菜\",\"芹菜叶\",\"苦菊\",\"芦荟\",\"芥兰\",\"春笋\",\"空心菜\",\"橄榄菜\",\"木耳菜\",\"豌豆尖\",\"油麦菜\",\"萝卜苗\",\"圆生菜\",\"芥蓝\",\"香芹\",\"苋菜\"]},"
            + "{\"t\":\"茄果、瓜菜类\",\"d\":[\"茄子\",\"南瓜\",\"西红柿\",\"黄瓜\",\"冬瓜\",\"柿子椒\",\"彩椒\",\"西葫芦\",\"苦瓜\",\"丝瓜\",\"尖椒\",\"红椒\"]},"
            + "{\"t\":\"薯芋淀粉类\",\"d\":[\"土豆\",\"山药\",\"芋头\",\"紫薯\",\"红薯\",\"西米露\",\"魔芋\"]},"
            + "{\"t\":\"鲜豆类\",\"d\":[\"豆角\",\"四季豆\",\"荷兰豆\",\"绿豆芽\",\"黄豆芽\",\"毛豆\",\"扁豆\",\"豌豆苗\",\"豇豆\",\"刀豆\",\"芸豆\",\"豆荚\"]},"
            + "{\"t\":\"葱蒜类\",\"d\":[\"洋葱\",\"韭菜\",\"蒜苔\",\"韭黄\",\"大葱\",\"蒜\"]},"
            + "{\"t\":\"水生蔬菜\",\"d\":[\"荸荠\",\"藕\",\"茭白\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_4.png\"},"
            + "{\"t\":\"菌藻类\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"菌类\",\"d\":[\"香菇\",\"金针菇\",\"杏鲍菇\",\"平菇\",\"草菇\",\"口蘑\",\"茶树菇\",\"木耳\",\"银耳\",\"猴头菇\",\"白蘑菇(鲜)\",\"蟹味菇\"]},"
            + "{\"t\":\"藻类\",\"d\":[\"海带\",\"海藻\",\"紫菜\",\"海肠\",\"苔菜\",\"裙带菜\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_5.png\"},"
            + "{\"t\":\"豆类\",\"dt\":2,\"st\":1,\"ds\":["
            + "{\"t\":\"豆类\",\"d\":[\"红豆\",\"绿豆\",\"黄豆\",\"黑豆\",\"蚕豆\",\"青豆\",\"红芸豆\",\"白芸豆\",\"豌豆\"]},"
            + "{\"t\":\"豆制品类\",\"d\":[\"豆腐\",\"腐竹\",\"豆腐干\",\"千张\",\"豆腐皮\",\"豆豉\",\"豆浆\",\"油豆腐\",\"冻豆腐\",\"豆渣\",\"素鸡\",\"红豆沙\",\"豆腐丝\",\"烤麸\",\"北豆腐\",\"豆腐渣\",\"豆腐卷\",\"鸡蛋豆腐\",\"内酯豆腐\",\"南豆腐\"]}"
            + "],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_6.png\"},"
            + "{\"t\":\"五谷\",\"dt\":2,\"st\":0,\"ds\":[\"糯米\",\"大米\",\"小米\",\"黑米\",\"红米\",\"紫米\",\"面粉\",\"低筋面粉\",\"高筋面粉\",\"芝麻\",\"薏米\",\"荞麦\"],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_7.png\"},"
            + "{\"t\":\"水果\",\"dt\":2,\"st\":0,\"ds\":[{\"t\":\"葡萄\",\"h\":\"1\"},{\"t\":\"哈密瓜\",\"h\":\"1\"},{\"t\":\"西瓜\",\"h\":\"1\"},{\"t\":\"香蕉\",\"h\":\"1\"},{\"t\":\"木瓜\",\"h\":\"1\"},{\"t\":\"李子\",\"h\":\"1\"},{\"t\":\"桃\",\"h\":\"1\"},{\"t\":\"榴莲\",\"h\":\"1\"},{\"t\":\"芒果\",\"h\":\"1\"},{\"t\":\"甜瓜\",\"h\":\"1\"},{\"t\":\"火龙果\",\"h\":\"1\"},{\"t\":\"苹果\",\"h\":\"1\"},{\"t\":\"猕猴桃\",\"h\":\"1\"},{\"t\":\"橙\",\"h\":\"1\"},{\"t\":\"梨\",\"h\":\"1\"},{\"t\":\"苹果\",\"h\":\"0\"},{\"t\":\"香蕉\",\"h\":\"0\"},{\"t\":\"栆\",\"h\":\"0\"},{\"t\":\"木瓜\",\"h\":\"0\"},{\"t\":\"葡萄\",\"h\":\"0\"},{\"t\":\"菠萝\",\"h\":\"0\"},{\"t\":\"柠檬\",\"h\":\"0\"},{\"t\":\"山楂\",\"h\":\"0\"},{\"t\":\"草莓\",\"h\":\"0\"},{\"t\":\"芒果\",\"h\":\"0\"},{\"t\":\"梨\",\"h\":\"0\"},{\"t\":\"桂圆\",\"h\":\"0\"},{\"t\":\"蓝莓\",\"h\":\"0\"},{\"t\":\"橙\",\"h\":\"0\"},{\"t\":\"葡萄干\",\"h\":\"0\"},{\"t\":\"柚子\",\"h\":\"0\"},{\"t\":\"樱桃\",\"h\":\"0\"},{\"t\":\"西瓜\",\"h\":\"0\"},{\"t\":\"椰汁\",\"h\":\"0\"},{\"t\":\"榴莲\",\"h\":\"0\"},{\"t\":\"荔枝\",\"h\":\"0\"},{\"t\":\"柿子\",\"h\":\"0\"},{\"t\":\"猕猴桃\",\"h\":\"0\"},{\"t\":\"火龙果\",\"h\":\"0\"},{\"t\":\"橘子\",\"h\":\"0\"},{\"t\":\"桃\",\"h\":\"0\"},{\"t\":\"百香果\",\"h\":\"0\"},{\"t\":\"金桔\",\"h\":\"0\"},{\"t\":\"牛油果\",\"h\":\"0\"},{\"t\":\"桑葚\",\"h\":\"0\"}],\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_shicai_8.png\"}"
            + "]},"
            + "{\"t\":\"厨具\",\"im\":17,\"dt\":14,\"st\":0,\"d\":["
            + "{\"t\":\"炒锅\",\"d\":\"20007\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_1.png\"},"
            + "{\"t\":\"煎锅\",\"d\":\"20008\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_2.png\"},"
            + "{\"t\":\"蒸锅\",\"d\":\"20009\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_3.png\"},"
            + "{\"t\":\"汤锅\",\"d\":\"20010\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_4.png\"},"
            + "{\"t\":\"砂锅\",\"d\":\"20011\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_5.png\"},"
            + "{\"t\":\"炖锅\",\"d\":\"20012\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_6.png\"},"
            + "{\"t\":\"塔吉锅\",\"d\":\"20013\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_7.png\"},"
            + "{\"t\":\"高压锅\",\"d\":\"20014\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_8.png\"},"
            + "{\"t\":\"空气炸锅\",\"d\":\"20016\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_9.png\"},"
            + "{\"t\":\"电饭煲\",\"d\":\"20017\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_10.png\"},"
            + "{\"t\":\"炖盅\",\"d\":\"20018\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_11.png\"},"
            + "{\"t\":\"烤箱\",\"d\":\"20019\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_12.png\"},"
            + "{\"t\":\"冰箱\",\"d\":\"20020\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_13.png\"},"
            + "{\"t\":\"微波炉\",\"d\":\"20021\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_14.png\"},"
            + "{\"t\":\"烧烤炉\",\"d\":\"20022\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_15.png\"},"
            + "{\"t\":\"电饼铛\",\"d\":\"20023\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_16.png\"},"
            + "{\"t\":\"面包机\",\"d\":\"20024\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_17.png\"},"
            + "{\"t\":\"面条机\",\"d\":\"20025\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_18.png\"},"
            + "{\"t\":\"榨汁机\",\"d\":\"20026\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_19.png\"},"
            + "{\"t\":\"料理机\",\"d\":\"20027\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_chuju_20.png\"}"
            + "]},"
            + "{\"t\":\"场景\",\"im\":7,\"dt\":13,\"st\":0,\"d\":["
            + "{\"t\":\"二人世界\",\"d\":\"20001\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_changjing_1.png\"},"
            + "{\"t\":\"野餐\",\"d\":\"20002\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_changjing_2.png\"},"
            + "{\"t\":\"大姨妈来了\",\"d\":\"20003\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_changjing_3.png\"},"
            + "{\"t\":\"懒人专用\",\"d\":\"20004\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_changjing_4.png\"},"
            + "{\"t\":\"朋友聚餐\",\"d\":\"20005\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_changjing_5.png\"}"
            + "]},"
            + "{\"t\":\"疾病调理\",\"im\":12,\"dt\":3,\"st\":0,\"sft\":1,\"td\":159,\"d\":["
            + "{\"t\":\"中风\",\"d\":\"165\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_1.png\"},"
            + "{\"t\":\"肠炎\",\"d\":\"167\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_2.png\"},"
            + "{\"t\":\"肾炎\",\"d\":\"171\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_3.png\"},"
            + "{\"t\":\"痛风\",\"d\":\"172\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_4.png\"},"
            + "{\"t\":\"麻疹\",\"d\":\"173\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_5.png\"},"
            + "{\"t\":\"肝炎\",\"d\":\"175\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_6.png\"},"
            + "{\"t\":\"胃炎\",\"d\":\"178\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_7.png\"},"
            + "{\"t\":\"贫血\",\"d\":\"179\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_8.png\"},"
            + "{\"t\":\"痔疮\",\"d\":\"180\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_9.png\"},"
            + "{\"t\":\"痛经\",\"d\":\"183\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_10.png\"},"
            + "{\"t\":\"咽炎\",\"d\":\"187\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_11.png\"},"
            + "{\"t\":\"耳鸣\",\"d\":\"191\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_12.png\"},"
            + "{\"t\":\"术后\",\"d\":\"196\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_13.png\"},"
            + "{\"t\":\"前列腺\",\"d\":\"160\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_14.png\"},"
            + "{\"t\":\"糖尿病\",\"d\":\"161\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_15.png\"},"
            + "{\"t\":\"高血压\",\"d\":\"162\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_16.png\"},"
            + "{\"t\":\"高血脂\",\"d\":\"163\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_17.png\"},"
            + "{\"t\":\"冠心病\",\"d\":\"164\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_18.png\"},"
            + "{\"t\":\"胆石症\",\"d\":\"169\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_19.png\"},"
            + "{\"t\":\"肝硬化\",\"d\":\"170\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_20.png\"},"
            + "{\"t\":\"结核病\",\"d\":\"174\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_21.png\"},"
            + "{\"t\":\"甲状腺\",\"d\":\"177\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_22.png\"},"
            + "{\"t\":\"更年期\",\"d\":\"184\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_23.png\"},"
            + "{\"t\":\"关节炎\",\"d\":\"188\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_24.png\"},"
            + "{\"t\":\"肺气肿\",\"d\":\"192\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_25.png\"},"
            + "{\"t\":\"防癌抗癌\",\"d\":\"168\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_26.png\"},"
            + "{\"t\":\"动脉硬化\",\"d\":\"176\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_27.png\"},"
            + "{\"t\":\"月经不调\",\"d\":\"181\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_28.png\"},"
            + "{\"t\":\"子宫脱垂\",\"d\":\"182\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_29.png\"},"
            + "{\"t\":\"小儿遗尿\",\"d\":\"185\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_30.png\"},"
            + "{\"t\":\"营养不良\",\"d\":\"186\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_31.png\"},"
            + "{\"t\":\"骨质疏松\",\"d\":\"190\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_32.png\"},"
            + "{\"t\":\"口腔溃疡\",\"d\":\"193\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_33.png\"},"
            + "{\"t\":\"尿路结石\",\"d\":\"194\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_34.png\"},"
            + "{\"t\":\"支气管炎\",\"d\":\"195\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_35.png\"},"
            + "{\"t\":\"消化性溃疡\",\"d\":\"166\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_36.png\"},"
            + "{\"t\":\"跌打骨折损伤\",\"d\":\"189\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_jibingtiaoli_37.png\"}"
            + "]},"
            + "{\"t\":\"脏腑调理\",\"im\":13,\"dt\":3,\"st\":0,\"sft\":1,\"td\":225,\"d\":["
            + "{\"t\":\"补心\",\"d\":\"226\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_1.png\"},"
            + "{\"t\":\"养肝\",\"d\":\"227\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_2.png\"},"
            + "{\"t\":\"补脾\",\"d\":\"228\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_3.png\"},"
            + "{\"t\":\"养肺\",\"d\":\"229\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_4.png\"},"
            + "{\"t\":\"补肾\",\"d\":\"230\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_5.png\"},"
            + "{\"t\":\"补气\",\"d\":\"231\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_6.png\"},"
            + "{\"t\":\"补血\",\"d\":\"232\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_7.png\"},"
            + "{\"t\":\"哮喘\",\"d\":\"234\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_8.png\"},"
            + "{\"t\":\"感冒\",\"d\":\"235\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_9.png\"},"
            + "{\"t\":\"腹泻\",\"d\":\"236\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_10.png\"},"
            + "{\"t\":\"癫痫\",\"d\":\"237\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_11.png\"},"
            + "{\"t\":\"水肿\",\"d\":\"238\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_12.png\"},"
            + "{\"t\":\"便秘\",\"d\":\"239\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_13.png\"},"
            + "{\"t\":\"失眠\",\"d\":\"240\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_14.png\"},"
            + "{\"t\":\"健忘\",\"d\":\"241\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_15.png\"},"
            + "{\"t\":\"利尿\",\"d\":\"242\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_16.png\"},"
            + "{\"t\":\"心悸\",\"d\":\"246\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_17.png\"},"
            + "{\"t\":\"痢疾\",\"d\":\"247\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_18.png\"},"
            + "{\"t\":\"呕吐\",\"d\":\"248\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_19.png\"},"
            + "{\"t\":\"胃调养\",\"d\":\"251\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_20.png\"},"
            + "{\"t\":\"咳喘\",\"d\":\"275\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_21.png\"},"
            + "{\"t\":\"气血双补\",\"d\":\"233\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_22.png\"},"
            + "{\"t\":\"活血化瘀\",\"d\":\"243\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_23.png\"},"
            + "{\"t\":\"止血调理\",\"d\":\"244\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_24.png\"},"
            + "{\"t\":\"疏肝理气\",\"d\":\"245\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_25.png\"},"
            + "{\"t\":\"阳痿早泄\",\"d\":\"249\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_26.png\"},"
            + "{\"t\":\"自汗盗汗\",\"d\":\"250\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_zangfutiaoli_27.png\"}"
            + "]},"
            + "{\"t\":\"功能性调理\",\"im\":14,\"dt\":3,\"st\":0,\"sft\":1,\"td\":197,\"d\":["
            + "{\"t\":\"美容\",\"d\":\"198\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_1.png\"},"
            + "{\"t\":\"减肥\",\"d\":\"199\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_2.png\"},"
            + "{\"t\":\"乌发\",\"d\":\"203\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_3.png\"},"
            + "{\"t\":\"明目\",\"d\":\"212\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_4.png\"},"
            + "{\"t\":\"防暑\",\"d\":\"214\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_5.png\"},"
            + "{\"t\":\"脚气\",\"d\":\"215\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_6.png\"},"
            + "{\"t\":\"祛痰\",\"d\":\"219\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_7.png\"},"
            + "{\"t\":\"通乳\",\"d\":\"220\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_8.png\"},"
            + "{\"t\":\"头痛\",\"d\":\"222\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_9.png\"},"
            + "{\"t\":\"解酒\",\"d\":\"223\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_10.png\"},"
            + "{\"t\":\"增肥\",\"d\":\"224\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_11.png\"},"
            + "{\"t\":\"夜尿多\",\"d\":\"209\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_12.png\"},"
            + "{\"t\":\"延缓衰老\",\"d\":\"200\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_13.png\"},"
            + "{\"t\":\"消化不良\",\"d\":\"201\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_14.png\"},"
            + "{\"t\":\"神经衰弱\",\"d\":\"202\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_15.png\"},"
            + "{\"t\":\"补虚养身\",\"d\":\"204\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_16.png\"},"
            + "{\"t\":\"补阳壮阳\",\"d\":\"205\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_17.png\"},"
            + "{\"t\":\"滋阴补肾\",\"d\":\"206\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_18.png\"},"
            + "{\"t\":\"壮腰健肾\",\"d\":\"207\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_19.png\"},"
            + "{\"t\":\"清热解毒\",\"d\":\"208\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_20.png\"},"
            + "{\"t\":\"产后调理\",\"d\":\"210\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_21.png\"},"
            + "{\"t\":\"不孕不育\",\"d\":\"211\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_22.png\"},"
            + "{\"t\":\"健脾开胃\",\"d\":\"213\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_23.png\"},"
            + "{\"t\":\"营养不良\",\"d\":\"216\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_24.png\"},"
            + "{\"t\":\"益智补脑\",\"d\":\"217\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_25.png\"},"
            + "{\"t\":\"肢寒畏冷\",\"d\":\"218\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_26.png\"},"
            + "{\"t\":\"清热去火\",\"d\":\"221\",\"i\":\"http:\\/\\/static.meishij.net\\/images\\/get3\\/fenlei\\/fl_gongnengxingtiaoli_27.png\"}"
            + "]},"
            + "{\"t\":\"工艺\",\"im\":15,\"dt\":6,\"st\":0,\"d\":["
            + "{\"t\":\"炒\",\"d\":192,\"h\":\"1\"},"
            + "{\"t\":\"蒸\",\"d\":156,\"h\":\"1\"},"
            + "{\"t\":\"煮\",\"d\":194,\"h\":\"1\"},"
            + "{\"t\":\"炖\",\"d\":124,\"h\":\"1\"},"
            + "{\"t\":\"拌\",\"d\":141,\"h\":\"1\"},"
            + "{\"t\":\"烧\",\"d\":149,\"h\":\"1\"},"
            + "{\"t\":\"煎\",\"d\":129,\"h\":\"0\"},"
            + "{\"t\":\"炸\",\"d\":153,\"h\":\"0\"},"
            + "{\"t\":\"烘焙\",\"d\":220,\"h\":\"1\"},"
            + "{\"t\":\"微波\",\"d\":251,\"h\":\"0\"},"
            + "{\"t\":\"烤\",\"d\":130,\"h\":\"1\"},"
            + "{\"t\":\"煲\",\"d\":147,\"h\":\"0\"},"
            + "{\"t\":\"焖\",\"d\":144,\"h\":\"0\"},"
            + "{\"t\":\"冻\",\"d\":136,\"h\":\"0\"},"
            + "{\"t\":\"烙\",\"d\":252,\"h\":\"0\"},"
            + "{\"t\":\"砂锅\",\"d\":148,\"h\":\"0\"},"
            + "{\"t\":\"腌\",\"d\":134,\"h\":\"0\"},"
            + "{\"t\":\"卤\",\"d\":138,\"h\":\"0\"},"
            + "{\"t\":\"酱\",\"d\":132,\"h\":\"0\"},"
            + "{\"t\":\"烩\",\"d\":127,\"h\":\"0\"},"
            + "{\"t\":\"扒\",\"d\":112,\"h\":\"0\"},"
            + "{\"t\":\"爆\",\"d\":114,\"h\":\"0\"},"
            + "{\"t\":\"炝\",\"d\":140,\"h\":\"0\"},"
            + "{\"t\":\"熘\",\"d\":142,\"h\":\"0\"},"
            + "{\"t\":\"熏\",\"d\":139,\"h\":\"0\"},"
            + "{\"t\":\"汆\",\"d\":123,\"h\":\"0\"},"
            + "{\"t\":\"拔丝\",\"d\":113,\"h\":\"0\"},"
            + "{\"t\":\"榨汁\",\"d\":253,\"h\":\"0\"},"
            + "{\"t\":\"灼\",\"d\":193,\"h\":\"0\"},"
            + "{\"t\":\"泡\",\"d\":256,\"h\":\"0\"},"
            + "{\"t\":\"腊\",\"d\":133,\"h\":\"0\"},"
            + "{\"t\":\"糖蘸\",\"d\":119,\"h\":\"0\"},"
            + "{\"t\":\"干锅\",\"d\":255,\"h\":\"0\"},"
            + "{\"t\":\"焗\",\"d\":262,\"h\":\"0\"},"
            + "{\"t\":\"干煸\",\"d\":260,\"h\":\"0\"},"
            + "{\"t\":\"煨\",\"d\":261,\"h\":\"0\"},"
            + "{\"t\":\"其他\",\"d\":259,\"h\":\"0\"}"
            + "]},"
            + "{\"t\":\"时间\",\"im\":16,\"dt\":4,\"st\":0,\"d\":["
            + "{\"t\":\"<5分钟\",\"d\":1},"
            + "{\"t\":\"<10分钟\",\"d\":2},"
            + "{\"t\":\"<15分钟\",\"d\":3},"
            + "{\"t\":\"<30分钟\",\"d\":4},"
            + "{\"t\":\"<60分钟\",\"d\":5},"
            + "{\"t\":\"<90分钟\",\"d\":6},"
            + "{\"t\":\"<2小时\",\"d\":7},"
            + "{\"t\":\"2小时以上\",\"d\":8}"
            + "]},"
            + "{\"t\":\"口味\",\"im\":8,\"dt\":7,\"st\":0,\"d\":["
            + "{\"t\":\"家常味\",\"d\":168,\"h\":\"1\"},"
            + "{\"t\":\"香辣味\",\"d\":187,\"h\":\"1\"},"
            + "{\"t\":\"咸鲜味\",\"d\":160,\"h\":\"1\"},"
            + "{\"t\":\"甜味\",\"d\":185,\"h\":\"1\"},"
            + "{\"t\":\"酸甜味\",\"d\":182,\"h\":\"1\"},"
            + "{\"t\":\"酸辣味\",\"d\":180,\"h\":\"1\"},"
            + "{\"t\":\"麻辣味\",\"d\":177,\"h\":\"1\"},"
            + "{\"t\":\"酱香味\",\"d\":170,\"h\":\"1\"},"
            + "{\"t\":\"奶香味\",\"d\":257,\"h\":\"1\"},"
            + "{\"t\":\"蒜香味\",\"d\":183,\"h\":\"0\"},"
            + "{\"t\":\"鱼香味\",\"d\":188,\"h\":\"0\"},"
            + "{\"t\":\"葱香味\",\"d\":162,\"h\":\"0\"},"
            + "{\"t\":\"果味\",\"d\":166,\"h\":\"0\"},"
            + "{\"t\":\"五香味\",\"d\":186,\"h\":\"0\"},"
            + "{\"t\":\"咖喱味\",\"d\":173,\"h\":\"0\"},"
            + "{\"t\":\"椒麻味\",\"d\":171,\"h\":\"0\"},"
            + "{\"t\":\"茄汁味\",\"d\":179,\"h\":\"0\"},"
            + "{\"t\":\"酸味\",\"d\":266,\"h\":\"0\"},"
            + "{\"t\":\"苦香味\",\"d\":174,\"h\":\"0\"},"
            + "{\"t\":\"姜汁味\",\"d\":169,\"h\":\"0\"},"
            + "{\"t\":\"怪味\",\"d\":165,\"h\":\"0\"},"
            + "{\"t\":\"芥末味\",\"d\":172,\"h\":\"0\"},"
            + "{\"t\":\"红油味\",\"d\":167,\"h\":\"0\"},"
            + "{\"t\":\"豆瓣味\",\"d\":164,\"h\":\"0\"},"
            + "{\"t\":\"麻酱味\",\"d\":176,\"h\":\"0\"},"
            + "{\"t\":\"黑椒味\",\"d\":264,\"h\":\"0\"},"
            + "{\"t\":\"糊辣味\",\"d\":265,\"h\":\"0\"},"
            + "{\"t\":\"其他\",\"d\":189,\"h\":\"0\"}"
            + "]}"
            + "]";

    /**
     * Runs once, from the static instance field, and the order of the two calls matters.
     * parseCategoryJson rebuilds categoryNames and subcategoryNames from the JSON, and
     * buildChildNames must run after it so the lookup lists reflect the parsed rows and not the
     * literal defaults. Instance field initializers, including categoriesJson and the option
     * strings, have already run when this body starts.
     */
    private CategoryCatalog() {
        // A JSON failure is caught inside this call, so construction still completes with whatever
        // arrays were assigned before the failure.
        parseCategoryJson();
        // Builds the per-category name lists that openCategory searches. It reads
        // categoryNames.length, so it must see the array as parsed.
        buildChildNames();
    }

    /**
     * Maps each key i to a fixed-size list view over row i of subcategoryNames. Arrays.asList
     * wraps the existing array without copying, so changing an element of subcategoryNames[i]
     * shows through the list, but assigning a new row array does not. Keys run from 0 to
     * categoryNames.length - 1. If subcategoryNames has fewer rows, the loop throws
     * ArrayIndexOutOfBoundsException, and a null row, as left by a parse that failed partway,
     * makes asList throw NullPointerException.
     */
    private void buildChildNames() {
        for (int i = 0; i < categoryNames.length; i++) {
            childNames.put(i, Arrays.asList(subcategoryNames[i]));
        }
    }

    // 查找子分类所属的大类，再打开对应页面
    public static void openCategory(Activity activity, String category, String preTitle) {
        // Uses the shared instance, so the lookup always runs against the catalog parsed during
        // class initialization.
        CategoryCatalog catalog = getInstance();
        // Stays -1 unless a match is found. Together with an empty titleBar, it tells the guard
        // below that nothing matched.
        int indexOfSubcategory = -1;
        String titleBar = "";

        // Searches each category's subcategory list in category order and stops at the first hit,
        // so a name listed under several categories always resolves to the earliest one. For
        // example, 主食 is not in the 主食 category's own list but sits at position 5 of 家常菜谱
        // (category 3), so it opens 家常菜谱 with cid 390. Likewise 其他 resolves to 工艺 (category 15)
        // before 口味, and 微波炉 to 家常菜谱 before 厨具.
        for (int i = 0; i < catalog.categoryNames.length; i++) {
            // SparseArray.get returns null for a missing key, but buildChildNames put every key
            // from 0 to categoryNames.length - 1. This lookup therefore finds a list as long as
            // categoryNames has not been replaced since construction. indexOf compares with
            // equals, so the match is exact, character for character. A null category returns -1
            // for every list.
            int index = catalog.childNames.get(i).indexOf(category);
            // Position 0 is a valid hit, so the test is greater than -1 rather than greater than
            // zero.
            if (index > -1) {
                // The category's title is passed on rather than its position, because
                // openCategoryPage picks its branch by comparing this title text.
                titleBar = catalog.categoryNames[i];
                // The position within that category's list; openCategoryPage uses it to index its
                // per-category id tables.
                indexOfSubcategory = index;
                // break keeps the first match. Without it, a later category holding the same name
                // would overwrite both values.
                break;
            }
        }

        // Unknown names fall through silently: no screen opens and the user gets no message.
        // Worked example: 川菜 is found at position 0 of category 4 (中华菜系), so openCategoryPage
        // receives bTitle 中华菜系 and index 0 and sends cid 41 with bcid 2.
        if (!TextUtils.isEmpty(titleBar) && indexOfSubcategory != -1) {
            // preTitle is passed through unchanged; openCategoryPage substitutes its default when
            // it is null or empty.
            openCategoryPage(activity, titleBar, category, indexOfSubcategory, preTitle);
        }
    }

    /**
     * Sends one subcategory to a screen. bTitle picks a branch by exact match against the category
     * titles, fullName is the subcategory's display text, and index is its position in that
     * category. The index selects from a per-branch id table or a parsed list. Nothing checks
     * index first, so an out-of-range value throws at titleId[index] or list.get(index). A bTitle
     * matching no branch does nothing. The method is static and reads no catalog fields.
     */
    public static void openCategoryPage(Activity activity, String bTitle, String fullName, int index, String preTitle) {
        // TextUtils.isEmpty treats null and the empty string alike, so both get the default label.
        if (TextUtils.isEmpty(preTitle)) {
            preTitle = "返回";
        }
        // There is one branch per category title, eighteen in all, in the same order as the JSON.
        // This branch and the 主食 branch search by the subcategory text itself: keywords and title
        // are both fullName, rt is "1", filter_type is 5, and index is ignored.
        if ("实用分类".equals(bTitle)) {
            // FilterResultActivity is the target for thirteen branches. The four network-gated
            // branches open ShiliaoActivity instead, and 食材 opens LanmuMaterialListActivity.
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("keywords", fullName);
            // title is also fullName, so the next screen's header shows the tapped subcategory.
            intent.putExtra("title", fullName);
            // pre_title carries the caller's label, or the default set at the top of the method.
            intent.putExtra("pre_title", preTitle);
            // rt is sent as a string, not an int, so the receiving screen has to read it as a
            // string extra. The branches below send either "1" or "0".
            intent.putExtra("rt", "1");
            // filter_type is an int extra. The keyword branches send 5; the branches that send a
            // bcid and cid pair send 0.
            intent.putExtra("filter_type", 5);
            activity.startActivity(intent);
            // Plays this app's own enter and hold animations for the new screen. The call has to
            // come right after startActivity to affect that transition.
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("每日三餐".equals(bTitle)) {
            // 每日三餐 sends no keywords. It sets is_recommend_list, and the tapped meal name, for
            // example 午餐, travels under sancan_time.
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("is_recommend_list", true);
            // The title is fixed to the category name rather than fullName, and index is not used.
            intent.putExtra("title", "每日三餐");
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("sancan_time", fullName);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("主食".equals(bTitle)) {
            // Same extras as the 实用分类 branch, but no overridePendingTransition call follows, so
            // the platform's default transition is used.
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("keywords", fullName);
            intent.putExtra("title", fullName);
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("rt", "1");
            intent.putExtra("filter_type", 5);
            activity.startActivity(intent);
        } else if ("家常菜谱".equals(bTitle)) {
            // Position-to-id table for 家常菜谱. titleId[i] must stay aligned with row 3 of the parsed
            // JSON, where the same ids appear as each entry's "d" value. For example, 靓汤 at
            // position 3 gives cid 388. The table has twenty entries, so index must be 0 to 19.
            String[] titleId = {"6", "5", "74", "388", "389", "390", "272", "273", "11",
                    "75", "59", "343", "77", "57", "62", "72", "12", "73", "58", "61"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            // bcid 13 equals this category's "td" value in the JSON, and bclassname 菜谱大全 equals
            // its "ft" value. Both are written out here rather than read from the parsed data, so
            // a change to either must be made in both places.
            intent1.putExtra("bcid", "13");
            // cid is sent as a string even though it looks numeric, matching the quoted "d" values
            // in the JSON row.
            intent1.putExtra("cid", titleId[index]);
            intent1.putExtra("bclassname", "菜谱大全");
            intent1.putExtra("classname", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("filter_type", 0);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("中华菜系".equals(bTitle)) {
            // Twenty-one ids in the JSON's order for 中华菜系. 山西菜 at position 16 gives cid 268, and
            // 其它菜 at position 20 gives 155.
            String[] titleId = {"41", "42", "43", "44", "45", "46", "47", "48", "49", "50",
                    "51", "52", "53", "54", "55", "56", "268", "269", "385", "154", "155"};
            Intent intent = new Intent(activity, FilterResultActivity.class);
            // bcid 2 and bclassname 中华菜系 match this category's "td" and "ft" entries in the JSON.
            intent.putExtra("bcid", "2");
            intent.putExtra("cid", titleId[index]);
            intent.putExtra("bclassname", "中华菜系");
            intent.putExtra("classname", fullName);
            intent.putExtra("title", fullName);
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("filter_type", 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("各地小吃".equals(bTitle)) {
            // Thirty-four ids, not sorted. 88 sits last to match 黑龙江小吃 at the end of the JSON row,
            // and 89 follows 87 because 吉林小吃 is at position 10. Reordering only the table, or only
            // the JSON row, would send the wrong cid for every entry after the change.
            String[] titleId = {"78", "79", "80", "81", "82", "83", "84", "85", "86", "87", "89",
                    "90", "91", "92", "93", "94", "95", "96", "97", "98", "99", "100", "101", "102",
                    "103", "104", "105", "106", "107", "108", "109", "110", "344", "88"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            // bcid 3 matches the "td" value of 各地小吃 in the JSON.
            intent1.putExtra("bcid", "3");
            intent1.putExtra("cid", titleId[index]);
            intent1.putExtra("bclassname", "各地小吃");
            intent1.putExtra("classname", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("filter_type", 0);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("外国菜谱".equals(bTitle)) {
            // Sixteen ids. 70 comes before 69 because the JSON lists 澳大利亚菜 before 东南亚菜, so index 6
            // gives 70. The literal subcategoryNames default has those two the other way round,
            // but the parsed row replaces it once the JSON loads.
            String[] titleId = {"63", "64", "65", "66", "67", "68", "70", "69", "156", "378", "379", "380", "381", "382", "383", "71"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            // bcid 10 equals the "td" value of 外国菜谱 in the JSON.
            intent1.putExtra("bcid", "10");
            intent1.putExtra("cid", titleId[index]);
            intent1.putExtra("bclassname", "外国菜谱");
            intent1.putExtra("classname", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("filter_type", 0);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("烘焙".equals(bTitle)) {
            // Six ids for 烘焙, not sorted: 373, 374 and 375, then 371, 370 and 372. Each matches
            // the "d" of the JSON entry at the same position. bcid 369 equals this category's
            // "td".
            String[] titleId = {"373", "374", "375", "371", "370", "372"};
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("bcid", "369");
            intent.putExtra("cid", titleId[index]);
            intent.putExtra("bclassname", "烘焙");
            intent.putExtra("classname", fullName);
            intent.putExtra("title", fullName);
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("filter_type", 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("人群".equals(bTitle)) {
            // 人群
            String[] titleId = {"253", "254", "255", "256", "257", "261", "260", "266", "267", "258", "259", "391", "262", "263", "264", "265"};
            // 人群 opens ShiliaoActivity only when NetworkHelper reports a connection; otherwise a
            // short toast is shown and no screen starts. Unlike the three 调理 branches below, this
            // branch logs no statistics event. Its table has sixteen ids, so index must be 0 to
            // 15.
            if (NetworkHelper.isNetworkAvailable(activity)) {
                Intent intent = new Intent(activity, ShiliaoActivity.class);
                // title is the subcategory text. ShiliaoActivity receives no bcid, only the cid
                // chosen by index from the table above.
                intent.putExtra("title", fullName);
                intent.putExtra("cid", titleId[index]);
                intent.putExtra("pre_title", preTitle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
            } else {
                // Shown instead of starting a screen, so the user stays where they are.
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        } else if ("食材".equals(bTitle)) {
            // 食材
            ArrayList<LanmuMaterialCategoryInfo> list = CategoryParser.parseCategoryList(
                    StorageUtils.readAsset(activity, "CategoryList.txt"),
                    "食材");
            // The list comes from parsing the bundled asset CategoryList.txt for the 食材 section on
            // every tap, on the caller's thread. list.get(index) assumes the parsed list holds the
            // subcategories in the same order as the JSON's 食材 row, which has eight entries from
            // 畜类 to 水果. An index at or past the list's size throws IndexOutOfBoundsException.
            Intent intent1 = new Intent(activity, LanmuMaterialListActivity.class);
            intent1.putExtra("title", fullName);
            // st is 0 for 五谷 and 水果 and 1 for every other subcategory, the same "st" values those
            // entries carry in the JSON. It is an int extra, unlike the string rt used elsewhere.
            if (!"五谷".equals(fullName) && !"水果".equals(fullName)) {
                intent1.putExtra("st", 1);
            } else {
                intent1.putExtra("st", 0);
            }
            // Only the chosen entry's content is sent, not the whole parsed list.
            intent1.putExtra("content", list.get(index).content);
            intent1.putExtra("pre_title", preTitle);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("厨具".equals(bTitle)) {
            // 厨具
            String[] titleId = {"20007", "20008", "20009", "20010", "20011", "20012", "20013", "20014", "20016",
                    "20017", "20018", "20019", "20020", "20021", "20022", "20023", "20024", "20025", "20026",
                    "20027", "20028", "20029", "20030"};
            // 厨具 and 场景 search by an id string rather than the name. The same titleId[index] goes
            // into keywords and into a second extra: tools here, scene below. This table has
            // twenty-three ids, so index must stay below 23. For example, 空气炸锅 at position 8 sends
            // 20016, because the sequence skips 20015. No overridePendingTransition follows here.
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", titleId[index]);
            intent1.putExtra("title", fullName);
            // tools repeats the id already sent as keywords; 场景 fills the scene extra in the same
            // way.
            intent1.putExtra("tools", titleId[index]);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
        } else if ("场景".equals(bTitle)) {
            // 场景
            String[] titleId = {"20001", "20002", "20003", "20004", "20005"};
            // Five scene ids, 20001 to 20005 in JSON order, so 野餐 at position 1 sends 20002 as
            // both keywords and scene.
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", titleId[index]);
            intent1.putExtra("title", fullName);
            intent1.putExtra("scene", titleId[index]);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("疾病调理".equals(bTitle)) {
            // Thirty-seven ids in the JSON's 疾病调理 order, which is not numeric: 前列腺 at position 13
            // maps to 160. The ShiliaoActivity launch needs a connection. Before starting, the
            // branch logs the event msj4_shiliaoList with value listToDetail, so the count covers
            // only launches that go ahead.
            String[] titleId = {"165", "167", "171", "172", "173", "175", "178", "179", "180", "183", "187",
                    "191", "196", "160", "161", "162", "163", "164", "169", "170", "174", "177", "184",
                    "188", "192", "168", "176", "181", "182", "185", "186", "190", "193", "194", "195",
                    "166", "189"}; //疾病
            if (NetworkHelper.isNetworkAvailable(activity)) {
                // Logged only inside the online branch, so offline taps are never counted.
                StatisticsHelper.logEvent(activity, "msj4_shiliaoList", "listToDetail");
                // Same destination and extras as 人群: only title, cid and pre_title.
                Intent intent = new Intent(activity, ShiliaoActivity.class);
                intent.putExtra("title", fullName);
                intent.putExtra("cid", titleId[index]);
                intent.putExtra("pre_title", preTitle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
            } else {
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        } else if ("脏腑调理".equals(bTitle)) {
            // Twenty-seven ids for 脏腑调理. The jump from 251 to 275 and then back to 233 follows the
            // JSON row, where 咳喘 (275) comes before 气血双补 (233). The network gate, event logging
            // and extras are the same as in 疾病调理.
            String[] titleId = {"226", "227", "228", "229", "230", "231", "232", "234", "235", "236", "237", "238",
                    "239", "240", "241", "242", "246", "247", "248", "251", "275", "233", "243", "244", "245", "249",
                    "250"}; //脏腑
            if (NetworkHelper.isNetworkAvailable(activity)) {
                StatisticsHelper.logEvent(activity, "msj4_shiliaoList", "listToDetail");
                Intent intent = new Intent(activity, ShiliaoActivity.class);
                intent.putExtra("title", fullName);
                intent.putExtra("cid", titleId[index]);
                intent.putExtra("pre_title", preTitle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
            } else {
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        } else if ("功能性调理".equals(bTitle)) {
            // Twenty-seven ids for 功能性调理. 夜尿多 at position 11 maps to 209 although its neighbours
            // are 224 and 200, again following the JSON order. Same network gate and event as the
            // two branches above.
            String[] titleId = {"198", "199", "203", "212", "214", "215", "219", "220", "222", "223",
                    "224", "209", "200", "201", "202", "204", "205", "206", "207", "208", "210", "211",
                    "213", "216", "217", "218", "221"}; // 功能性
            if (NetworkHelper.isNetworkAvailable(activity)) {
                StatisticsHelper.logEvent(activity, "msj4_shiliaoList", "listToDetail");
                Intent intent = new Intent(activity, ShiliaoActivity.class);
                intent.putExtra("title", fullName);
                intent.putExtra("cid", titleId[index]);
                intent.putExtra("pre_title", preTitle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
            } else {
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        } else if ("工艺".equals(bTitle)) {
            // 工艺, 时间 and 口味 search by the display text as keywords and add an int flag that
            // differs per branch: 4, 1 and 3. index is not used in these branches, so any value is
            // accepted. rt is "0" here and for 口味, and "1" for 时间.
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            // keywords is the technique name itself, for example 炖. Its JSON "d" value of 124 is
            // not sent.
            intent1.putExtra("keywords", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("flag", 4);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("时间".equals(bTitle)) {
            // For 时间 the keyword is the bucket label itself, such as <30分钟, not the numeric "d"
            // the JSON gives it (4 for that label).
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("rt", "1");
            intent1.putExtra("flag", 1);
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("口味".equals(bTitle)) {
            // Last branch. A bTitle that matches none of the eighteen titles leaves the method
            // without starting anything.
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            // The flavour name goes out as keywords, for example 麻辣味, and its JSON id 177 is not
            // sent.
            intent1.putExtra("flag", 3);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        }
    }

    /**
     * Turns categoriesJson into three parallel arrays indexed by category i and subcategory j:
     * names from "t", image addresses from "i". It reads only the "t", "d" and "i" keys; keys such
     * as "dt", "st", "td" and "ds" are skipped. Every category needs a "d" array of objects, each
     * with a "t" string, or getJSONArray, getJSONObject or getString throws. Any exception is
     * caught and only printed, so a failure partway keeps the rows filled so far and leaves later
     * rows null.
     */
    private void parseCategoryJson() {
        JSONArray categories;
        try {
            // The whole text is parsed up front. If this throws, no field has been reassigned yet:
            // categoryNames and subcategoryNames keep their literal defaults and
            // subcategoryImageUrls stays null.
            categories = new JSONArray(categoriesJson);
            // All three outer arrays are sized by the JSON's category count, eighteen for the
            // embedded text.
            categoryNames = new String[categories.length()];
            // The literal subcategoryNames rows are discarded here, so at runtime the JSON decides
            // every row. The literals matter only if parsing fails at the first step.
            subcategoryNames = new String[categories.length()][];
            // From here on subcategoryImageUrls is non-null, but each of its rows stays null until
            // the loop reaches it.
            subcategoryImageUrls = new String[categories.length()][];
            // i counts JSON categories, so the category order in the text defines every index
            // other code relies on, including the positions openCategory searches.
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                // getString throws if "t" is missing, which would abort the rest of the parse.
                categoryNames[i] = category.getString("t");
                // The category-level "d" is an array for every category in the embedded text. In
                // some rows the subcategory-level "d" holds an id string or number instead, and
                // this loop never reads that.
                JSONArray subcategories = category.getJSONArray("d");
                // Each row is sized to its own category, so rows differ in length: 6 for 实用分类, 34
                // for 各地小吃, 8 for 时间.
                subcategoryNames[i] = new String[subcategories.length()];
                subcategoryImageUrls[i] = new String[subcategories.length()];
                // j is the subcategory's position, the same value openCategoryPage later receives
                // as index.
                for (int j = 0; j < subcategories.length(); j++) {
                    // Under 食材 each subcategory object also carries a nested "ds" list, holding
                    // either strings or objects. Only its "t" and "i" are taken here.
                    JSONObject subcategory = subcategories.getJSONObject(j);
                    subcategoryNames[i][j] = subcategory.getString("t");
                    // JSONObject.isNull is true both when "i" is absent and when it holds JSON
                    // null. Entries without an image, such as every 工艺, 时间 and 口味 entry, therefore
                    // get an empty string instead of throwing.
                    if (!subcategory.isNull("i")) {
                        // The JSON text escapes each slash as \/, and the parser returns a plain
                        // slash in the stored string.
                        subcategoryImageUrls[i][j] = subcategory.getString("i");
                    } else {
                        // An empty string rather than null lets readers use the entry without a
                        // null check.
                        subcategoryImageUrls[i][j] = "";
                    }
                }
            }
        } catch (Exception e) {
            // Only prints the stack trace. The constructor goes on to buildChildNames with the
            // arrays in whatever state the parse reached.
            e.printStackTrace();
        }
    }

    // 工艺、口味、难度、时间、时间上限、人数
    String optionsJson1 = "[{\"id\":\"112\",\"name\":\"\u6252\"},{\"id\":\"113\",\"name\":\"\u62d4\u4e1d\"},{\"id\":\"114\",\"name\":\"\u7206\"},{\"id\":\"119\",\"name\":\"\u7cd6\u8638\"},{\"id\":\"123\",\"name\":\"\u6c46\"},{\"id\":\"124\",\"name\":\"\u7096\"},{\"id\":\"127\",\"name\":\"\u70e9\"},{\"id\":\"129\",\"name\":\"\u714e\"},{\"id\":\"130\",\"name\":\"\u70e4\"},{\"id\":\"132\",\"name\":\"\u9171\"},{\"id\":\"133\",\"name\":\"\u814a\"},{\"id\":\"134\",\"name\":\"\u814c\"},{\"id\":\"136\",\"name\":\"\u51bb\"},{\"id\":\"138\",\"name\":\"\u5364\"},{\"id\":\"139\",\"name\":\"\u718f\"},{\"id\":\"140\",\"name\":\"\u709d\"},{\"id\":\"141\",\"name\":\"\u62cc\"},{\"id\":\"142\",\"name\":\"\u7198\"},{\"id\":\"144\",\"name\":\"\u7116\"},{\"id\":\"147\",\"name\":\"\u7172\"},{\"id\":\"148\",\"name\":\"\u7802\u9505\"},{\"id\":\"149\",\"name\":\"\u70e7\"},{\"id\":\"153\",\"name\":\"\u70b8\"},{\"id\":\"156\",\"name\":\"\u84b8\"},{\"id\":\"192\",\"name\":\"\u7092\"},{\"id\":\"193\",\"name\":\"\u707c\"},{\"id\":\"194\",\"name\":\"\u716e\"},{\"id\":\"220\",\"name\":\"\u70d8\u7119\"},{\"id\":\"251\",\"name\":\"\u5fae\u6ce2\"},{\"id\":\"252\",\"name\":\"\u70d9\"},{\"id\":\"253\",\"name\":\"\u69a8\u6c41\"},{\"id\":\"255\",\"name\":\"\u5e72\u9505\"},{\"id\":\"256\",\"name\":\"\u6ce1\"},{\"id\":\"259\",\"name\":\"\u5176\u4ed6\"},{\"id\":\"260\",\"name\":\"\u5e72\u7178\"},{\"id\":\"261\",\"name\":\"\u7168\"},{\"id\":\"262\",\"name\":\"\u7117\"}]";
    /**
     * Second group, at index 1 of optionsJsonAll. Like the first, it is a JSON array of objects
     * with string "id" and "name" fields; here the ids ascend from 160 to 266.
     */
    String optionsJson2 = "[{\"id\":\"160\",\"name\":\"\u54b8\u9c9c\u5473\"},{\"id\":\"162\",\"name\":\"\u8471\u9999\u5473\"},{\"id\":\"164\",\"name\":\"\u8c46\u74e3\u5473\"},{\"id\":\"165\",\"name\":\"\u602a\u5473\"},{\"id\":\"166\",\"name\":\"\u679c\u5473\"},{\"id\":\"167\",\"name\":\"\u7ea2\u6cb9\u5473\"},{\"id\":\"168\",\"name\":\"\u5bb6\u5e38\u5473\"},{\"id\":\"169\",\"name\":\"\u59dc\u6c41\u5473\"},{\"id\":\"170\",\"name\":\"\u9171\u9999\u5473\"},{\"id\":\"171\",\"name\":\"\u6912\u9ebb\u5473\"},{\"id\":\"172\",\"name\":\"\u82a5\u672b\u5473\"},{\"id\":\"173\",\"name\":\"\u5496\u55b1\u5473\"},{\"id\":\"174\",\"name\":\"\u82e6\u9999\u5473\"},{\"id\":\"176\",\"name\":\"\u9ebb\u9171\u5473\"},{\"id\":\"177\",\"name\":\"\u9ebb\u8fa3\u5473\"},{\"id\":\"179\",\"name\":\"\u8304\u6c41\u5473\"},{\"id\":\"180\",\"name\":\"\u9178\u8fa3\u5473\"},{\"id\":\"182\",\"name\":\"\u9178\u751c\u5473\"},{\"id\":\"183\",\"name\":\"\u849c\u9999\u5473\"},{\"id\":\"185\",\"name\":\"\u751c\u5473\"},{\"id\":\"186\",\"name\":\"\u4e94\u9999\u5473\"},{\"id\":\"187\",\"name\":\"\u9999\u8fa3\u5473\"},{\"id\":\"188\",\"name\":\"\u9c7c\u9999\u5473\"},{\"id\":\"189\",\"name\":\"\u5176\u4ed6\"},{\"id\":\"257\",\"name\":\"\u5976\u9999\u5473\"},{\"id\":\"264\",\"name\":\"\u9ed1\u6912\u5473\"},{\"id\":\"265\",\"name\":\"\u7cca\u8fa3\u5473\"},{\"id\":\"266\",\"name\":\"\u9178\u5473\"}]";
    /**
     * Third group, with ids 1 to 6 in order.
     */
    String optionsJson3 = "[{\"id\":\"1\",\"name\":\"\u65b0\u624b\u5c1d\u8bd5\"},{\"id\":\"2\",\"name\":\"\u521d\u7ea7\u5165\u95e8\"},{\"id\":\"3\",\"name\":\"\u521d\u4e2d\u6c34\u5e73\"},{\"id\":\"4\",\"name\":\"\u4e2d\u7ea7\u638c\u52fa\"},{\"id\":\"5\",\"name\":\"\u9ad8\u7ea7\u53a8\u5e08\"},{\"id\":\"6\",\"name\":\"\u53a8\u795e\u7ea7\"}]";
    /**
     * Fourth group, with ids 1 to 10 in order.
     */
    String optionsJson4 = "[{\"id\":\"1\",\"name\":\"5\u5206\u949f\"},{\"id\":\"2\",\"name\":\"10\u5206\u949f\"},{\"id\":\"3\",\"name\":\"15\u5206\u949f\"},{\"id\":\"4\",\"name\":\"30\u5206\u949f\"},{\"id\":\"5\",\"name\":\"60\u5206\u949f\"},{\"id\":\"6\",\"name\":\"90\u5206\u949f\"},{\"id\":\"7\",\"name\":\"2\u5c0f\u65f6\"},{\"id\":\"8\",\"name\":\"\u6570\u5c0f\u65f6\"},{\"id\":\"9\",\"name\":\"\u4e00\u5929\"},{\"id\":\"10\",\"name\":\"\u6570\u5929\"}]";
    /**
     * Fifth group: the same ten ids as the fourth, each name prefixed with <.
     */
    String optionsJson5 = "[{\"id\":\"1\",\"name\":\"<5\u5206\u949f\"},{\"id\":\"2\",\"name\":\"<10\u5206\u949f\"},{\"id\":\"3\",\"name\":\"<15\u5206\u949f\"},{\"id\":\"4\",\"name\":\"<30\u5206\u949f\"},{\"id\":\"5\",\"name\":\"<60\u5206\u949f\"},{\"id\":\"6\",\"name\":\"<90\u5206\u949f\"},{\"id\":\"7\",\"name\":\"<2\u5c0f\u65f6\"},{\"id\":\"8\",\"name\":\"<\u6570\u5c0f\u65f6\"},{\"id\":\"9\",\"name\":\"<\u4e00\u5929\"},{\"id\":\"10\",\"name\":\"<\u6570\u5929\"}]";
    /**
     * Sixth group. Its ids run 1, 2, 3, 6, 4, 5 in list order, so a caller must not treat an id as
     * a position.
     */
    String optionsJson6 = "[{\"id\":\"1\",\"name\":\"1\u4eba\u4efd\"},{\"id\":\"2\",\"name\":\"2\u4eba\u4efd\"},{\"id\":\"3\",\"name\":\"3\u4eba\u4efd\"},{\"id\":\"6\",\"name\":\"4\u4eba\u4efd\"},{\"id\":\"4\",\"name\":\"5\u4eba\u4efd\"},{\"id\":\"5\",\"name\":\"\u672a\u77e5\"}]";
    /**
     * The order here defines getDishOptions' id parameter: 0 is the first string and 5 the sixth.
     * This field must stay below the six strings, because instance initializers run top to bottom
     * and a string declared later would still be null when this array is built.
     */
    String[] optionsJsonAll = new String[]{optionsJson1, optionsJson2, optionsJson3, optionsJson4, optionsJson5, optionsJson6};

    /**
     * Parses the chosen group into a new list of DishOption objects on every call, so a caller can
     * change its result without affecting later calls. id must be 0 to 5; any other value throws
     * ArrayIndexOutOfBoundsException before parsing starts. The anonymous TypeToken subclass gives
     * Gson the generic type ArrayList<DishOption>, which a plain class literal cannot carry
     * because of type erasure.
     */
    public ArrayList<DishOption> getDishOptions(int id) {
        // Created on first use, so no Gson is built unless options are requested.
        if (gson == null) {
            gson = new Gson();
        }
        // fromJson parses the whole string each time. Only the Gson instance is kept between
        // calls, never a parsed list.
        return gson.fromJson(optionsJsonAll[id], new TypeToken<ArrayList<DishOption>>() {
        }.getType());
    }
}
