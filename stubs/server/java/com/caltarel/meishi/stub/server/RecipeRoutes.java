/*
 * Stands in for the backend's recipe detail as the recipe screen reads it (recipe_news.php, parsed by
 * ResultParser.parseNewCookDetail): the recipe of the store with its author, ingredients (liaos: list main,
 * list_f seasonings), step paragraphs (showNum "1": numbered steps), nutrition from its main ingredients' materials
 * (yyxx), and the counts and newest comments of recipe.php's "rel" (ArticleRoutes) with the dish's top-level comments
 * and tab counts of pl_list_new.php (comments, all_num, have_img_num, help_num).
 * Dish comments (registerComments): a dish's comments with their quotes (pl_list.php, DishCommentListResult), its
 * top-level comments with their replies by tab (pl_list_new.php, NewDishCommentListResult), one comment with its
 * replies (pl_detail.php, NewDishCommentDetailResult), quick comments and replies (v2 pub_pl.php, reply_pl.php,
 * pub_cook_pl.php, SendDishCommentResult), a comment's favour (news_pl_zan.php) and a comment on a trial report
 * (pub_report_pl.php), all from and into the store's comments. Search words (registerWords): suggestions for a typed recipe search from the
 * categories and recipe titles (s_rel2.php), ingredient words for the shopping list from the recipes' ingredients
 * and materials.json (sc_rel2.php).
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class RecipeRoutes {

	private RecipeRoutes() {
	}

	// ---- dish comments (comment lists, comment detail, quick comment) ----

	static final int COMMENT_PAGE = 10;

	private static void registerComments(final ApiStandIn s) {
		final Store store = s.store;
		// every comment of a dish (replies too, with what they quote), newest first or most favoured ("hot"), paged
		s.route("/v5/pl_list.php", req -> {
			List<JsonObject> all = comments(store, "recipe_id", req.param("id", ""), "hot".equals(req.param("order")));
			JsonArray data = new JsonArray();
			for (JsonElement e : ApiStandIn.page(toArray(all), req.intParam("page", 1), COMMENT_PAGE)) {
				JsonObject c = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("comment_id", Store.str(c, "id"));
				o.addProperty("content", Store.str(c, "content"));
				o.add("user_info", s.userInfo(store.byId("users", Store.str(c, "user_id"))));
				o.addProperty("create_time", MessageRoutes.time(Store.str(c, "create_time")));
				o.addProperty("ding_num", Store.num(c, "ding_num"));
				o.addProperty("is_ding", has(c, req.user()) ? 1 : 0);
				JsonObject quoted = store.byId("comments", Store.str(c, "reply_id"));
				if (quoted != null) {
					JsonObject q = new JsonObject();
					q.addProperty("user_name", Store.str(store.byId("users", Store.str(quoted, "user_id")), "nick_name"));
					q.addProperty("content", Store.str(quoted, "content"));
					o.add("quote", q);
				}
				data.add(o);
			}
			return ApiStandIn.ok("data", data, "total", all.size());
		});
		// a dish's top-level comments of one tab (show: all, img with pictures, help questions), newest first, paged
		s.route("/v5/pl_list_new.php", req -> {
			String id = req.param("id", "");
			List<JsonObject> img = new ArrayList<JsonObject>(), help = new ArrayList<JsonObject>();
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject c : comments(store, "recipe_id", id, false)) {
				if (!c.has("reply_id")) {
					all.add(c);
					if (c.has("imgs") && c.getAsJsonArray("imgs").size() > 0) {
						img.add(c);
					}
					if ("1".equals(Store.str(c, "help")) || String.valueOf(Store.str(c, "tags")).contains("提问")) {
						help.add(c);
					}
				}
			}
			String show = req.param("show", "all");
			List<JsonObject> shown = "img".equals(show) ? img : "help".equals(show) ? help : all;
			JsonArray obj = new JsonArray();
			for (JsonElement e : ApiStandIn.page(toArray(shown), req.intParam("page", 1), COMMENT_PAGE)) {
				obj.add(dishComment(s, e.getAsJsonObject(), req.user()));
			}
			return ApiStandIn.ok("obj", obj, "all_num", all.size(), "have_img_num", img.size(), "help_num", help.size());
		});
		// one comment (cid) of a dish with its replies, oldest first, each with the replies answering it, paged
		s.route("/v5/pl_detail.php", req -> {
			JsonObject c = store.byId("comments", req.param("cid"));
			if (c == null) {
				return result(0, "评论不存在");
			}
			JsonArray replies = new JsonArray();
			List<JsonObject> direct = replies(store, Store.str(c, "id"));
			for (JsonElement e : ApiStandIn.page(toArray(direct), req.intParam("page", 1), COMMENT_PAGE)) {
				JsonObject r = reply(s, e.getAsJsonObject());
				JsonArray nested = new JsonArray();
				for (JsonObject rr : replies(store, Store.str(e.getAsJsonObject(), "id"))) {
					nested.add(reply(s, rr));
				}
				r.add("reply_reply", nested);
				replies.add(r);
			}
			JsonObject obj = new JsonObject();
			obj.add("comment", dishComment(s, c, req.user()));
			obj.add("replies", replies);
			return ApiStandIn.ok("obj", obj);
		});
		// a quick comment on a dish (id, saytext): the v5 comment's work
		s.route("/v2/pub_pl.php", s.find("/v5/pub_pl.php"));
		// a quick reply (saytext) to a dish's comment (plid)
		s.route("/v2/reply_pl.php", req -> {
			JsonObject u = req.requireUser();
			String text = req.param("saytext", "").trim();
			if (text.isEmpty()) {
				return result(0, "请输入文字内容");
			}
			JsonObject quoted = store.byId("comments", req.param("plid"));
			if (quoted == null || !quoted.has("recipe_id")) {
				return result(0, "评论不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("recipe_id", Store.str(quoted, "recipe_id"));
			c.addProperty("user_id", Store.str(u, "id"));
			c.addProperty("content", text);
			c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			c.addProperty("reply_id", Store.str(quoted, "id"));
			store.add("comments", c);
			return result(1, "回复成功");
		});
		// the user's favour (zan 1) of a dish's (news_id) comment (plid), or its taking back (zan 0)
		s.route("/v5/news_pl_zan.php", req -> {
			JsonObject c = store.byId("comments", req.param("plid"));
			if (c == null || !req.param("news_id", "").equals(Store.str(c, "recipe_id"))) {
				return result(0, "评论不存在");
			}
			req.params.put("do_type", "1".equals(req.param("zan")) ? "add" : "remove");
			return CommunityRoutes.favour(c, "ding_num", "zan_users", req);
		});
		// a comment (comment) on a trial report (rid: a trials.json 试用报告 or a published daren report)
		s.route("/v5/pub_report_pl.php", req -> {
			JsonObject u = req.requireUser();
			JsonObject trial = store.byId("trials", req.param("rid"));
			if ((trial == null || Store.num(trial, "type") != 2) && store.byId("daren_reports", req.param("rid")) == null) {
				return result(0, "报告不存在");
			}
			if (req.param("comment", "").trim().isEmpty()) {
				return result(0, "请输入文字内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("report_id", req.param("rid"));
			c.addProperty("user_id", Store.str(u, "id"));
			c.addProperty("content", req.param("comment").trim());
			c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			store.add("comments", c);
			return result(1, "评论成功");
		});
		// a quick comment (content) on a work (cmid), maybe answering another comment (rid): the v5 work comment's work
		s.route("/v2/pub_cook_pl.php", req -> {
			req.params.put("cid", req.param("cmid", ""));
			return s.find("/v5/post_comment_cook_my.php").handle(req);
		});
	}

	/** Search words: suggestions while typing a recipe search, and ingredient words for the shopping list. */
	private static void registerWords(final ApiStandIn s) {
		final Store store = s.store;
		// categories (type 1, with their id) and recipe titles (type 0) holding the typed text (q), as SearchKeywordInfo
		s.route("/v5/s_rel2.php", req -> {
			String q = req.param("q", "").trim();
			JsonArray obj = new JsonArray();
			for (String kind : new String[] { "categories", "recipes" }) {
				for (JsonElement e : q.isEmpty() ? new JsonArray() : store.search(kind, q, "title")) {
					JsonObject w = new JsonObject();
					w.addProperty("t", Store.str(e.getAsJsonObject(), "title"));
					w.addProperty("type", "categories".equals(kind) ? "1" : "0");
					w.addProperty("id", "categories".equals(kind) ? Store.str(e.getAsJsonObject(), "id") : "");
					obj.add(w);
				}
			}
			return ApiStandIn.ok("obj", obj);
		});
		// ingredient words (MaterialHotWordInfo: i the material's id, is_c 1 when materials.json knows it) from the
		// recipes' ingredients: those holding the typed text (q), or (ih 1) the most used ones
		s.route("/v2/sc_rel2.php", req -> {
			java.util.Map<String, Integer> uses = new java.util.LinkedHashMap<String, Integer>();
			for (JsonElement e : store.all("materials")) {
				uses.put(Store.str(e.getAsJsonObject(), "title"), 0);
			}
			for (JsonElement r : store.all("recipes")) {
				for (String list : new String[] { "zhuliao", "fuliao" }) {
					for (JsonElement e : r.getAsJsonObject().getAsJsonArray(list)) {
						uses.merge(Store.str(e.getAsJsonObject(), "title"), 1, Integer::sum);
					}
				}
			}
			List<String> words = new ArrayList<String>();
			String q = req.param("q", "").trim();
			for (String t : uses.keySet()) {
				if ("1".equals(req.param("ih")) || (!q.isEmpty() && t.contains(q))) {
					words.add(t);
				}
			}
			words.sort((a, b) -> uses.get(b) - uses.get(a));
			JsonArray answer = new JsonArray();
			for (String t : words.subList(0, Math.min(words.size(), COMMENT_PAGE))) {
				JsonArray found = store.where("materials", "title", t);
				JsonObject w = new JsonObject();
				w.addProperty("i", found.size() > 0 ? Store.str(found.get(0).getAsJsonObject(), "id") : "");
				w.addProperty("t", t);
				w.addProperty("is_c", found.size() > 0 ? "1" : "0");
				answer.add(w);
			}
			return answer;
		});
	}

	/** The comments whose field is value, newest first, or most favoured first (hot). */
	private static List<JsonObject> comments(Store store, String field, String value, boolean hot) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : CommunityRoutes.newestFirst(store.where("comments", field, value))) {
			list.add(e.getAsJsonObject());
		}
		if (hot) {
			list.sort((a, b) -> Store.num(b, "ding_num") - Store.num(a, "ding_num"));
		}
		return list;
	}

	/** The replies to comment id, oldest first. */
	private static List<JsonObject> replies(Store store, String id) {
		List<JsonObject> list = comments(store, "reply_id", id, false);
		java.util.Collections.reverse(list);
		return list;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	private static boolean has(JsonObject c, JsonObject user) {
		return user != null && c.has("zan_users")
				&& c.getAsJsonArray("zan_users").contains(new JsonPrimitive(Store.str(user, "id")));
	}

	/** A DishCommentModel: the comment, its pictures and tags, the user's favour and its first three replies. */
	private static JsonObject dishComment(ApiStandIn s, JsonObject c, JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", Store.str(c, "id"));
		o.addProperty("recipe_id", Store.str(c, "recipe_id"));
		o.add("user_info", s.userInfo(s.store.byId("users", Store.str(c, "user_id"))));
		o.addProperty("content", Store.str(c, "content"));
		o.addProperty("create_time", MessageRoutes.time(Store.str(c, "create_time")));
		JsonArray imgs = new JsonArray();
		for (JsonElement e : c.has("imgs") ? c.getAsJsonArray("imgs") : new JsonArray()) {
			JsonObject i = new JsonObject();
			i.addProperty("small", e.getAsString());
			i.addProperty("big", e.getAsString());
			imgs.add(i);
		}
		o.add("imgs", imgs);
		o.addProperty("img_num", imgs.size());
		JsonArray tags = new JsonArray();
		for (String t : String.valueOf(Store.str(c, "tags")).split(",")) {
			if (!t.trim().isEmpty() && !"null".equals(t)) {
				JsonObject tag = new JsonObject();
				tag.addProperty("title", t.trim());
				tags.add(tag);
			}
		}
		o.add("tags", tags);
		o.addProperty("is_zan", has(c, user) ? 1 : 0);
		o.addProperty("zan_num", Store.num(c, "ding_num"));
		List<JsonObject> replies = replies(s.store, Store.str(c, "id"));
		JsonArray first = new JsonArray();
		for (int i = 0; i < replies.size() && i < 3; i++) {
			first.add(reply(s, replies.get(i)));
		}
		o.add("reply_info", first);
		o.addProperty("reply_show_num", first.size());
		o.addProperty("reply_total_num", replies.size());
		return o;
	}

	/** A DishCommentReplyModel. */
	private static JsonObject reply(ApiStandIn s, JsonObject r) {
		JsonObject o = new JsonObject();
		JsonObject u = s.userInfo(s.store.byId("users", Store.str(r, "user_id")));
		o.addProperty("comment_id", Store.str(r, "id"));
		o.addProperty("recipe_id", Store.str(r, "recipe_id"));
		o.add("user_info", u);
		o.addProperty("user_name", Store.str(u, "user_name"));
		o.addProperty("content", Store.str(r, "content"));
		o.addProperty("create_time", MessageRoutes.time(Store.str(r, "create_time")));
		return o;
	}

	/**
	 * A recipe's nutrition (yyxx, as NutritionInfo reads it) from its main ingredients found in materials.json: the
	 * energies added up (CNum) with their level by the seasonal list's bounds, each nutrient's values added up by name,
	 * and the ingredients' effects; null when no main ingredient is known.
	 */
	static JsonObject nutrition(Store store, JsonObject recipe) {
		java.util.Map<String, JsonObject> nutrients = new java.util.LinkedHashMap<String, JsonObject>();
		java.util.Set<String> effects = new java.util.LinkedHashSet<String>();
		int heat = 0;
		boolean known = false;
		for (JsonElement z : recipe.getAsJsonArray("zhuliao")) {
			JsonArray found = store.where("materials", "title", Store.str(z.getAsJsonObject(), "title"));
			if (found.size() == 0) {
				continue;
			}
			JsonObject m = found.get(0).getAsJsonObject();
			known = true;
			heat += Store.num(m, "heat");
			for (JsonElement g : m.getAsJsonArray("gongxiao")) {
				effects.add(g.getAsString());
			}
			for (JsonElement e : m.getAsJsonArray("yyxx")) {
				JsonObject n = e.getAsJsonObject();
				JsonObject sum = nutrients.get(Store.str(n, "title"));
				if (sum == null) {
					nutrients.put(Store.str(n, "title"), n.deepCopy());
				} else {
					String val = Store.str(n, "val"), unit = val.replaceAll("^[0-9.]+", "");
					double total = Double.parseDouble(Store.str(sum, "val").replaceAll("[^0-9.]", ""))
							+ Double.parseDouble(val.replaceAll("[^0-9.]", ""));
					sum.addProperty("val", new java.math.BigDecimal(total).setScale(1, java.math.RoundingMode.HALF_UP)
							.stripTrailingZeros().toPlainString() + unit);
				}
			}
		}
		if (!known) {
			return null;
		}
		JsonObject y = new JsonObject();
		y.addProperty("CNum", String.valueOf(heat));
		y.addProperty("CLevel", heat < 100 ? "较低热量" : heat < 300 ? "中等热量" : "较高热量");
		y.addProperty("CColor", heat < 100 ? "#6cbf4b" : heat < 300 ? "#f2a33a" : "#e8543f");
		JsonArray content = new JsonArray();
		for (JsonObject n : nutrients.values()) {
			content.add(n);
		}
		y.add("CContent", content);
		y.add("gongxiao", Store.json(new ArrayList<String>(effects)));
		return y;
	}

	/** A recipe detail's author (DishAuthorInfo): the stored user, with the recipe's time. */
	static JsonObject authorInfo(JsonObject user, String time) {
		JsonObject a = new JsonObject();
		a.addProperty("user_id", Store.str(user, "id"));
		a.addProperty("if_v", Store.str(user, "if_v"));
		a.addProperty("user_name", Store.str(user, "nick_name"));
		a.addProperty("avatar", Store.str(user, "photo"));
		a.addProperty("l", Store.str(user, "level"));
		a.addProperty("t", time);
		return a;
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		registerComments(s);
		registerWords(s);
		s.route("/v5/recipe_news.php", req -> {
			String id = req.param("id", "");
			JsonObject recipe = store.byId("recipes", id);
			if (recipe == null) {
				return result(0, "内容不存在");
			}
			JsonObject answer = (JsonObject) s.find("/v5/recipe.php").handle(req);
			JsonObject obj = answer.getAsJsonObject("obj");
			JsonObject d = new JsonObject();
			d.addProperty("id", id);
			d.addProperty("title", Store.str(recipe, "title"));
			d.addProperty("onclick", Store.str(recipe, "views"));
			d.addProperty("href", "http://www.recipes.example/recipe/" + id);
			JsonObject category = store.byId("categories", Store.str(recipe, "category"));
			d.addProperty("classid", Store.str(recipe, "category"));
			d.addProperty("classname", Store.str(category, "title"));
			d.addProperty("bclassname", Store.str(category, "title"));
			d.addProperty("fclassname", Store.str(category, "title"));
			for (String f : new String[] { "kouwei", "gongyi", "make_time", "make_diff", "titlepic", "smalltext", "rate" }) {
				d.addProperty(f, Store.str(recipe, f));
			}
			d.addProperty("make_time_num", Store.str(recipe, "make_time").replaceAll("[^0-9]", ""));
			d.addProperty("make_pretime", "");
			d.addProperty("make_amount", "");
			d.addProperty("step", String.valueOf(recipe.getAsJsonArray("steps").size()));
			d.addProperty("is_recipe", "1");
			d.addProperty("lastdotime", Store.str(recipe, "create_time"));
			d.addProperty("video", "");
			// the recipe's long share picture and its preview (served by the image route)
			d.addProperty("share_long_img", "http://static.example/img/recipe_" + id + "_long.jpg");
			d.addProperty("share_long_img_pre", "http://static.example/img/recipe_" + id + "_long_pre.jpg");
			JsonObject author = store.byId("users", Store.str(recipe, "user_id"));
			if (author != null) {
				d.add("author", authorInfo(author, Store.str(recipe, "create_time")));
			}
			d.addProperty("newsphoto", Store.str(recipe, "titlepic"));
			d.addProperty("newsphoto_h", 640);
			JsonObject liaos = new JsonObject();
			liaos.add("list", recipe.get("zhuliao").deepCopy());
			JsonArray fuliaos = new JsonArray();
			for (JsonElement e : recipe.getAsJsonArray("fuliao")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("unit", Store.str(f, "flyl"));
				fuliaos.add(f);
			}
			liaos.add("list_f", fuliaos);
			liaos.add("list_t", new JsonArray());
			d.add("liaos", liaos);
			JsonArray zuofa = obj.getAsJsonObject("detail").getAsJsonArray("zuofa");
			for (JsonElement e : zuofa) {
				e.getAsJsonObject().addProperty("showNum", "1"); // a numbered step (CookDetailActivity.buildCookingSteps)
			}
			d.add("zuofa", zuofa);
			JsonObject yyxx = nutrition(store, recipe);
			if (yyxx != null) {
				d.addProperty("yyxx", yyxx.toString());
			}
			d.add("kitchen_ware", new JsonArray());
			d.add("tips", new JsonArray());
			obj.add("detail", d);
			// the dish's top-level comments (the first page of pl_list_new.php's "all" tab) and the counts of its tabs
			req.params.remove("page");
			req.params.remove("show");
			JsonObject tabs = (JsonObject) s.find("/v5/pl_list_new.php").handle(req);
			JsonObject rel = obj.getAsJsonObject("rel");
			rel.add("comments", tabs.get("obj"));
			for (String f : new String[] { "all_num", "have_img_num", "help_num" }) {
				rel.addProperty(f, Store.str(tabs, f));
			}
			return answer;
		});
		registerCooking(s);
	}

	/**
	 * Cooking screens (kitchen mode, share preview): the long share pictures of recipe_news.php's share_long_img /
	 * share_long_img_pre, a tall picture in the recipe's own colour (the preview a narrower one).
	 */
	private static void registerCooking(final ApiStandIn s) {
		for (JsonElement e : s.store.all("recipes")) {
			final String id = Store.str(e.getAsJsonObject(), "id");
			s.route("/img/recipe_" + id + "_long.jpg", req -> tallPng(1080, 3240, id.hashCode()));
			s.route("/img/recipe_" + id + "_long_pre.jpg", req -> tallPng(640, 1920, id.hashCode()));
		}
	}

	/** The offline recipe table's columns, as the app's package import reads them (StorageUtils.copyRecipeRows). */
	private static final String[] PACKAGE_COLUMNS = { "id", "title", "onclick", "href", "classname", "bclassname",
			"fclassname", "kouwei", "gongyi", "make_time", "make_time_num", "make_diff", "make_pretime", "make_amount",
			"step", "titlepic", "smalltext", "is_recipe", "author", "newsphoto", "newsphoto_h", "liaos", "zuofa", "tips",
			"yyxx", "video", "kitchen_ware", "lastdotime", "rate", "share_image_url", "share_image_url_p", "comment_num",
			"share_num", "fav_num" };

	/** A data package's database: its recipes in the offline recipe table (as the bundled raw/meishi database holds them). */
	static byte[] packageDb(Store store, JsonArray recipeIds) throws java.io.IOException {
		java.util.List<java.util.List<String>> rows = new java.util.ArrayList<java.util.List<String>>();
		for (JsonElement rid : recipeIds) {
			JsonObject r = store.byId("recipes", rid.getAsString());
			if (r == null) {
				continue;
			}
			String id = Store.str(r, "id");
			JsonObject category = store.byId("categories", Store.str(r, "category"));
			JsonObject a = authorInfo(store.byId("users", Store.str(r, "user_id")), Store.str(r, "create_time"));
			JsonObject liaos = new JsonObject();
			JsonArray main = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("zhuliao")) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				m.addProperty("is_c", "0");
				m.addProperty("id", "");
				main.add(m);
			}
			JsonArray seasonings = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("fuliao")) {
				JsonObject f = new JsonObject();
				f.addProperty("title", Store.str(e.getAsJsonObject(), "title"));
				f.addProperty("unit", Store.str(e.getAsJsonObject(), "flyl"));
				f.addProperty("is_c", "0");
				seasonings.add(f);
			}
			liaos.add("list", main);
			liaos.add("list_t", seasonings);
			liaos.add("list_f", new JsonArray());
			JsonArray zuofa = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("steps")) {
				JsonObject step = new JsonObject();
				step.addProperty("d", Store.str(e.getAsJsonObject(), "desc"));
				step.addProperty("i", Store.str(e.getAsJsonObject(), "img"));
				step.addProperty("shicai", "");
				zuofa.add(step);
			}
			String title = Store.str(category, "title");
			String[] values = { id, Store.str(r, "title"), Store.str(r, "views"), "http://www.recipes.example/recipe/" + id,
					title, title, title, Store.str(r, "kouwei"), Store.str(r, "gongyi"), Store.str(r, "make_time"),
					Store.str(r, "make_time").replaceAll("[^0-9]", ""), Store.str(r, "make_diff"), "", "",
					String.valueOf(zuofa.size()), Store.str(r, "titlepic"),
					// stored URL-encoded: the reader decodes it
					java.net.URLEncoder.encode(Store.str(r, "smalltext"), "UTF-8").replace("+", "%20"), "1", a.toString(),
					Store.str(r, "titlepic"), "640", liaos.toString(), zuofa.toString(), "[]", "", "", "[]",
					Store.str(r, "create_time"), Store.str(r, "rate"), "http://static.example/img/recipe_" + id + "_long.jpg",
					"http://static.example/img/recipe_" + id + "_long_pre.jpg", "0", "0", "0" };
			rows.add(java.util.Arrays.asList(values));
		}
		return SqliteFile.table("recipe", java.util.Arrays.asList(PACKAGE_COLUMNS), rows);
	}

	private static byte[] tallPng(int width, int height, int rgb) throws java.io.IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(rgb & 0xffffff));
		g.fillRect(0, 0, width, height);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
