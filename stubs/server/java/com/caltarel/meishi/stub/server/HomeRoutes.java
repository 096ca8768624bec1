/*
 * Stands in for the backend's main-tab endpoints: the home recommend feed (index5.php, read as
 * FragmentHomeNewResult3; its entry row and banners open the screens the ads record names), discover (faxian_new.php, DiscoveryHomeResult), mall (buy_index1.php, MallResult),
 * my space (my_home_new1.php, MySpaceResult), rank boards (top_new.php, HotResult/HotHomeListResult), season ingredients (season_list.php), ingredient search (shicaizucai_img.php), recommended apps (softs.php), cities (get_region_code.php) and feedback (feedback.php; a dislike leaves the feed), all computed
 * from the store, the page and the logged-in user.
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.jump;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.pick;
import static com.caltarel.meishi.stub.server.ApiStandIn.track;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeRoutes {

	static final int PAGE = 10;

	private HomeRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/index5.php", req -> {
			JsonObject ads = store.record("ads");
			JsonObject obj = new JsonObject();
			// three meals: the titles, then three recipes for each meal (most viewed first)
			JsonArray titles = new JsonArray(), sancan = new JsonArray();
			for (JsonElement t : ads.getAsJsonArray("sancan_titles")) {
				titles.add(pick(t.getAsJsonObject(), "title", "sub_title"));
				String meal = Store.str(t.getAsJsonObject(), "meal");
				int n = 0;
				for (JsonObject r : StartRoutes.byViews(store.all("recipes"))) {
					if (n < 3 && meal.equals(Store.str(r, "meal"))) {
						JsonObject d = recipeItem(r, "id", "title", "titlepic");
						d.addProperty("descr", Store.str(r, "smalltext"));
						d.addProperty("click_tracking", track("sancan_click", Store.str(r, "id")));
						sancan.add(d);
						n++;
					}
				}
			}
			obj.add("san_can_titles", titles);
			obj.add("san_can", sancan);
			// editor picks (recipes marked pick) and events, as banner items
			JsonArray top3 = new JsonArray(), top4 = new JsonArray();
			for (JsonElement e : store.all("recipes")) {
				JsonObject r = e.getAsJsonObject();
				if (r.has("pick") && r.get("pick").getAsBoolean()) {
					top3.add(banner(Store.str(r, "id"), Store.str(r, "titlepic"), "1", recipeJump(r)));
				}
			}
			for (JsonElement e : store.all("events")) {
				JsonObject h = e.getAsJsonObject();
				top4.add(banner(Store.str(h, "id"), Store.str(h, "photo"), "0", eventJump(h)));
			}
			// the app's other entry screens, as the ads record names them
			for (JsonElement e : ads.getAsJsonArray("banners")) {
				JsonObject b = e.getAsJsonObject();
				top4.add(banner(Store.str(b, "id"), Store.str(b, "photo"), "0", screenJump(b)));
			}
			obj.add("top3", top3);
			obj.add("top4", top4);
			JsonArray fenlei = new JsonArray();
			for (JsonElement e : ads.getAsJsonArray("fenlei")) {
				JsonObject c = pick(e.getAsJsonObject(), "id", "title", "image");
				c.add("jump", screenJump(e.getAsJsonObject()));
				fenlei.add(c);
			}
			obj.add("fenlei", fenlei);
			obj.add("func1", ads.get("func1").deepCopy());
			obj.add("func2", ads.get("func2").deepCopy());
			JsonArray shops = new JsonArray();
			for (JsonElement e : store.all("goods")) {
				JsonObject g = pick(e.getAsJsonObject(), "id", "title", "price", "guige");
				g.addProperty("image", Store.str(e.getAsJsonObject(), "img"));
				g.add("jump", jump("GoodsDetailActivity", "id", Store.str(g, "id")));
				shops.add(g);
			}
			obj.add("shops", shops);
			JsonArray zt = new JsonArray();
			for (JsonElement e : store.all("topics")) {
				JsonObject t = e.getAsJsonObject();
				JsonObject z = pick(t, "id", "f_s_type");
				z.addProperty("type", 2);
				z.addProperty("title", Store.str(t, "content"));
				z.addProperty("descr", Store.str(t, "content"));
				z.addProperty("photo", Store.str(t, "img"));
				z.add("jump", jump("TopicDetailActivity", "tid", Store.str(t, "id")));
				zt.add(z);
			}
			obj.add("zt", zt);
			// guess-you-like: recipes by views, paged; left out: the logged-in user's own, favourites and dislikes
			JsonObject user = req.user();
			String uid = user == null ? "" : Store.str(user, "id");
			java.util.List<String> disliked = new java.util.ArrayList<String>();
			for (JsonElement e : store.where("feedback", "user_id", uid)) {
				if ("2".equals(Store.str(e.getAsJsonObject(), "type")) && "0".equals(Store.str(e.getAsJsonObject(), "category"))) {
					disliked.add(Store.str(e.getAsJsonObject(), "data"));
				}
			}
			JsonArray liked = new JsonArray();
			for (JsonObject r : StartRoutes.byViews(store.all("recipes"))) {
				String id = Store.str(r, "id");
				if (!disliked.contains(id) && (user == null || !(uid.equals(Store.str(r, "user_id"))
						|| (user.has("favs") && user.getAsJsonArray("favs").contains(Store.json(id)))))) {
					JsonObject item = recipeItem(r, "id", "title", "titlepic");
					item.addProperty("is_recipe", 1);
					item.add("user_info", s.userInfo(store.byId("users", Store.str(r, "user_id"))));
					liked.add(item);
				}
			}
			JsonObject customized = new JsonObject();
			customized.addProperty("title", user == null ? "猜你喜欢" : Store.str(user, "nick_name") + "的推荐");
			customized.addProperty("time", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()));
			customized.add("list", page(liked, req.intParam("page", 1), PAGE));
			obj.add("customized", customized);
			return ApiStandIn.ok("obj", obj);
		});
		// feedback (type, content, phone, category, data): kept; type 2 category 0 is a dislike of recipe data
		s.route("/v5/feedback.php", req -> {
			JsonObject f = pick(ApiStandIn.toJson(req.params), "type", "content", "phone", "category", "data");
			JsonObject user = req.user();
			f.addProperty("user_id", user == null ? "" : Store.str(user, "id"));
			store.add("feedback", f);
			return ApiStandIn.ok();
		});
		// discover: recipes, goods and topics interleaved, newest first; page and timestamp come back for the next call
		s.route("/v5/faxian_new.php", req -> {
			JsonArray all = new JsonArray();
			int n = Math.max(store.all("recipes").size(), Math.max(store.all("goods").size(), store.all("topics").size()));
			for (int i = 0; i < n; i++) {
				if (i < store.all("recipes").size()) {
					all.add(item(1, "recipe_info", listDish(store.all("recipes").get(i).getAsJsonObject())));
				}
				if (i < store.all("goods").size()) {
					all.add(item(4, "goods_info", goodsInfo(store.all("goods").get(i).getAsJsonObject())));
				}
				if (i < store.all("topics").size()) {
					all.add(item(11, "topic_info", topicItem(s, store.all("topics").get(i).getAsJsonObject())));
				}
			}
			int pageNo = req.intParam("page", 1);
			JsonObject o = ApiStandIn.ok("faxian_list", page(all, pageNo, PAGE));
			o.addProperty("page", String.valueOf(pageNo + 1));
			o.addProperty("timestamp", req.param("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
			o.addProperty("faxian_region", Store.str(store.record("ads"), "region"));
			return o;
		});
		// mall: new goods, categories, banners and the paged goods list; address/cart flags from the user
		s.route("/v5/buy_index1.php", req -> {
			JsonObject ads = store.record("ads");
			JsonObject user = req.user();
			String uid = user == null ? null : Store.str(user, "id");
			JsonObject o = ApiStandIn.ok("buy_sname", Store.str(ads, "mall_name"));
			o.addProperty("is_set_address", uid != null && store.where("addresses", "user_id", uid).size() > 0 ? "1" : "0");
			o.addProperty("is_add_cart", uid != null && store.where("cart", "user_id", uid).size() > 0 ? 1 : 0);
			o.add("trial_location", ads.get("trial").deepCopy());
			JsonArray zc = new JsonArray(), categories = new JsonArray(), top = new JsonArray(), newProducts = new JsonArray();
			JsonArray endList = new JsonArray();
			java.util.List<String> seen = new java.util.ArrayList<String>();
			for (JsonElement e : store.all("goods")) {
				JsonObject g = e.getAsJsonObject();
				String id = Store.str(g, "id"), img = Store.str(g, "img");
				String cat = Store.str(g, "category");
				if (!seen.contains(cat)) {
					seen.add(cat);
					JsonObject c = new JsonObject();
					c.addProperty("name", cat);
					c.addProperty("icon", img);
					c.addProperty("type", "goods_list");
					c.addProperty("cid1", String.valueOf(seen.size()));
					c.addProperty("index", seen.size() - 1);
					categories.add(c);
				}
				if (g.has("new") && g.get("new").getAsBoolean()) {
					JsonObject p = new JsonObject();
					p.addProperty("img", img);
					p.add("jump", jump("GoodsDetailActivity", "id", id));
					newProducts.add(p);
					top.add(banner(id, img, "0", jump("GoodsDetailActivity", "id", id)));
					JsonObject z = new JsonObject();
					z.addProperty("aid", id);
					z.addProperty("image", img);
					z.addProperty("url", "http://m.recipes.example/goods/" + id);
					zc.add(z);
				}
				JsonObject c = pick(g, "id", "title", "price");
				c.addProperty("type", 1);
				c.addProperty("index", endList.size());
				c.addProperty("desc", Store.str(g, "guige"));
				c.addProperty("image", img);
				endList.add(c);
			}
			o.add("zc", zc);
			o.add("category_infos", categories);
			o.add("buy_index_top", top);
			JsonObject product = new JsonObject();
			product.addProperty("title", "新品");
			product.add("data", newProducts);
			o.add("brand_newproduct", product);
			o.add("end_list", page(endList, req.intParam("page", 1), PAGE));
			return o;
		});
		// rank boards: t=1 most viewed, t=7 newest recipes, paged; ut=home_list names the boards with their leader
		s.route("/v5/top_new.php", req -> {
			String[][] boards = { { "1", "人气榜" }, { "7", "新菜榜" } };
			int t = req.intParam("t", 1);
			JsonArray navs = new JsonArray(), all = new JsonArray();
			for (String[] b : boards) {
				java.util.List<JsonObject> recipes = rank(store, Integer.parseInt(b[0]));
				JsonObject n = new JsonObject();
				n.addProperty("t", Integer.parseInt(b[0]));
				n.addProperty("title", b[1]);
				n.addProperty("d", recipes.isEmpty() ? "" : Store.str(recipes.get(0), "title"));
				navs.add(n);
			}
			if ("home_list".equals(req.param("ut", ""))) {
				return ApiStandIn.ok("navs", navs);
			}
			for (JsonObject r : rank(store, t)) {
				JsonObject d = pick(r, "id", "title", "titlepic", "is_video", "kouwei", "gongyi");
				d.addProperty("rate", Math.round(r.get("rate").getAsFloat()));
				d.addProperty("mt", Store.str(r, "make_time"));
				d.addProperty("step", String.valueOf(r.getAsJsonArray("steps").size()));
				d.addProperty("order", String.valueOf(all.size() + 1));
				d.addProperty("is_recipe", 1);
				// no earlier ranking is kept, so no trend
				d.addProperty("right_w", "");
				all.add(d);
			}
			return ApiStandIn.ok("t", t, "navs", navs, "d", page(all, req.intParam("page", 1), PAGE));
		});
		// season ingredients of one group (sct), paged; the heat level (1 low .. 3 high) from the energy per 100 g
		s.route("/v5/season_list.php", req -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : store.where("materials", "sct", req.param("sct", "2"))) {
				JsonObject m = pick(e.getAsJsonObject(), "id", "title", "image", "heat_word", "gongxiao");
				int heat = Store.num(e.getAsJsonObject(), "heat");
				m.addProperty("heat_level", heat < 100 ? 1 : heat < 300 ? 2 : 3);
				all.add(m);
			}
			return ApiStandIn.ok("obj", page(all, req.intParam("page", 1), PAGE));
		});
		// ingredients whose name holds the typed text (sname), as ShicaiInfo (t name, img picture)
		s.route("/v5/shicaizucai_img.php", req -> {
			JsonArray found = new JsonArray();
			String name = req.param("sname", "");
			for (JsonElement e : store.all("materials")) {
				JsonObject m = e.getAsJsonObject();
				if (!name.isEmpty() && Store.str(m, "title").contains(name)) {
					JsonObject o = pick(m, "id");
					o.addProperty("t", Store.str(m, "title"));
					o.addProperty("img", Store.str(m, "image"));
					found.add(o);
				}
			}
			return ApiStandIn.ok("obj", found);
		});
		// recommended apps, paged, grouped under their group's title in the order first met
		s.route("/v5/softs.php", req -> {
			JsonArray paged = page(store.all("softs"), req.intParam("page", 1), PAGE), groups = new JsonArray();
			java.util.Map<String, JsonArray> byGroup = new java.util.LinkedHashMap<String, JsonArray>();
			for (JsonElement e : paged) {
				String g = Store.str(e.getAsJsonObject(), "group");
				if (!byGroup.containsKey(g)) {
					byGroup.put(g, new JsonArray());
				}
				byGroup.get(g).add(pick(e.getAsJsonObject(), "id", "name", "icon", "desc", "apk", "size"));
			}
			for (java.util.Map.Entry<String, JsonArray> g : byGroup.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("title", g.getKey());
				o.add("data", g.getValue());
				groups.add(o);
			}
			return ApiStandIn.ok("obj", groups);
		});
		// the cities discover can be narrowed to (regions.json), by pinyin
		s.route("/v5/get_region_code.php", req -> {
			java.util.List<JsonObject> cities = new java.util.ArrayList<JsonObject>();
			for (JsonElement e : store.all("regions")) {
				cities.add(pick(e.getAsJsonObject(), "region", "region_code", "pinyin"));
			}
			cities.sort((a, b) -> Store.str(a, "pinyin").compareTo(Store.str(b, "pinyin")));
			return ApiStandIn.ok("city_all", cities);
		});
		// my space: the logged-in user's numbers and profile
		s.route("/v5/my_home_new1.php", req -> {
			JsonObject u = req.requireUser();
			String uid = Store.str(u, "id");
			int recipes = store.where("recipes", "user_id", uid).size();
			int topics = store.where("topics", "user_id", uid).size();
			JsonObject nums = new JsonObject();
			nums.addProperty("order_num", store.where("orders", "user_id", uid).size());
			nums.addProperty("msg_num", store.where("messages", "to_user_id", uid).size());
			nums.addProperty("fabu_num", recipes + topics);
			nums.addProperty("shoucang_num", u.has("favs") ? u.getAsJsonArray("favs").size() : 0);
			JsonObject info = pick(u, "user_name", "if_v", "jifen", "signature", "avatar", "level");
			info.addProperty("user_id", uid);
			int filled = 0;
			String[] profile = { "signature", "sex", "location", "avatar" };
			for (String f : profile) {
				filled += Store.str(u, f) == null || Store.str(u, f).isEmpty() ? 0 : 1;
			}
			info.addProperty("personal_info_percent", (100 * filled / profile.length) + "%");
			info.addProperty("follow", u.has("follows") ? u.getAsJsonArray("follows").size() : 0);
			info.addProperty("fensi", s.followers(uid));
			info.addProperty("recipe_num", recipes);
			info.addProperty("cook_my_num", String.valueOf(topics));
			info.add("medal", new JsonArray());
			info.addProperty("analyzed_data", 0);
			JsonObject o = ApiStandIn.ok("nums", nums, "user_info", info);
			o.addProperty("my_space_cache", String.valueOf(recipes + topics));
			return o;
		});
	}

	/** A rank board's recipes: board 7 newest first, any other most viewed first. */
	static java.util.List<JsonObject> rank(Store store, int board) {
		java.util.List<JsonObject> recipes = StartRoutes.byViews(store.all("recipes"));
		if (board == 7) {
			recipes.sort((a, b) -> Store.str(b, "create_time").compareTo(Store.str(a, "create_time")));
		}
		return recipes;
	}

	static JsonObject recipeItem(JsonObject r, String... names) {
		JsonObject o = pick(r, names);
		o.add("jump", recipeJump(r));
		return o;
	}

	static JsonObject recipeJump(JsonObject r) {
		return jump("CookDetailActivity", "dish_id", Store.str(r, "id"));
	}

	static JsonObject eventJump(JsonObject h) {
		return jump("HuodongDetailActivity", "huodong_id", Store.str(h, "id"), "huodong_type", Store.str(h, "type"));
	}

	/** The jump of an ads record entry: its screen, with its extras. */
	static JsonObject screenJump(JsonObject entry) {
		JsonObject j = jump(Store.str(entry, "screen"));
		if (entry.has("extras")) {
			j.add("property", entry.get("extras").deepCopy());
		}
		return j;
	}

	/** A NewHomeTop3Info banner item. */
	static JsonObject banner(String id, String photo, String isRecipe, JsonObject jump) {
		JsonObject b = new JsonObject();
		b.addProperty("aid", id);
		b.addProperty("photo", photo);
		b.addProperty("is_recipe", isRecipe);
		b.addProperty("click_type", "1");
		b.addProperty("click_obj", id);
		b.addProperty("pv_trackingURL", track("banner_pv", id));
		b.addProperty("click_trackingURL", track("banner_click", id));
		b.add("jump", jump);
		return b;
	}

	/** A ListDishInfo. */
	static JsonObject listDish(JsonObject r) {
		JsonObject d = pick(r, "id", "title", "titlepic", "gongyi", "kouwei", "make_time", "rate", "is_video");
		d.addProperty("step", String.valueOf(r.getAsJsonArray("steps").size()));
		return d;
	}

	/** A ListGoodsInfo1. */
	static JsonObject goodsInfo(JsonObject g) {
		JsonObject o = pick(g, "id", "title", "price", "guige");
		o.addProperty("image", Store.str(g, "img"));
		o.addProperty("market_price", Store.str(g, "price"));
		return o;
	}

	/** A TopicColumnNetResult.TopicItem. */
	static JsonObject topicItem(ApiStandIn s, JsonObject t) {
		JsonObject o = new JsonObject();
		o.addProperty("tid", Store.str(t, "id"));
		o.addProperty("summary", Store.str(t, "content"));
		o.addProperty("time", Store.str(t, "create_time"));
		o.addProperty("ding_num", Store.num(t, "zan_num"));
		o.addProperty("comment_num", s.store.where("comments", "topic_id", Store.str(t, "id")).size());
		o.add("user_info", s.userInfo(s.store.byId("users", Store.str(t, "user_id"))));
		JsonObject img = new JsonObject();
		img.addProperty("small", Store.str(t, "img"));
		img.addProperty("big", Store.str(t, "img"));
		JsonArray imgs = new JsonArray();
		imgs.add(img);
		o.add("imgs", imgs);
		o.addProperty("img_num", 1);
		o.add("jump", jump("TopicDetailActivity", "tid", Store.str(t, "id")));
		return o;
	}

	private static JsonObject item(int type, String field, JsonObject value) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("id", Store.str(value, value.has("tid") ? "tid" : "id"));
		o.add(field, value);
		return o;
	}
}
