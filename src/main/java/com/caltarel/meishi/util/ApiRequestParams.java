/*
 * Every builder except buildIdPageOrderParams goes through build, which starts from
 * buildCommonParams and appends the key/value pairs in argument order. buildIdPageOrderParams
 * instead returns a HashMap with the same two common keys written out by hand, for callers that
 * take a map. Because no pair list is shared, each call returns a new list that callers may
 * extend.
 */
package com.caltarel.meishi.util;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the parameter lists the screens send. Each list starts with the common pair
 * source=android and format=json (the two the request signature leaves out); callers add to it.
 */
public class ApiRequestParams {

	public static List<BasicNameValuePair> buildCommonParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("source", "android"));
		params.add(new BasicNameValuePair("format", "json"));
		return params;
	}

	/**
	 * Arguments alternate key, value, key, value.
	 */
	private static List<BasicNameValuePair> build(String... keysAndValues) {
		List<BasicNameValuePair> params = buildCommonParams();
		// The bound i + 1 < length stops before a trailing key that has no value. For example,
		// ("id", "5", "page") gives source, format and id=5 only.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			// absent values are left out rather than sent as "null"
			if (keysAndValues[i + 1] != null) {
				params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
			}
		}
		return params;
	}

	/** The item id alone (recipe detail). */
	public static List<BasicNameValuePair> buildIdOnlyParams(String id) {
		return build("id", id);
	}

	/** Add (act 1) or remove (act 2) the item id in the given recipe lists (recipe ids). */
	public static List<BasicNameValuePair> buildActionParams(String id, String recipeIds, int act) {
		// act is sent as its decimal text, so act 1 goes out as "1".
		return build("id", id, "cids", recipeIds, "act", String.valueOf(act));
	}

	/** A page of comments on the item, newest first or hottest first. */
	public static HashMap<String, String> buildIdPageOrderParams(String id, int page, boolean newestFirst) {
		// Unlike build, this map keeps a null id as a null value instead of leaving it out, and a
		// HashMap keeps no pair order.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "android");
		params.put("format", "json");
		params.put("id", id);
		params.put("page", String.valueOf(page));
		// newestFirst true sends order=new; false sends order=hot.
		params.put("order", newestFirst ? "new" : "hot");
		return params;
	}

	/** A page of comments on the item, filtered by show ("all", "img" or "help"). */
	public static List<BasicNameValuePair> buildIdPageShowParams(String id, int page, String show) {
		// A null show leaves the show key out, and page is always sent.
		return build("id", id, "page", String.valueOf(page), "show", show);
	}

	/** A page of one season category (sct). */
	public static List<BasicNameValuePair> buildSctPageParams(String sct, String page) {
		return build("sct", sct, "page", page);
	}

	public static List<BasicNameValuePair> buildMobileParams(String mobile) {
		return build("mobile", mobile);
	}

	public static List<BasicNameValuePair> buildMobilePasswordParams(String mobile, String code, String password) {
		return build("mobile", mobile, "code", code, "pwd", password);
	}

	public static List<BasicNameValuePair> buildEmailParams(String email) {
		return build("email", email);
	}

	public static List<BasicNameValuePair> buildMobileTypeParams(String mobile, String type) {
		return build("mobile", mobile, "type", type);
	}

	/** The install channel (update check). */
	public static List<BasicNameValuePair> buildChannelParams(String channel) {
		return build("channel", channel);
	}

	/** The local data-package versions (dvs) and the flag of the check. */
	public static List<BasicNameValuePair> buildDeviceFlagParams(String dvs, String flag) {
		return build("dvs", dvs, "flag", flag);
	}

	public static List<BasicNameValuePair> buildFeedbackParams(int type, String content, String phone, int category, String data) {
		// type and category are ints and always present; content, phone and data are dropped when
		// null.
		return build("type", String.valueOf(type), "content", content, "phone", phone,
				"category", String.valueOf(category), "data", data);
	}

	/**
	 * Recipe-list sync: live recipes (i), dishes deleted from recipes (di) and deleted recipes (dc),
	 * the same keys as the collection screen's own sync.
	 */
	public static List<BasicNameValuePair> buildItemParams(String recipes, String deletedDishes, String deletedRecipes) {
		return build("i", recipes, "di", deletedDishes, "dc", deletedRecipes);
	}

	/** Collection sync: live (i) and deleted (di) collected dishes, and the recipe descriptions (descr) if any. */
	public static List<BasicNameValuePair> buildItemDetailParams(String items, String deletedItems, String descr) {
		return build("i", items, "di", deletedItems, "descr", descr);
	}

	/** Both syncs in one request (ut tells why, e.g. "logout"): the recipe keys, then the collection keys (fi, fdi). */
	public static List<BasicNameValuePair> buildItemPositionParams(String recipes, String deletedDishes, String deletedRecipes,
			String ut, String items, String deletedItems) {
		// Each null value drops only its own key. For example, a null ut still sends all the other
		// non-null keys in this order.
		return build("i", recipes, "di", deletedDishes, "dc", deletedRecipes, "ut", ut, "fi", items, "fdi", deletedItems);
	}
}
