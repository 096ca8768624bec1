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
import com.caltarel.meishi.util.NetworkUtil;
import com.caltarel.meishi.mode.DishOption;
import com.caltarel.meishi.mode.LanmuMaterialCategoryInfo;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.LanmuMaterialListActivity;
import com.caltarel.meishi.ui.ShiliaoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton, built eagerly when the class loads, so the category JSON is parsed
 * exactly once and every caller shares the same arrays.
 */
public final class CategoryCatalog {
    private static CategoryCatalog instance = new CategoryCatalog();

    public static CategoryCatalog getInstance() {
        return instance;
    }

    /**
     * Keyed by category position in the parsed JSON. Each value lists that category's subcategory
     * names in JSON order, so indexOf gives the same index that openCategoryPage uses on its
     * titleId tables.
     */
    private SparseArray<List<String>> childNames = new SparseArray<List<String>>();

    static class CategoryNode {
        public String name;
        public String id;
        public ArrayList<CategoryNode> children;
    }

    /**
     * Parallel to the subcategory names: itemIds[i][j] is the "i" value of subcategory j in
     * category i, or "" when that key is absent or null.
     */
    public String[][] itemIds = null;

    private CategoryCatalog() {
        // Parsing has to come first, because buildChildNames reads the category and subcategory
        // arrays that parseCategoryJson fills.
        parseCategoryJson();
        buildChildNames();
    }

    private void buildChildNames() {
        for (int i = 0; i < categoryNames.length; i++) {
            // Arrays.asList returns a fixed-size view backed by the array, not a copy, so lookups
            // see whatever parseCategoryJson stored.
            childNames.put(i, Arrays.asList(subcategoryNames[i]));
        }
    }

    // 查找子分类所属的大类，再打开对应页面
    public static void openCategory(Activity activity, String category, String preTitle) {
        CategoryCatalog catalog = getInstance();
        int indexOfSubcategory = -1;
        String titleBar = "";

        // Categories are scanned in JSON order and the loop stops at the first hit, so a name that
        // appears under two categories always resolves to the earlier one.
        for (int i = 0; i < catalog.categoryNames.length; i++) {
            int index = catalog.childNames.get(i).indexOf(category);
            if (index > -1) {
                titleBar = catalog.categoryNames[i];
                indexOfSubcategory = index;
                break;
            }
        }

        // If the name matches no subcategory, nothing opens and no error is shown.
        if (!TextUtils.isEmpty(titleBar) && indexOfSubcategory != -1) {
            openCategoryPage(activity, titleBar, category, indexOfSubcategory, preTitle);
        }
    }

    /**
     * index must be the subcategory's position within bTitle's list, as found by openCategory.
     * Each titleId table below is parallel to that list, so reordering the JSON without reordering
     * the table sends the wrong cid, and an index past a table's end throws
     * ArrayIndexOutOfBoundsException. An unmatched bTitle is a no-op.
     */
    public static void openCategoryPage(Activity activity, String bTitle, String fullName, int index, String preTitle) {
        // A null or empty back-button label falls back to a fixed default.
        if (TextUtils.isEmpty(preTitle)) {
            preTitle = "返回";
        }
        if ("实用分类".equals(bTitle)) {
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("keywords", fullName);
            intent.putExtra("title", fullName);
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("rt", "1");
            intent.putExtra("filter_type", 5);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("每日三餐".equals(bTitle)) {
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("is_recommend_list", true);
            intent.putExtra("title", "每日三餐");
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("sancan_time", fullName);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("主食".equals(bTitle)) {
            Intent intent = new Intent(activity, FilterResultActivity.class);
            intent.putExtra("keywords", fullName);
            intent.putExtra("title", fullName);
            intent.putExtra("pre_title", preTitle);
            intent.putExtra("rt", "1");
            intent.putExtra("filter_type", 5);
            activity.startActivity(intent);
        } else if ("家常菜谱".equals(bTitle)) {
            String[] titleId = {"6", "5", "74", "388", "389", "390", "272", "273", "11",
                    "75", "59", "343", "77", "57", "62", "72", "12", "73", "58", "61"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("bcid", "13");
            intent1.putExtra("cid", titleId[index]);
            intent1.putExtra("bclassname", "菜谱大全");
            intent1.putExtra("classname", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("filter_type", 0);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("中华菜系".equals(bTitle)) {
            String[] titleId = {"41", "42", "43", "44", "45", "46", "47", "48", "49", "50",
                    "51", "52", "53", "54", "55", "56", "268", "269", "385", "154", "155"};
            Intent intent = new Intent(activity, FilterResultActivity.class);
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
            String[] titleId = {"78", "79", "80", "81", "82", "83", "84", "85", "86", "87", "89",
                    "90", "91", "92", "93", "94", "95", "96", "97", "98", "99", "100", "101", "102",
                    "103", "104", "105", "106", "107", "108", "109", "110", "344", "88"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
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
            String[] titleId = {"63", "64", "65", "66", "67", "68", "69", "70", "156", "378", "379", "380", "381", "382", "383", "71"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("bcid", "10");
            intent1.putExtra("cid", fullName);
            intent1.putExtra("bclassname", "外国菜谱");
            intent1.putExtra("classname", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("filter_type", 0);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("烘焙".equals(bTitle)) {
            // Example: index 3 sends cid "371" with bcid "369".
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
            // The diet-therapy pages only start when a network is available. Otherwise a toast is
            // shown and no activity is launched.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                Intent intent = new Intent(activity, ShiliaoActivity.class);
                intent.putExtra("title", fullName);
                intent.putExtra("cid", titleId[index]);
                intent.putExtra("pre_title", preTitle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
            } else {
                Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        } else if ("食材".equals(bTitle)) {
            // 食材
            ArrayList<LanmuMaterialCategoryInfo> list = CategoryParser.parseCategoryList(
                    StorageUtils.readAsset(activity, "CategoryList.txt"),
                    "食材");
            Intent intent1 = new Intent(activity, LanmuMaterialListActivity.class);
            intent1.putExtra("title", fullName);
            // "st" is 0 only for 五谷 and 水果, and 1 for every other ingredient group.
            if (!"五谷".equals(fullName) && !"水果".equals(fullName)) {
                intent1.putExtra("st", 1);
            } else {
                intent1.putExtra("st", 0);
            }
            intent1.putExtra("content", list.get(index).content);
            intent1.putExtra("pre_title", preTitle);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("厨具".equals(bTitle)) {
            // 厨具
            String[] titleId = {"20007", "20008", "20009", "20010", "20011", "20012", "20013", "20014", "20016",
                    "20017", "20018", "20019", "20020", "20021", "20022", "20023", "20024", "20025", "20026",
                    "20027", "20028", "20029", "20030"};
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            // For 厨具 and 场景 the numeric id is sent both as the keywords and in its own extra
            // ("tools" or "scene"), rather than the display name.
            intent1.putExtra("keywords", titleId[index]);
            intent1.putExtra("title", fullName);
            intent1.putExtra("tools", titleId[index]);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
        } else if ("场景".equals(bTitle)) {
            // 场景
            String[] titleId = {"20001", "20002", "20003", "20004", "20005"};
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
            String[] titleId = {"165", "167", "171", "172", "173", "175", "178", "179", "180", "183", "187",
                    "191", "196", "160", "161", "162", "163", "164", "169", "170", "174", "177", "184",
                    "188", "192", "168", "176", "181", "182", "185", "186", "190", "193", "194", "195",
                    "166", "189"}; //疾病
            if (NetworkUtil.isNetworkAvailable(activity)) {
                // Only the three 调理 branches log this event, and only after the network check
                // passes, so offline taps are not counted.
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
        } else if ("脏腑调理".equals(bTitle)) {
            String[] titleId = {"226", "227", "228", "229", "230", "231", "232", "234", "235", "236", "237", "238",
                    "239", "240", "241", "242", "246", "247", "248", "251", "275", "233", "243", "244", "245", "249",
                    "250"}; //脏腑
            if (NetworkUtil.isNetworkAvailable(activity)) {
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
            String[] titleId = {"198", "199", "203", "212", "214", "215", "219", "220", "222", "223",
                    "224", "209", "200", "201", "202", "204", "205", "206", "207", "208", "210", "211",
                    "213", "216", "217", "218", "221"}; // 功能性
            if (NetworkUtil.isNetworkAvailable(activity)) {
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
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("flag", 4);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        } else if ("时间".equals(bTitle)) {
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
            Intent intent1 = new Intent(activity, FilterResultActivity.class);
            intent1.putExtra("keywords", fullName);
            intent1.putExtra("title", fullName);
            intent1.putExtra("pre_title", preTitle);
            intent1.putExtra("flag", 3);
            intent1.putExtra("rt", "0");
            intent1.putExtra("filter_type", 5);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.my_right_in, R.anim.hold);
        }
    }

    /**
     * Expected shape: an array of {"t": category name, "d": [{"t": subcategory name, "i": optional
     * id}]}. Any parse error is caught and printed, so the arrays keep whatever was filled before
     * the failure and the constructor still finishes.
     */
    private void parseCategoryJson() {
        JSONArray categories;
        try {
            categories = new JSONArray(categoriesJson);
            // All three outer arrays are sized from the same JSON array, so the category,
            // subcategory and id arrays always share their outer length.
            categoryNames = new String[categories.length()];
            subcategoryNames = new String[categories.length()][];
            itemIds = new String[categories.length()][];
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                categoryNames[i] = category.getString("t");
                JSONArray subcategories = category.getJSONArray("d");
                subcategoryNames[i] = new String[subcategories.length()];
                itemIds[i] = new String[subcategories.length()];
                for (int j = 0; j < subcategories.length(); j++) {
                    JSONObject subcategory = subcategories.getJSONObject(j);
                    subcategoryNames[i][j] = subcategory.getString("t");
                    // isNull is true both for a missing key and for an explicit JSON null, so both
                    // become "".
                    if (!subcategory.isNull("i")) {
                        itemIds[i][j] = subcategory.getString("i");
                    } else {
                        itemIds[i][j] = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use by getDishOptions and then reused.
     */
    com.a.a.f gson;

    // 工艺、口味、难度、时间、时间上限、人数
    String optionsJson1 = "[{\"id\":\"112\",\"name\":\"\u6252\"},{\"id\":\"113\",\"name\":\"\u62d4\u4e1d\"},{\"id\":\"114\",\"name\":\"\u7206\"},{\"id\":\"119\",\"name\":\"\u7cd6\u8638\"},{\"id\":\"123\",\"name\":\"\u6c46\"},{\"id\":\"124\",\"name\":\"\u7096\"},{\"id\":\"127\",\"name\":\"\u70e9\"},{\"id\":\"129\",\"name\":\"\u714e\"},{\"id\":\"130\",\"name\":\"\u70e4\"},{\"id\":\"132\",\"name\":\"\u9171\"},{\"id\":\"133\",\"name\":\"\u814a\"},{\"id\":\"134\",\"name\":\"\u814c\"},{\"id\":\"136\",\"name\":\"\u51bb\"},{\"id\":\"138\",\"name\":\"\u5364\"},{\"id\":\"139\",\"name\":\"\u718f\"},{\"id\":\"140\",\"name\":\"\u709d\"},{\"id\":\"141\",\"name\":\"\u62cc\"},{\"id\":\"142\",\"name\":\"\u7198\"},{\"id\":\"144\",\"name\":\"\u7116\"},{\"id\":\"147\",\"name\":\"\u7172\"},{\"id\":\"148\",\"name\":\"\u7802\u9505\"},{\"id\":\"149\",\"name\":\"\u70e7\"},{\"id\":\"153\",\"name\":\"\u70b8\"},{\"id\":\"156\",\"name\":\"\u84b8\"},{\"id\":\"192\",\"name\":\"\u7092\"},{\"id\":\"193\",\"name\":\"\u707c\"},{\"id\":\"194\",\"name\":\"\u716e\"},{\"id\":\"220\",\"name\":\"\u70d8\u7119\"},{\"id\":\"251\",\"name\":\"\u5fae\u6ce2\"},{\"id\":\"252\",\"name\":\"\u70d9\"},{\"id\":\"253\",\"name\":\"\u69a8\u6c41\"},{\"id\":\"255\",\"name\":\"\u5e72\u9505\"},{\"id\":\"256\",\"name\":\"\u6ce1\"},{\"id\":\"259\",\"name\":\"\u5176\u4ed6\"},{\"id\":\"260\",\"name\":\"\u5e72\u7178\"},{\"id\":\"261\",\"name\":\"\u7168\"},{\"id\":\"262\",\"name\":\"\u7117\"}]";
    String optionsJson2 = "[{\"id\":\"160\",\"name\":\"\u54b8\u9c9c\u5473\"},{\"id\":\"162\",\"name\":\"\u8471\u9999\u5473\"},{\"id\":\"164\",\"name\":\"\u8c46\u74e3\u5473\"},{\"id\":\"165\",\"name\":\"\u602a\u5473\"},{\"id\":\"166\",\"name\":\"\u679c\u5473\"},{\"id\":\"167\",\"name\":\"\u7ea2\u6cb9\u5473\"},{\"id\":\"168\",\"name\":\"\u5bb6\u5e38\u5473\"},{\"id\":\"169\",\"name\":\"\u59dc\u6c41\u5473\"},{\"id\":\"170\",\"name\":\"\u9171\u9999\u5473\"},{\"id\":\"171\",\"name\":\"\u6912\u9ebb\u5473\"},{\"id\":\"172\",\"name\":\"\u82a5\u672b\u5473\"},{\"id\":\"173\",\"name\":\"\u5496\u55b1\u5473\"},{\"id\":\"174\",\"name\":\"\u82e6\u9999\u5473\"},{\"id\":\"176\",\"name\":\"\u9ebb\u9171\u5473\"},{\"id\":\"177\",\"name\":\"\u9ebb\u8fa3\u5473\"},{\"id\":\"179\",\"name\":\"\u8304\u6c41\u5473\"},{\"id\":\"180\",\"name\":\"\u9178\u8fa3\u5473\"},{\"id\":\"182\",\"name\":\"\u9178\u751c\u5473\"},{\"id\":\"183\",\"name\":\"\u849c\u9999\u5473\"},{\"id\":\"185\",\"name\":\"\u751c\u5473\"},{\"id\":\"186\",\"name\":\"\u4e94\u9999\u5473\"},{\"id\":\"187\",\"name\":\"\u9999\u8fa3\u5473\"},{\"id\":\"188\",\"name\":\"\u9c7c\u9999\u5473\"},{\"id\":\"189\",\"name\":\"\u5176\u4ed6\"},{\"id\":\"257\",\"name\":\"\u5976\u9999\u5473\"},{\"id\":\"264\",\"name\":\"\u9ed1\u6912\u5473\"},{\"id\":\"265\",\"name\":\"\u7cca\u8fa3\u5473\"},{\"id\":\"266\",\"name\":\"\u9178\u5473\"}]";
    String optionsJson3 = "[{\"id\":\"1\",\"name\":\"\u65b0\u624b\u5c1d\u8bd5\"},{\"id\":\"2\",\"name\":\"\u521d\u7ea7\u5165\u95e8\"},{\"id\":\"3\",\"name\":\"\u521d\u4e2d\u6c34\u5e73\"},{\"id\":\"4\",\"name\":\"\u4e2d\u7ea7\u638c\u52fa\"},{\"id\":\"5\",\"name\":\"\u9ad8\u7ea7\u53a8\u5e08\"},{\"id\":\"6\",\"name\":\"\u53a8\u795e\u7ea7\"}]";
    String optionsJson4 = "[{\"id\":\"1\",\"name\":\"5\u5206\u949f\"},{\"id\":\"2\",\"name\":\"10\u5206\u949f\"},{\"id\":\"3\",\"name\":\"15\u5206\u949f\"},{\"id\":\"4\",\"name\":\"30\u5206\u949f\"},{\"id\":\"5\",\"name\":\"60\u5206\u949f\"},{\"id\":\"6\",\"name\":\"90\u5206\u949f\"},{\"id\":\"7\",\"name\":\"2\u5c0f\u65f6\"},{\"id\":\"8\",\"name\":\"\u6570\u5c0f\u65f6\"},{\"id\":\"9\",\"name\":\"\u4e00\u5929\"},{\"id\":\"10\",\"name\":\"\u6570\u5929\"}]";
    String optionsJson5 = "[{\"id\":\"1\",\"name\":\"<5\u5206\u949f\"},{\"id\":\"2\",\"name\":\"<10\u5206\u949f\"},{\"id\":\"3\",\"name\":\"<15\u5206\u949f\"},{\"id\":\"4\",\"name\":\"<30\u5206\u949f\"},{\"id\":\"5\",\"name\":\"<60\u5206\u949f\"},{\"id\":\"6\",\"name\":\"<90\u5206\u949f\"},{\"id\":\"7\",\"name\":\"<2\u5c0f\u65f6\"},{\"id\":\"8\",\"name\":\"<\u6570\u5c0f\u65f6\"},{\"id\":\"9\",\"name\":\"<\u4e00\u5929\"},{\"id\":\"10\",\"name\":\"<\u6570\u5929\"}]";
    /**
     * Ids here are not in ascending order of position, so an id must be read from the entry
     * itself, never derived from its place in the list.
     */
    String optionsJson6 = "[{\"id\":\"1\",\"name\":\"1\u4eba\u4efd\"},{\"id\":\"2\",\"name\":\"2\u4eba\u4efd\"},{\"id\":\"3\",\"name\":\"3\u4eba\u4efd\"},{\"id\":\"6\",\"name\":\"4\u4eba\u4efd\"},{\"id\":\"4\",\"name\":\"5\u4eba\u4efd\"},{\"id\":\"5\",\"name\":\"\u672a\u77e5\"}]";
    /**
     * Field initializers run in textual order, so this array must stay declared after the six
     * strings it holds. Otherwise it would capture nulls. Its order matches the comment above the
     * strings: 0 工艺, 1 口味, 2 难度, 3 时间, 4 时间上限, 5 人数.
     */
    String[] optionsJsonAll = new String[]{optionsJson1, optionsJson2, optionsJson3, optionsJson4, optionsJson5, optionsJson6};

    /**
     * id selects an entry of optionsJsonAll and must be 0 to 5. Any other value throws
     * ArrayIndexOutOfBoundsException. Each call parses the JSON again and returns a new list.
     */
    public ArrayList<DishOption> getDishOptions(int id) {
        if (gson == null) {
            gson = new com.a.a.f();
        }
        return (ArrayList) gson.a(optionsJsonAll[id], new com.a.a.c.a_2<ArrayList<DishOption>>() {
        }.b());
    }
}
