/*
 * Converts between SQLite cursor rows and the app's dish model objects, in both directions.
 * readDetailResult fills a CookDetailResult from the first row and keeps each JSON column's raw
 * text next to its parsed form, so detailToValuesWithId can write that text back unchanged. The
 * list readers turn every row into DishInfo or ZiLanmuInfo and close the cursor. The ContentValues
 * builders go the other way for inserts and updates. One static Gson instance does every Gson
 * parse, and each JSON block is parsed in its own try, so a bad column leaves only its own fields
 * unset.
 */
package com.caltarel.meishi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.caltarel.meishi.mode.CookVideoInfo;
import com.caltarel.meishi.mode.CookingStepHolder;
import com.caltarel.meishi.mode.DishAuthorInfo;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.mode.ZiLanmuInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.CookKitchenwareInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从数据库读取对象转换为实体对象
 * 
 */
public class DishDbMapper {
	/**
	 * Shared by all the static methods here for every Gson conversion; it holds no per-call state.
	 */
	static Gson gson = new Gson();

	/**
	 * 从查询结果的游标中读取菜谱详情,确保调用之前数据库连接是打开的
	 */
	public static CookDetailResult readDetailResult(Cursor cursor) {
		CookDetailResult notes = new CookDetailResult();
		// Only the first row is read, and the cursor is neither advanced further nor closed, so
		// the caller keeps ownership of it. With an empty cursor, moveToFirst returns false and
		// the caller gets a new CookDetailResult with every field unset.
		if (cursor.moveToFirst()) {

			notes.dish_id = cursor.getString(cursor.getColumnIndex("id"));
			notes.dish_name = cursor.getString(cursor.getColumnIndex("title"));
			notes.viewed_count = cursor.getString(cursor.getColumnIndex("onclick"));
			notes.href = cursor.getString(cursor.getColumnIndex("href"));
			notes.classname = cursor.getString(cursor.getColumnIndex("classname"));
			notes.bclassname = cursor.getString(cursor.getColumnIndex("bclassname"));
			notes.fclassname = cursor.getString(cursor.getColumnIndex("fclassname"));

			notes.kouwei = cursor.getString(cursor.getColumnIndex("kouwei"));
			notes.gongyi = cursor.getString(cursor.getColumnIndex("gongyi"));
			notes.make_time_num = cursor.getString(cursor.getColumnIndex("make_time_num"));
			notes.make_time = cursor.getString(cursor.getColumnIndex("make_time"));
			notes.make_pretime = cursor.getString(cursor.getColumnIndex("make_pretime"));

			notes.make_diff = cursor.getString(cursor.getColumnIndex("make_diff"));
			notes.make_amount = cursor.getString(cursor.getColumnIndex("make_amount"));
			notes.step = cursor.getString(cursor.getColumnIndex("step"));
			notes.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));
			notes.smalltext = cursor.getString(cursor.getColumnIndex("smalltext"));

			notes.rate = cursor.getString(cursor.getColumnIndex("rate"));
			notes.video_json_str = cursor.getString(cursor.getColumnIndex("video"));
			// These five reads sit in their own try blocks, so a failure on one of these columns
			// leaves just that field null instead of aborting the whole read.
			try{
				notes.share_long_img = cursor.getString(cursor.getColumnIndex("share_image_url"));
			}catch(Exception e){}
			try{
				notes.share_long_img_pre = cursor.getString(cursor.getColumnIndex("share_image_url_p"));
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				notes.fav_num = cursor.getString(cursor.getColumnIndex("fav_num"));
			}catch(Exception e){}
			try{
				notes.comment_num = cursor.getString(cursor.getColumnIndex("comment_num"));
			}catch(Exception e){}
			try{
				notes.share_num = cursor.getString(cursor.getColumnIndex("share_num"));
			}catch(Exception e){}
			// notes.video is set only when the raw text is non-empty and gson.fromJson does not throw.
			// video_json_str always keeps the raw text, so it can be written back unchanged.
			if (!TextUtils.isEmpty(notes.video_json_str)) {
				try {
					notes.video = gson.fromJson(notes.video_json_str, CookVideoInfo.class);
				} catch (Exception e) {
				}
			}

			notes.lastdotime = cursor.getString(cursor.getColumnIndex("lastdotime"));
			notes.is_recipe = cursor.getString(cursor.getColumnIndex("is_recipe"));
			notes.is_zan = cursor.getString(cursor.getColumnIndex("is_zan"));

			notes.author_json_str = cursor.getString(cursor.getColumnIndex("author"));
			// The author column is parsed with org.json instead of Gson. The key avatar maps to
			// photo_40 and the short keys l and t map to cooking level and time. If the text is
			// null or malformed, the JSONObject constructor throws and dishAuthorInfo stays null.
			// A missing key throws later and leaves it partly filled.
			try {
				// 作者信息 - 解析
				JSONObject jsonObject = new JSONObject(notes.author_json_str);
				notes.dishAuthorInfo = new DishAuthorInfo();

				notes.dishAuthorInfo.user_id = jsonObject.getString("user_id");
				notes.dishAuthorInfo.user_name = jsonObject.getString("user_name");
				notes.dishAuthorInfo.photo_40 = jsonObject.getString("avatar");
				notes.dishAuthorInfo.author_cooking_level = jsonObject.getString("l");
				notes.dishAuthorInfo.time = jsonObject.getString("t");
				notes.dishAuthorInfo.if_v = jsonObject.getString("if_v");

			} catch (Exception e) {
				e.printStackTrace();
			}

			notes.newsphoto = cursor.getString(cursor.getColumnIndex("newsphoto"));
			notes.newsphoto_h = cursor.getInt(cursor.getColumnIndex("newsphoto_h"));
			
			notes.liaos_str = cursor.getString(cursor.getColumnIndex("liaos"));
			// The three lists are created before any parsing, so callers always get non-null
			// lists, empty when liaos is missing or malformed or when Gson returns null and addAll
			// throws.
			notes.zhuliaos = new ArrayList<ZhuliaoInfo>();
			notes.tiaoliaos = new ArrayList<FuliaoInfo>();
			notes.fuliaos = new ArrayList<FuliaoInfo>();
			// Stays null when liaos does not parse, and that skips all three ingredient blocks
			// below.
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(notes.liaos_str);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 主料、调料、副料
			if (jsonObject != null) {
				// Each ingredient group has its own try: list holds main ingredients, list_t
				// seasonings and list_f side ingredients. A missing key or bad array empties only
				// that one list.
				try {
					String str_zhuliao = jsonObject.getString("list");
					List<ZhuliaoInfo> list_t_zhuliao = gson.fromJson(str_zhuliao,
							new TypeToken<List<ZhuliaoInfo>>() {
							}.getType());
					// 主料
					notes.zhuliaos.addAll(list_t_zhuliao);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 调料
				try {
					String str_tiaoliao = jsonObject.getString("list_t");
					List<FuliaoInfo> list_t_tiaoliao = gson.fromJson(str_tiaoliao,
							new TypeToken<List<FuliaoInfo>>() {
							}.getType());
					notes.tiaoliaos.addAll(list_t_tiaoliao);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 副料
				try {
					String str_fuliao = jsonObject.getString("list_f");
					List<FuliaoInfo> list_f_fuliao = gson.fromJson(str_fuliao,
							new TypeToken<List<FuliaoInfo>>() {
							}.getType());
					notes.fuliaos.addAll(list_f_fuliao);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 菜谱作法相关的 step
			try {
				// The raw column read is inside the try. If Gson fails, zuofa stays null while
				// zuofa_str still holds the text for write-back.
				notes.zuofa_str = cursor.getString(cursor.getColumnIndex("zuofa"));
				String zuofa = notes.zuofa_str;
				// The column holds a bare array that is wrapped under the key steps before going
				// to gson.fromJson. For example [{...},{...}] becomes {"steps":[{...},{...}]}, and a null
				// column becomes {"steps":null}.
				String cookStepStr = "{\"steps\":" + zuofa + "}";
				notes.zuofa = gson.fromJson(cookStepStr, CookingStepHolder.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 厨具
			try {
				// kitchen_ware and tips are bare JSON arrays parsed straight into ArrayLists, and
				// their raw text is kept in the _str fields. A malformed value leaves the parsed
				// list null, not empty.
				notes.kitchen_ware_str = cursor.getString(cursor.getColumnIndex("kitchen_ware"));
				notes.kitchen_ware = gson.fromJson(notes.kitchen_ware_str, new TypeToken<ArrayList<CookKitchenwareInfo>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// 菜谱作法相关的 Tips
				notes.tips_str = cursor.getString(cursor.getColumnIndex("tips"));
				notes.tips = gson.fromJson(notes.tips_str, new TypeToken<ArrayList<TipCookDetailInfo>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}

			notes.yyxx = cursor.getString(cursor.getColumnIndex("yyxx"));
			// c_gongxiao is created before parsing, so it is non-null even when yyxx is absent or
			// malformed. CLevel, CColor and CNum are read in that order, so a missing CLevel stops
			// the later fields from being set.
			notes.c_gongxiao = new ArrayList<String>();
			try {
				JSONObject yyxx = new JSONObject(notes.yyxx);
				notes.c_level = yyxx.getString("CLevel");
				notes.c_color = yyxx.getString("CColor");
				notes.c_num = yyxx.getString("CNum");
				JSONArray jo_c_temp = yyxx.getJSONArray("CContent");

				// Each CContent element is appended as a string in array order, e.g. ["a","b"]
				// adds two entries. An error partway keeps the entries already added.
				for (int i = 0; i < jo_c_temp.length(); i++) {
					notes.c_gongxiao.add(jo_c_temp.getString(i));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return notes;
		}
		return notes;
	}
	
	/**
	 * Each counter is put only when CommonUtils.isBlank reports false. With all three blank the
	 * result is empty, and an update with it touches no column.
	 */
	public static ContentValues otherInfoToValues(DishCookDetailOtherInfo notes){
		ContentValues values = new ContentValues();
		
		if (!CommonUtils.isBlank(notes.share_num)) {
			values.put("share_num", notes.share_num);
		}
		
		if (!CommonUtils.isBlank(notes.comment_num)) {
			values.put("comment_num", notes.comment_num);
		}
		
		if (!CommonUtils.isBlank(notes.fav_num)) {
			values.put("fav_num", notes.fav_num);
		}
		
		return values;
	}

	/**
	 * The ContentValues is created before the id is parsed. If Integer.parseInt throws
	 * NumberFormatException, the caller gets this empty object rather than null. Text columns are
	 * added only when not blank, and the JSON columns take the raw _str texts that
	 * readDetailResult stored. The counters and is_zan are not written here; otherInfoToValues
	 * carries the counters.
	 */
	public static ContentValues detailToValuesWithId(String id, CookDetailResult notes) {

		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("id", Integer.parseInt(id));
			if (!CommonUtils.isBlank(notes.dish_name)) {
				values.put("title", notes.dish_name);
			}
			
			if (!CommonUtils.isBlank(notes.viewed_count)) {
				values.put("onclick", notes.viewed_count);
			}
			
			if (!CommonUtils.isBlank(notes.href)) {
				values.put("href", notes.href);
			}
			
			if (!CommonUtils.isBlank(notes.classname)) {
				values.put("classname", notes.classname);
			}
		
			if (!CommonUtils.isBlank(notes.bclassname)) {
				values.put("bclassname", notes.bclassname);
			}
			if (!CommonUtils.isBlank(notes.fclassname)) {
				values.put("fclassname", notes.fclassname);
			}
			
			if (!CommonUtils.isBlank(notes.kouwei)) {
				values.put("kouwei", notes.kouwei);
			}
			if (!CommonUtils.isBlank(notes.gongyi)) {
				values.put("gongyi", notes.gongyi);
			}
			if (!CommonUtils.isBlank(notes.make_time)) {
				values.put("make_time", notes.make_time);
			}
			if (!CommonUtils.isBlank(notes.make_time_num)) {
				values.put("make_time_num", notes.make_time_num);
			}
			if (!CommonUtils.isBlank(notes.make_diff)) {
				values.put("make_diff", notes.make_diff);
			}
			if (!CommonUtils.isBlank(notes.make_pretime)) {
				values.put("make_pretime", notes.make_pretime);
			}
			if (!CommonUtils.isBlank(notes.make_amount)) {
				values.put("make_amount", notes.make_amount);
			}
			if (!CommonUtils.isBlank(notes.step)) {
				values.put("step", notes.step);
			}
			if (!CommonUtils.isBlank(notes.titlepic)) {
				values.put("titlepic", notes.titlepic);
			}
			if (!CommonUtils.isBlank(notes.smalltext)) {
				values.put("smalltext", notes.smalltext);
			}
			if (!CommonUtils.isBlank(notes.is_recipe)) {
				values.put("is_recipe", notes.is_recipe);
			}
			if (!CommonUtils.isBlank(notes.author_json_str)) {
				values.put("author", notes.author_json_str);
			}
			
			if (!CommonUtils.isBlank(notes.newsphoto)) {
				values.put("newsphoto", notes.newsphoto);
			}
			// newsphoto_h is an int and has no blank check, so it is always written, including a
			// value of 0.
			values.put("newsphoto_h", notes.newsphoto_h);
			
			if (!CommonUtils.isBlank(notes.liaos_str)) {
				values.put("liaos", notes.liaos_str);
			}
			if (!CommonUtils.isBlank(notes.zuofa_str)) {
				values.put("zuofa", notes.zuofa_str);
			}
			if (!CommonUtils.isBlank(notes.tips_str)) {
				values.put("tips", notes.tips_str);
			}
			if (!CommonUtils.isBlank(notes.rate)) {
				values.put("rate", notes.rate);

			}
			if (!CommonUtils.isBlank(notes.video_json_str)) {
				values.put("video", notes.video_json_str);

			}
			if (!CommonUtils.isBlank(notes.lastdotime)) {
				values.put("lastdotime", notes.lastdotime);

			}
			if (!CommonUtils.isBlank(notes.kitchen_ware_str)) {
				values.put("kitchen_ware", notes.kitchen_ware_str);

			}
			if (!CommonUtils.isBlank(notes.yyxx)) {
				values.put("yyxx", notes.yyxx);

			}
			if (!CommonUtils.isBlank(notes.share_long_img)) {
				values.put("share_image_url", notes.share_long_img);

			}
			if (!CommonUtils.isBlank(notes.share_long_img_pre)) {
				values.put("share_image_url_p", notes.share_long_img_pre);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return values;
	}
	
	
	/**
	 * Reads all the dishes from a table or view pointed to by the cursor and closes it.
	 * 
	 * @param cursor
	 *            the object that points to the database view to be read
	 * @return A list of DishInfo objects populated from the database.
	 */
	public static List<DishInfo> readDishList(Cursor cursor) {
		// A null cursor gives an empty list. Otherwise moveToNext walks from the cursor's current
		// position, so a fresh cursor yields every row, and the cursor is closed before returning.
		ArrayList<DishInfo> dishList = new ArrayList<DishInfo>();
		if(cursor == null){
			return dishList;
		}
		while (cursor.moveToNext()) {
			DishInfo item = new DishInfo();
			// The id is read as an int and turned back into a string, e.g. 42 becomes "42". That
			// string always passes the Integer.parseInt below.
			item.id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
			item.title = cursor.getString(cursor.getColumnIndex("title"));
			item.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));
			// mt and md receive the same make_time and make_diff column values as make_time and
			// make_diff.
			item.mt = cursor.getString(cursor.getColumnIndex("make_time"));
			item.make_time = cursor.getString(cursor.getColumnIndex("make_time"));
			item.md = cursor.getString(cursor.getColumnIndex("make_diff"));
			item.make_diff = cursor.getString(cursor.getColumnIndex("make_diff"));
			
			item.kouwei = cursor.getString(cursor.getColumnIndex("kouwei"));
			item.gongyi = cursor.getString(cursor.getColumnIndex("gongyi"));
			
			item.step = String.valueOf(cursor.getInt(cursor.getColumnIndex("step")));
			item.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
			// The raw smalltext is passed with the row's numeric id to
			// codec.CommonUtils.decodeUrlParam, and the returned string is stored. A
			// NumberFormatException leaves smalltext unset, but the row is still added.
			try {
				String decodeUrlParam = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(Integer.parseInt(item.id),
						cursor.getString(cursor.getColumnIndex("smalltext")));
				
				
				item.smalltext = decodeUrlParam;
			} catch (NumberFormatException e) {
				e.printStackTrace(); 
			}
			item.is_recipe = cursor.getInt(cursor.getColumnIndex("is_recipe"));
			// item_type copies is_recipe unchanged. readDishListTyped, by contrast, folds every
			// nonzero value to 1.
			item.item_type = item.is_recipe;
			dishList.add(item);
		}
		// The cursor is closed here, so the caller must not use it after this call returns.
		cursor.close();
		return dishList;
	}
	
	/**
	 * Reads all the dishes from a table or view pointed to by the cursor and closes it.
	 * 
	 * @param cursor
	 *            the object that points to the database view to be read
	 * @return A list of DishInfo objects populated from the database.
	 */
	public static List<DishInfo> readDishListSimple(Cursor cursor) {
		// Same mapping as readDishList except that rate is never read, so it keeps DishInfo's
		// default value.
		ArrayList<DishInfo> dishList = new ArrayList<DishInfo>();
		if(cursor == null){
			return dishList;
		}
		while (cursor.moveToNext()) {
			DishInfo item = new DishInfo();
			item.id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
			item.title = cursor.getString(cursor.getColumnIndex("title"));
			item.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));
			item.make_time = cursor.getString(cursor.getColumnIndex("make_time"));
			item.mt = cursor.getString(cursor.getColumnIndex("make_time"));
			item.make_diff = cursor.getString(cursor.getColumnIndex("make_diff"));
			item.md = cursor.getString(cursor.getColumnIndex("make_diff"));

			item.kouwei = cursor.getString(cursor.getColumnIndex("kouwei"));
			item.gongyi = cursor.getString(cursor.getColumnIndex("gongyi"));
			
			item.step = String.valueOf(cursor.getInt(cursor.getColumnIndex("step")));
			try {
				String decodeUrlParam = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(Integer.parseInt(item.id),
						cursor.getString(cursor.getColumnIndex("smalltext")));
				
				item.smalltext = decodeUrlParam;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			item.is_recipe = cursor.getInt(cursor.getColumnIndex("is_recipe"));
			item.item_type = item.is_recipe;
			dishList.add(item);
		}
		cursor.close();
		return dishList;
	}
	
	
	/**
	 * Reads all the dishes from a table or view pointed to by the cursor and closes it.
	 * 
	 * @param cursor
	 *            the object that points to the database view to be read
	 * @return A list of DishInfo objects populated from the database.
	 */
	public static List<DishInfo> readDishListTyped(Cursor cursor) {
		ArrayList<DishInfo> dishList = new ArrayList<DishInfo>();
		if(cursor == null){
			return dishList;
		}
		while (cursor.moveToNext()) {
			DishInfo item = new DishInfo();
			item.id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
			item.title = cursor.getString(cursor.getColumnIndex("title"));
			
			item.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));

			item.make_time = cursor.getString(cursor.getColumnIndex("make_time"));
			item.mt = cursor.getString(cursor.getColumnIndex("make_time"));
			item.make_diff = cursor.getString(cursor.getColumnIndex("make_diff"));
			item.md = cursor.getString(cursor.getColumnIndex("make_diff"));
			
			item.kouwei = cursor.getString(cursor.getColumnIndex("kouwei"));
			item.gongyi = cursor.getString(cursor.getColumnIndex("gongyi"));
			
			item.step = String.valueOf(cursor.getInt(cursor.getColumnIndex("step")));
			item.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
			try {
				String decodeUrlParam = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(Integer.parseInt(item.id),
						cursor.getString(cursor.getColumnIndex("smalltext")));
				
				item.smalltext = decodeUrlParam;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			item.is_recipe = cursor.getInt(cursor.getColumnIndex("is_recipe"));
			
			// Normalizes item_type to 0 or 1 while is_recipe keeps the raw value, e.g. is_recipe 2
			// gives item_type 1 and is_recipe 0 gives 0.
			if (item.is_recipe == 0) {
				item.item_type = 0;
			}else {
				item.item_type = 1;
			}
			dishList.add(item);
		}
		cursor.close();
		return dishList;
	}
	
	/**
	 * Reads all the sub-column names from a table or view pointed to by the cursor and closes it.
	 * 
	 * @param cursor
	 *            the object that points to the database view to be read
	 * @return A list of ZiLanmuInfo objects populated from the database.
	 */
	public static List<ZiLanmuInfo> readZiLanmuList(Cursor cursor) {
		ArrayList<ZiLanmuInfo> zilanmuList = new ArrayList<ZiLanmuInfo>();
		if(cursor == null){
			return zilanmuList;
		}
		while (cursor.moveToNext()) {
			ZiLanmuInfo item = new ZiLanmuInfo();
			// Only the name column is read, and it is stored as title; every other ZiLanmuInfo
			// field keeps its default.
			item.title = cursor.getString(cursor.getColumnIndex("name"));
			zilanmuList.add(item);
		}
		cursor.close();
		return zilanmuList;
	}

	/**
	 * Builds a row for a column layout (name, photo, descr, cook_step, and so on) that differs
	 * from detailToValuesWithId's. Values are put even when null, with no blank checks, and
	 * visited_time takes the current wall-clock milliseconds at call time.
	 */
	public static ContentValues detailToValues(CookDetailResult item) {
		ContentValues values = new ContentValues();
		values.put("id", item.dish_id);
		values.put("name", item.dish_name);
		values.put("photo", item.titlepic);
		values.put("descr", item.smalltext);
		values.put("cook_step", item.step);
		values.put("cook_time", item.make_time);
		values.put("dish_kouwei", item.kouwei);
		values.put("cook_gongyi", item.gongyi);
		values.put("rate", item.rate);
		values.put("author", item.author_json_str);
		values.put("visited_time", System.currentTimeMillis());
		values.put("item_type", item.is_recipe);
		
		// is_video is 1 only when the parsed video exists and has a non-empty src. An empty or
		// unparsable video column leaves video null and gives 0.
		boolean isVideo = (item.video==null||TextUtils.isEmpty(item.video.src))?false:true;
		values.put("is_video", isVideo?1:0);
		return values;
	}
}
