package com.caltarel.meishi.category;

import android.util.SparseArray;

import com.caltarel.meishi.R;
import java.util.List;

/**
 * Fixed lookup tables for recipe categories, all indexed by the position of a top-level category.
 * Rows of subcategoryNames differ in length, so a sub-index is valid only within its own row.
 */
public final class CategoryCatalog {

	com.a.a.f gson;

	/**
	 * Index i here, in categoryNames and in subcategoryNames all describe the same category. Each
	 * array holds 18 entries, so inserting, removing or reordering in one needs the same change in
	 * the other two.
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
	 * Same order as drawableIds: index 0, 实用分类, goes with cate_fenlei_5, and index 17, 口味, goes
	 * with cate_kouwei_5.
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
	 */
	public String[][] itemIds = null;

	/**
	 * Starts empty, and get on a key with no entry returns null.
	 */
	private SparseArray<List<String>> childNames = new SparseArray<List<String>>();

}
