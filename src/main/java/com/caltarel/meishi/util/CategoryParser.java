/*
 * Scans a JSON array for the first entry whose t equals the wanted name, and turns each of its d
 * groups into a LanmuMaterialCategoryInfo. Any parse failure is printed and ends the scan.
 */
package com.caltarel.meishi.util;

import com.caltarel.meishi.mode.LanmuMaterialCategoryInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the bundled category list: a JSON array of {"t": category, "d": [{"t": group,
 * "content": ...}]}.
 */
public class CategoryParser {

	/**
	 * The groups of the category named name, in file order; empty when the text is not valid or
	 * holds no such category.
	 */
	public static ArrayList<LanmuMaterialCategoryInfo> parseCategoryList(String json, String name) {
		ArrayList<LanmuMaterialCategoryInfo> list = new ArrayList<LanmuMaterialCategoryInfo>();
		try {
			JSONArray categories = new JSONArray(json);
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				// A null name throws here, and the catch turns that into an empty list.
				if (!name.equals(category.optString("t"))) {
					continue;
				}
				// A missing d throws and yields no groups. A bad group later in the array leaves
				// the groups already read in the list.
				JSONArray groups = category.getJSONArray("d");
				for (int j = 0; j < groups.length(); j++) {
					JSONObject group = groups.getJSONObject(j);
					LanmuMaterialCategoryInfo info = new LanmuMaterialCategoryInfo();
					info.title = group.optString("t");
					// content may be a string, number, array or object and is kept as its text
					// form; a missing one becomes the text null.
					info.content = String.valueOf(group.opt("content"));
					list.add(info);
				}
				// Only the first category with the name is read.
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
