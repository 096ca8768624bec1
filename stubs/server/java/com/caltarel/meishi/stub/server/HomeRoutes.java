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
		registerMenusAndVideos(s);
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
				JsonObject j = screenJump(b);
				if ("FollowActivity".equals(Store.str(b, "screen"))) { // a user's list: the viewer's own, none logged out
					if (req.user() == null) {
						continue;
					}
					j.getAsJsonObject("property").addProperty("uid", Store.str(req.user(), "id"));
				}
				top4.add(banner(Store.str(b, "id"), Store.str(b, "photo"), "0", j));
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
				z.add("jump", jump("TopicDetailActivity", "tid", Store.str(t, "id"), "gid", Store.str(t, "gid")));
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
		// discover: the region's recipes and topics (by authors living there) and the goods interleaved, newest first;
		// the region is the city of rid, else the city nearest the fix (lat, lon), else the ads record's;
		// page and timestamp come back for the next call
		s.route("/v5/faxian_new.php", req -> {
			String rid = req.param("rid", ""), region = Store.str(store.record("ads"), "region");
			double nearest = Double.MAX_VALUE;
			for (JsonElement e : store.all("regions")) {
				JsonObject c = e.getAsJsonObject();
				double d = rid.equals(Store.str(c, "region_code")) ? -1 : rid.isEmpty() ? fromFix(req, c) : nearest;
				if (d < nearest) {
					nearest = d;
					region = Store.str(c, "region");
				}
			}
			JsonArray recipes = new JsonArray(), topics = new JsonArray(), goods = store.all("goods");
			for (String kind : new String[] { "recipes", "topics" }) {
				for (JsonElement e : store.all(kind)) {
					JsonObject author = store.byId("users", Store.str(e.getAsJsonObject(), "user_id"));
					if (region.equals(Store.str(author, "location"))) {
						("recipes".equals(kind) ? recipes : topics).add(e);
					}
				}
			}
			JsonArray all = new JsonArray();
			String since = req.param("timestamp");
			int n = Math.max(recipes.size(), Math.max(goods.size(), topics.size()));
			for (int i = 0; i < n; i++) {
				if (i < recipes.size()) {
					all.add(headed(item(1, "recipe_info", listDish(recipes.get(i).getAsJsonObject())), region + "的菜谱",
							recipes.get(i).getAsJsonObject(), since));
				}
				if (i < goods.size()) {
					all.add(headed(item(4, "goods_info", goodsInfo(goods.get(i).getAsJsonObject())), "好物推荐",
							goods.get(i).getAsJsonObject(), since));
				}
				if (i < topics.size()) {
					all.add(headed(item(11, "topic_info", topicItem(s, topics.get(i).getAsJsonObject())), region + "的食话",
							topics.get(i).getAsJsonObject(), since));
				}
			}
			// a refresh asks for the next page; past the last one it starts over
			int pageNo = Math.floorMod(req.intParam("page", 1) - 1, Math.max(1, (all.size() + PAGE - 1) / PAGE)) + 1;
			JsonObject o = ApiStandIn.ok("faxian_list", page(all, pageNo, PAGE));
			o.addProperty("page", String.valueOf(pageNo + 1));
			o.addProperty("timestamp", req.param("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
			o.addProperty("faxian_region", region);
			return o;
		});
		// mall: new goods, categories, banners, today's flash sale and the paged goods list; address/cart flags from the user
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
					c.addProperty("type", "1"); // GoodsListActivity opens type 1 on the category's own page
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
				JsonObject c = pick(g, "id", "title", "price", "market_price");
				c.addProperty("type", 0); // a goods cell
				c.addProperty("index", endList.size());
				c.addProperty("desc", Store.str(g, "guige"));
				c.addProperty("image", img);
				endList.add(c);
			}
			o.add("zc", zc);
			o.add("category_infos", categories);
			o.add("buy_index_top", top);
			o.add("ad_top", ShopRoutes.flashTop(store));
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
			// the trend: places moved since the board's ranking last changed (kept in the store's "rankings"), "+n" up,
			// "-n" down, "0" level (so all at first)
			JsonObject kept = store.byId("rankings", String.valueOf(t));
			if (kept == null) {
				kept = new JsonObject();
				kept.addProperty("id", String.valueOf(t));
				kept.add("order", new JsonArray());
				kept.add("before", new JsonArray());
				store.add("rankings", kept);
			}
			JsonArray order = new JsonArray();
			for (JsonObject r : rank(store, t)) {
				order.add(Store.str(r, "id"));
			}
			if (!order.equals(kept.get("order"))) {
				kept.add("before", kept.get("order"));
				kept.add("order", order);
			}
			java.util.List<JsonElement> before = kept.getAsJsonArray("before").asList();
			for (JsonObject r : rank(store, t)) {
				JsonObject d = pick(r, "id", "title", "titlepic", "is_video", "kouwei", "gongyi");
				d.addProperty("rate", Math.round(r.get("rate").getAsFloat()));
				d.addProperty("mt", Store.str(r, "make_time"));
				d.addProperty("step", String.valueOf(r.getAsJsonArray("steps").size()));
				d.addProperty("order", String.valueOf(all.size() + 1));
				d.addProperty("is_recipe", 1);
				int moved = before.contains(Store.json(Store.str(r, "id"))) ? before.indexOf(Store.json(Store.str(r, "id"))) - all.size() : 0;
				d.addProperty("right_w", (moved > 0 ? "+" : "") + moved);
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
		registerIngredientsHealthNearby(s);
	}

	// ---- ingredient combinations, personal tailoring, health news, nearby people ----

	/**
	 * Ingredient combinations of the chosen ingredients (shicaizucai_index.php) and their recipes (shicaizucai_list.php),
	 * the personal tailoring choices (person_tailor.php) and the tailored list, kept per user (person_tailor_save.php),
	 * health news by class (health_main.php, articles.json) and the users nearest to a fix (lsb_user.php).
	 */
	static void registerIngredientsHealthNearby(final ApiStandIn s) {
		final Store store = s.store;
		// every non-empty combination of the chosen ingredients (sids) that some recipe holds, most ingredients first
		s.route("/v5/shicaizucai_index.php", req -> {
			java.util.List<JsonObject> chosen = new java.util.ArrayList<JsonObject>();
			for (String id : req.param("sids", "").split(",")) {
				if (store.byId("materials", id.trim()) != null) {
					chosen.add(store.byId("materials", id.trim()));
				}
			}
			java.util.List<JsonObject> groups = new java.util.ArrayList<JsonObject>();
			for (int mask = (1 << chosen.size()) - 1; mask > 0; mask--) {
				java.util.List<String> ids = new java.util.ArrayList<String>(), names = new java.util.ArrayList<String>();
				java.util.List<String> effects = new java.util.ArrayList<String>();
				for (int i = 0; i < chosen.size(); i++) {
					if ((mask & (1 << i)) != 0) {
						ids.add(Store.str(chosen.get(i), "id"));
						names.add(Store.str(chosen.get(i), "title"));
						if (chosen.get(i).has("gongxiao")) {
							for (JsonElement g : chosen.get(i).getAsJsonArray("gongxiao")) {
								if (!effects.contains(g.getAsString())) {
									effects.add(g.getAsString());
								}
							}
						}
					}
				}
				JsonArray found = withIngredients(store, names);
				if (found.size() > 0) {
					JsonObject g = new JsonObject();
					g.addProperty("title", String.join("+", names));
					g.addProperty("sids", String.join(",", ids));
					g.addProperty("total", String.valueOf(found.size()));
					g.addProperty("gongxiao", String.join(" ", effects));
					JsonArray newses = page(found, 1, 3);
					for (JsonElement e : newses) {
						e.getAsJsonObject().addProperty("is_recipe", 1);
					}
					g.add("newses", newses);
					g.addProperty("n", names.size());
					groups.add(g);
				}
			}
			groups.sort((a, b) -> Store.num(b, "n") - Store.num(a, "n"));
			JsonArray obj = new JsonArray();
			for (JsonObject g : groups) {
				g.remove("n");
				obj.add(g);
			}
			return ApiStandIn.ok("obj", obj);
		});
		// the recipes holding every ingredient of sids, paged
		s.route("/v5/shicaizucai_list.php", req -> {
			java.util.List<String> names = new java.util.ArrayList<String>();
			for (String id : req.param("sids", "").split(",")) {
				JsonObject m = store.byId("materials", id.trim());
				if (m != null) {
					names.add(Store.str(m, "title"));
				}
			}
			JsonArray found = names.isEmpty() ? new JsonArray() : withIngredients(store, names);
			JsonObject obj = new JsonObject();
			obj.add("recipes", page(found, req.intParam("page", 1), PAGE));
			return ApiStandIn.ok("obj", obj);
		});
		// the tailoring choices: ingredients, and the flavours and techniques the recipes have (ids by first appearance)
		s.route("/v5/person_tailor.php", req -> {
			JsonObject obj = new JsonObject();
			JsonArray material = new JsonArray();
			for (JsonElement e : store.all("materials")) {
				material.add(pick(e.getAsJsonObject(), "id", "title"));
			}
			obj.add("location", choices(store, "location"));
			obj.add("material", material);
			obj.add("kouwei", choices(store, "kouwei"));
			obj.add("gongyi", choices(store, "gongyi"));
			return ApiStandIn.ok("obj", obj);
		});
		// keeps the logged-in user's tailoring (id: the one kept before) and answers the recipes of the combination q
		// ("+"-joined ingredient names) whose flavour or technique is among the chosen ids, paged
		s.route("/v5/person_tailor_save.php", req -> {
			JsonObject user = req.requireUser();
			JsonObject kept = store.byId("tailors", req.param("id", ""));
			if (kept == null || !Store.str(user, "id").equals(Store.str(kept, "user_id"))) {
				kept = new JsonObject();
				kept.addProperty("user_id", Store.str(user, "id"));
				store.add("tailors", kept);
			}
			for (String f : new String[] { "region", "material", "kouwei", "gongyi" }) {
				kept.addProperty(f, req.param(f, ""));
			}
			java.util.List<String> flavours = chosen(store, "kouwei", req.param("kouwei", ""));
			java.util.List<String> techniques = chosen(store, "gongyi", req.param("gongyi", ""));
			JsonArray data = new JsonArray();
			for (JsonElement e : withIngredients(store, java.util.Arrays.asList(req.param("q", "").split("\\+")))) {
				JsonObject r = store.byId("recipes", Store.str(e.getAsJsonObject(), "id"));
				if (flavours.contains(Store.str(r, "kouwei")) || techniques.contains(Store.str(r, "gongyi"))) {
					data.add(e);
				}
			}
			JsonObject obj = new JsonObject();
			obj.addProperty("attributeid", Store.str(kept, "id"));
			obj.add("data", page(data, req.intParam("page", 1), PAGE));
			return ApiStandIn.ok("obj", obj);
		});
		// health news: class 0 (all) and one class per article class name; the class asked (cid, else 0) is selected,
		// its articles paged, its first pictures as the top banner on page 1
		s.route("/v5/health_main.php", req -> {
			java.util.List<String> names = new java.util.ArrayList<String>();
			names.add("全部");
			for (JsonElement e : store.all("articles")) {
				String c = Store.str(e.getAsJsonObject(), "classname");
				if (!names.contains(c)) {
					names.add(c);
				}
			}
			int cid = Math.max(0, Math.min(names.size() - 1, req.intParam("cid", 0)));
			int pageNo = req.intParam("page", 1);
			JsonArray classes = new JsonArray(), list = new JsonArray(), tops = new JsonArray();
			for (int i = 0; i < names.size(); i++) {
				JsonObject c = new JsonObject();
				c.addProperty("id", String.valueOf(i));
				c.addProperty("title", names.get(i));
				c.addProperty("is_select", i == cid ? 1 : 0);
				classes.add(c);
			}
			for (JsonElement e : store.all("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (cid == 0 || names.get(cid).equals(Store.str(a, "classname"))) {
					JsonObject d = pick(a, "id", "title", "titlepic", "smalltext");
					d.addProperty("is_recipe", 0);
					list.add(d);
				}
			}
			if (pageNo == 1) {
				for (JsonElement e : page(list, 1, 3)) {
					String id = Store.str(e.getAsJsonObject(), "id");
					JsonObject t = new JsonObject();
					t.addProperty("photo", Store.str(e.getAsJsonObject(), "titlepic"));
					t.addProperty("click_type", "1");
					t.add("jump", jump("ArticleDetailActivity", "dish_id", id));
					t.addProperty("pv_trackingURL", track("health_pv", id));
					t.addProperty("click_trackingURL", track("health_click", id));
					tops.add(t);
				}
			}
			return ApiStandIn.ok("classes", classes, "list", page(list, pageNo, PAGE), "top_imgs", tops);
		});
		// nearby people: the other users by distance from the fix (lat, lon), each at their own last fix or else at
		// their city's centre (regions.json), with their newest recipe; a logged-in caller's fix is kept as theirs
		s.route("/v5/lsb_user.php", req -> {
			double lat = Double.parseDouble(req.param("lat", "0")), lon = Double.parseDouble(req.param("lon", "0"));
			JsonObject me = req.user();
			if (me != null) {
				me.addProperty("lat", lat);
				me.addProperty("lon", lon);
			}
			java.util.List<JsonObject> near = new java.util.ArrayList<JsonObject>();
			for (JsonElement e : store.all("users")) {
				JsonObject u = e.getAsJsonObject();
				JsonObject at = u.has("lat") ? u : store.where("regions", "region", Store.str(u, "location")).size() > 0
						? store.where("regions", "region", Store.str(u, "location")).get(0).getAsJsonObject() : null;
				if (u == me || at == null || !at.has("lat")) {
					continue;
				}
				JsonObject p = new JsonObject();
				p.add("user_info", s.userInfo(u));
				double metres = distance(lat, lon, at.get("lat").getAsDouble(), at.get("lon").getAsDouble());
				p.addProperty("m", metres);
				p.addProperty("distance", metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000));
				JsonObject newest = null;
				for (JsonElement r : store.where("recipes", "user_id", Store.str(u, "id"))) {
					if (newest == null || Store.str(r.getAsJsonObject(), "create_time").compareTo(Store.str(newest, "create_time")) > 0) {
						newest = r.getAsJsonObject();
					}
				}
				p.addProperty("id", newest == null ? "0" : Store.str(newest, "id"));
				p.addProperty("is_recipe", "1");
				p.addProperty("chakandesc", newest == null ? "" : "最近做了" + Store.str(newest, "title"));
				near.add(p);
			}
			near.sort((a, b) -> Double.compare(a.get("m").getAsDouble(), b.get("m").getAsDouble()));
			JsonArray all = new JsonArray();
			for (JsonObject p : near) {
				p.remove("m");
				all.add(p);
			}
			return ApiStandIn.ok("data", page(all, req.intParam("page", 1), PAGE));
		});
	}

	/** The recipes (as DishInfo) whose main or side ingredients hold every one of the names. */
	static JsonArray withIngredients(Store store, java.util.List<String> names) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.all("recipes")) {
			JsonObject r = e.getAsJsonObject();
			java.util.List<String> has = new java.util.ArrayList<String>();
			for (String part : new String[] { "zhuliao", "fuliao" }) {
				if (r.has(part)) {
					for (JsonElement i : r.getAsJsonArray(part)) {
						has.add(Store.str(i.getAsJsonObject(), "title"));
					}
				}
			}
			if (has.containsAll(names)) {
				JsonObject d = listDish(r);
				d.addProperty("mt", Store.str(r, "make_time"));
				d.addProperty("is_recipe", 1);
				out.add(d);
			}
		}
		return out;
	}

	/** A tailoring choice list (ContextInfo): the distinct values of the recipes' field (location: the regions). */
	static JsonArray choices(Store store, String field) {
		JsonArray out = new JsonArray();
		java.util.List<String> seen = new java.util.ArrayList<String>();
		for (JsonElement e : store.all("location".equals(field) ? "regions" : "recipes")) {
			String v = Store.str(e.getAsJsonObject(), "location".equals(field) ? "region" : field);
			if (v != null && !seen.contains(v)) {
				seen.add(v);
				JsonObject c = new JsonObject();
				c.addProperty("id", String.valueOf(seen.size()));
				c.addProperty("title", v);
				out.add(c);
			}
		}
		return out;
	}

	/** The values of a choice list the comma-separated ids name. */
	static java.util.List<String> chosen(Store store, String field, String ids) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		java.util.List<String> picked = java.util.Arrays.asList(ids.split(","));
		for (JsonElement c : choices(store, field)) {
			if (picked.contains(Store.str(c.getAsJsonObject(), "id"))) {
				out.add(Store.str(c.getAsJsonObject(), "title"));
			}
		}
		return out;
	}

	/** Great-circle distance in metres. */
	/** Metres from the request's fix (lat, lon) to the city c, the most there is when the request has no fix. */
	static double fromFix(ApiStandIn.Req req, JsonObject c) {
		try {
			return distance(Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lon")),
					c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
		} catch (NumberFormatException | NullPointerException noFix) {
			return Double.MAX_VALUE;
		}
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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
		o.add("jump", jump("TopicDetailActivity", "tid", Store.str(t, "id"), "gid", Store.str(t, "gid")));
		return o;
	}

	/** A discover row's heading (title) and mark (tag): "new" on a first look, "新的" for what came after the last one. */
	private static JsonObject headed(JsonObject row, String title, JsonObject source, String since) {
		row.addProperty("title", title);
		long created = 0, last = 0;
		try {
			created = Long.parseLong(Store.str(source, "create_time"));
			last = Long.parseLong(since);
		} catch (NumberFormatException e) {
			// no time: no mark on a later look
		}
		row.addProperty("tag", since == null ? "new" : created > last && last > 0 ? "新的" : "");
		return row;
	}

	private static JsonObject item(int type, String field, JsonObject value) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("id", Store.str(value, value.has("tid") ? "tid" : "id"));
		o.add(field, value);
		return o;
	}

	// ---- menus, official menus and video recipes ----

	/**
	 * Menu lists (caidans_list1.php: t=1 users' menus newest first, t=2 most favourited first, t=3 official menus of
	 * the editors, uf=0, or of suppliers, uf=1), a user menu's dishes (recipe_list.php), an official menu's tabs and
	 * their pages (official_topic.php, ut=list), favouring a menu (fav_do_caidan.php: t=1 adds, t=2 takes back), and
	 * the video recipes (video_recipe.php: sort 1 newest, 2 most played, 3 the albums: one per author of videos;
	 * video_detail.php: one album's author and videos), all from the store and the logged-in user.
	 */
	static void registerMenusAndVideos(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/caidans_list1.php", req -> {
			int t = req.intParam("t", 1), pageNo = req.intParam("page", 1);
			JsonArray all = new JsonArray();
			if (t == 3) {
				boolean vendor = false;
				for (JsonElement e : store.all("official_menus")) {
					JsonObject m = e.getAsJsonObject();
					vendor |= Store.num(m, "uf") == 1;
					if (req.param("uf", "0").equals(Store.str(m, "uf"))) {
						JsonObject c = pick(m, "id", "title", "descr", "create_time");
						c.addProperty("photo", Store.str(m, "pic"));
						c.addProperty("fav_num", favCount(store, Store.str(m, "id")));
						JsonObject owner = store.byId("users", Store.str(m, "user_id"));
						JsonObject u = pick(owner, "avatar", "if_v");
						u.addProperty("n", Store.str(owner, "nick_name"));
						u.addProperty("user_id", Store.str(owner, "id"));
						c.add("user_info", u);
						if (m.has("url")) {
							c.addProperty("f_s_type", Store.str(m, "url"));
						}
						all.add(c);
					}
				}
				return ApiStandIn.ok("data", page(all, pageNo, PAGE), "total", all.size(), "is_have_vendor", vendor ? 1 : 0);
			}
			java.util.List<JsonObject[]> menus = userMenus(store);
			if (t == 2) {
				menus.sort((a, b) -> favCount(store, Store.str(b[1], "id")) - favCount(store, Store.str(a[1], "id")));
			} else {
				menus.sort((a, b) -> Store.str(b[1], "create_time").compareTo(Store.str(a[1], "create_time")));
			}
			for (JsonObject[] om : menus) {
				JsonObject c = pick(om[1], "id", "create_time");
				c.addProperty("title", Store.str(om[1], "name"));
				JsonArray photos = new JsonArray();
				for (JsonElement id : om[1].getAsJsonArray("dishes")) {
					JsonObject dish = MessageRoutes.recipeOrArticle(store, id.getAsString());
					if (dish != null && photos.size() < 4) {
						photos.add(Store.str(dish, "titlepic"));
					}
				}
				c.add("photos", photos);
				c.addProperty("recipe_num", String.valueOf(om[1].getAsJsonArray("dishes").size()));
				c.addProperty("fav_num", favCount(store, Store.str(om[1], "id")));
				JsonObject u = new JsonObject();
				u.addProperty("i", Store.str(om[0], "id"));
				u.addProperty("n", Store.str(om[0], "nick_name"));
				u.addProperty("p", Store.str(om[0], "photo"));
				c.add("user_info", u);
				all.add(c);
			}
			return ApiStandIn.ok("data", page(all, pageNo, PAGE), "total", all.size());
		});
		s.route("/v5/recipe_list.php", req -> {
			JsonObject[] om = userMenu(store, req.param("cid"));
			if (om == null) {
				throw new ApiStandIn.Status(404, "菜单不存在");
			}
			JsonArray dishes = new JsonArray();
			for (JsonElement id : om[1].getAsJsonArray("dishes")) {
				JsonObject dish = MessageRoutes.recipeOrArticle(store, id.getAsString());
				if (dish != null) {
					dishes.add(dishItem(dish));
				}
			}
			JsonObject info = new JsonObject();
			info.addProperty("name", Store.str(om[1], "name"));
			info.addProperty("descr", Store.str(om[1], "descr"));
			info.addProperty("pic", dishes.size() > 0 ? Store.str(dishes.get(0).getAsJsonObject(), "titlepic") : null);
			info.addProperty("href", "http://m.recipes.example/caidan/" + Store.str(om[1], "id"));
			info.addProperty("share_w", Store.str(om[1], "name"));
			JsonObject author = pick(om[0], "if_v");
			author.addProperty("avatarUrl", Store.str(om[0], "photo"));
			author.addProperty("nickname", Store.str(om[0], "nick_name"));
			author.addProperty("userId", Store.str(om[0], "id"));
			info.add("user_info", author);
			return ApiStandIn.ok("info", info, "data", page(dishes, req.intParam("page", 1), PAGE),
					"total", String.valueOf(dishes.size()), "is_fav", isFav(req.user(), req.param("cid")) ? 1 : 0);
		});
		s.route("/v5/official_topic.php", req -> {
			JsonObject m = store.byId("official_menus", req.param("cid"));
			if (m == null) {
				throw new ApiStandIn.Status(404, "菜单不存在");
			}
			if ("list".equals(req.param("ut"))) {
				JsonArray items = new JsonArray();
				for (JsonElement e : m.getAsJsonArray("tabs")) {
					JsonObject tab = e.getAsJsonObject();
					if (Store.str(tab, "i").equals(req.param("i"))) {
						for (JsonElement id : tab.has("items") ? tab.getAsJsonArray("items") : new JsonArray()) {
							JsonObject dish = MessageRoutes.recipeOrArticle(store, id.getAsString());
							if (dish != null) {
								items.add(dishItem(dish));
							}
						}
						for (JsonElement id : tab.has("materials") ? tab.getAsJsonArray("materials") : new JsonArray()) {
							JsonObject mat = store.byId("materials", id.getAsString());
							JsonObject d = pick(mat, "id", "title", "image", "heat_word", "gongxiao");
							d.addProperty("heat_level", Store.num(mat, "heat") < 100 ? 1 : Store.num(mat, "heat") < 300 ? 2 : 3);
							d.addProperty("is_recipe", 2);
							items.add(d);
						}
					}
				}
				JsonObject data = new JsonObject();
				data.add("recipe", page(items, req.intParam("page", 1), PAGE));
				return ApiStandIn.ok("data", data);
			}
			JsonObject info = pick(m, "title", "pic");
			info.addProperty("share_w", Store.str(m, "descr"));
			info.addProperty("href", "http://m.recipes.example/caidan/" + Store.str(m, "id"));
			JsonArray nav = new JsonArray();
			for (JsonElement e : m.getAsJsonArray("tabs")) {
				nav.add(pick(e.getAsJsonObject(), "i", "w", "t"));
			}
			JsonObject owner = store.byId("users", Store.str(m, "user_id"));
			JsonObject summary = pick(m, "title");
			summary.addProperty("create_time", MessageRoutes.time(Store.str(m, "create_time"))); // printed as it comes
			summary.addProperty("is_recipe", -1);
			summary.addProperty("description", Store.str(m, "descr"));
			summary.addProperty("user_name", Store.str(owner, "nick_name"));
			summary.add("user_info", s.userInfo(owner));
			return ApiStandIn.ok("info", info, "nav", nav, "data", summary, "is_fav", isFav(req.user(), Store.str(m, "id")) ? 1 : 0);
		});
		s.route("/v2/fav_do_caidan.php", req -> {
			JsonObject u = req.requireUser();
			String id = req.param("i", "");
			if (store.byId("official_menus", id) == null && userMenu(store, id) == null) {
				return ApiStandIn.result(0, "菜单不存在");
			}
			synchronized (store) {
				if (!u.has("fav_caidans")) {
					u.add("fav_caidans", new JsonArray());
				}
				JsonArray favs = u.getAsJsonArray("fav_caidans");
				favs.remove(new com.google.gson.JsonPrimitive(id));
				if (req.intParam("t", 1) == 1) {
					favs.add(id);
				}
			}
			return ApiStandIn.result(1, req.intParam("t", 1) == 1 ? "收藏成功" : "已取消收藏");
		});
		s.route("/v5/video_recipe.php", req -> {
			int sort = req.intParam("sort", 1), pageNo = req.intParam("page", 1);
			java.util.List<JsonObject> videos = new java.util.ArrayList<JsonObject>();
			for (JsonObject r : StartRoutes.byViews(store.all("recipes"))) {
				if (Store.num(r, "is_video") == 1) {
					videos.add(r);
				}
			}
			JsonObject obj = new JsonObject();
			if (sort == 3) {
				// an album per author, in the order of their most played video
				java.util.Map<String, JsonObject> albums = new java.util.LinkedHashMap<String, JsonObject>();
				for (JsonObject r : videos) {
					String uid = Store.str(r, "user_id");
					if (!albums.containsKey(uid)) {
						JsonObject a = new JsonObject();
						a.addProperty("id", uid);
						a.addProperty("name", Store.str(store.byId("users", uid), "nick_name"));
						a.addProperty("img_video", Store.str(r, "titlepic"));
						a.addProperty("play_amount", "0");
						albums.put(uid, a);
					}
					JsonObject a = albums.get(uid);
					a.addProperty("play_amount", String.valueOf(Store.num(a, "play_amount") + Store.num(r, "views")));
				}
				JsonArray list = new JsonArray();
				albums.values().forEach(list::add);
				obj.add("recommend_list", page(list, pageNo, 18));
				return ApiStandIn.ok("obj", obj);
			}
			if (sort == 1) {
				videos.sort((a, b) -> Store.str(b, "create_time").compareTo(Store.str(a, "create_time")));
			}
			JsonArray list = new JsonArray(), ads = new JsonArray(), authors = new JsonArray();
			java.util.List<String> seen = new java.util.ArrayList<String>();
			for (JsonObject r : videos) {
				list.add(videoItem(store, r));
				ads.add(banner(Store.str(r, "id"), Store.str(r, "titlepic"), "1", recipeJump(r)));
				JsonObject author = store.byId("users", Store.str(r, "user_id"));
				if (!seen.contains(Store.str(author, "id"))) {
					seen.add(Store.str(author, "id"));
					JsonObject a = pick(author, "id");
					a.addProperty("name", Store.str(author, "nick_name"));
					a.addProperty("img", Store.str(author, "photo"));
					authors.add(a);
				}
			}
			obj.add("video_list", page(list, pageNo, PAGE));
			obj.add("ad", ads);
			JsonObject recommend = new JsonObject();
			recommend.add("data", authors);
			obj.add("video_recommend", recommend);
			return ApiStandIn.ok("obj", obj);
		});
		s.route("/v5/video_detail.php", req -> {
			JsonObject author = store.byId("users", req.param("id"));
			if (author == null) {
				throw new ApiStandIn.Status(404, "专辑不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject r : StartRoutes.byViews(store.where("recipes", "user_id", Store.str(author, "id")))) {
				if (Store.num(r, "is_video") == 1) {
					list.add(videoItem(store, r));
				}
			}
			JsonObject obj = new JsonObject();
			obj.addProperty("img", Store.str(author, "photo"));
			obj.addProperty("name", Store.str(author, "nick_name"));
			obj.addProperty("describtion", Store.str(author, "signature"));
			obj.add("video_list", page(list, req.intParam("page", 1), PAGE));
			return ApiStandIn.ok("obj", obj);
		});
	}

	/** Every user's menus, as [owner, menu]. */
	private static java.util.List<JsonObject[]> userMenus(Store store) {
		java.util.List<JsonObject[]> out = new java.util.ArrayList<JsonObject[]>();
		synchronized (store) {
			for (JsonElement e : store.all("users")) {
				JsonObject u = e.getAsJsonObject();
				for (JsonElement m : u.has("menus") ? u.getAsJsonArray("menus") : new JsonArray()) {
					out.add(new JsonObject[] { u, m.getAsJsonObject() });
				}
			}
		}
		return out;
	}

	private static JsonObject[] userMenu(Store store, String id) {
		for (JsonObject[] om : userMenus(store)) {
			if (Store.str(om[1], "id").equals(id)) {
				return om;
			}
		}
		return null;
	}

	/** How many users favour menu id. */
	private static int favCount(Store store, String id) {
		int n = 0;
		for (JsonElement e : store.all("users")) {
			JsonObject u = e.getAsJsonObject();
			n += isFav(u, id) ? 1 : 0;
		}
		return n;
	}

	private static boolean isFav(JsonObject user, String id) {
		return user != null && user.has("fav_caidans") && user.getAsJsonArray("fav_caidans").contains(new com.google.gson.JsonPrimitive(id));
	}

	/** A dish of a menu (DishInfo / ORecipeDetailData): a recipe (is_recipe 1) or an article (0). */
	private static JsonObject dishItem(JsonObject dish) {
		JsonObject d = pick(dish, "id", "title", "titlepic", "smalltext", "kouwei", "gongyi", "rate", "is_video");
		boolean recipe = dish.has("steps");
		d.addProperty("is_recipe", recipe ? 1 : 0);
		if (recipe) {
			d.addProperty("step", String.valueOf(dish.getAsJsonArray("steps").size()));
			d.addProperty("mt", Store.str(dish, "make_time"));
		}
		return d;
	}

	/** A VideoItem: the video (a recipe) under its album, its author. */
	private static JsonObject videoItem(Store store, JsonObject r) {
		JsonObject author = store.byId("users", Store.str(r, "user_id"));
		JsonObject v = new JsonObject();
		v.addProperty("id", Store.str(author, "id"));
		v.addProperty("name", Store.str(author, "nick_name"));
		v.addProperty("img", Store.str(author, "photo"));
		v.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1000L * Long.parseLong(Store.str(r, "create_time")))));
		v.addProperty("img_video", Store.str(r, "titlepic"));
		v.addProperty("describtion", Store.str(r, "title"));
		v.addProperty("play_times", Store.str(r, "views"));
		v.addProperty("show_type", "2");
		v.addProperty("vurl", Store.str(r, "id"));
		return v;
	}
}
