/*
 * Stands in for the backend's diet therapy page (shiliao.php: a category's description, advice and ingredients,
 * read by ShiliaoActivity as ShiliaoResult) and ingredient detail (shicai_detail.php: calories, effects and
 * nutrients, read by MaterialDetailActivity as MaterialDetailResult), from the data files shiliao.json and
 * materials.json; an unknown id answers 404. Also the offline data packages (packlist.php: the device reports
 * "id:version:state" of its packages in dvs; each package of packages.json comes back, is_n 1 when the device holds
 * an older version, and code 2 says an update waits) and the collection sync (sync_fav.php: the device's live (i)
 * and deleted (di) favourites, "id:time" each, join the user's favs; the answer adds the user's favs the device
 * lacks and deletes the device's favourites whose dish no longer exists).
 */
package com.caltarel.meishi.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.Set;

final class CommonRoutes {

	private CommonRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/shiliao.php", req -> {
			JsonObject c = store.byId("shiliao", req.params.get("cid"));
			if (c == null) {
				throw new ApiStandIn.Status(404, "没有这个分类");
			}
			JsonObject o = ApiStandIn.pick(c, "title", "description", "header_img", "types", "shicai");
			o.addProperty("code", "1");
			return o;
		});
		s.route("/v5/shicai_detail.php", req -> {
			JsonObject m = store.byId("materials", req.params.get("id"));
			if (m == null) {
				throw new ApiStandIn.Status(404, "没有这个食材");
			}
			JsonObject o = ApiStandIn.pick(m, "heat", "heat_word", "yyxx", "gongxiao");
			o.addProperty("code", 1);
			return o;
		});
			s.route("/v5/packlist.php", req -> {
			java.util.Map<String, Integer> held = new java.util.HashMap<String, Integer>();
			for (String entry : req.param("dvs", "").split(";")) {
				String[] f = entry.split(":");
				if (f.length == 3 && ("4".equals(f[2]) || "5".equals(f[2]))) {
					held.put(f[0], Integer.valueOf(f[1]));
				}
			}
			boolean update = false;
			JsonArray list = new JsonArray();
			for (JsonElement e : store.all("packages")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				Integer v = held.get(Store.str(p, "id"));
				boolean older = v != null && v < Store.num(p, "v");
				update |= older;
				p.addProperty("is_n", older ? 1 : 0);
				list.add(p);
			}
			JsonObject o = ApiStandIn.result(update ? 2 : 1, null);
			o.addProperty("data", list.toString());
			return o;
		});
		s.route("/v5/sync_fav.php", req -> {
			JsonObject u = req.requireUser();
			if (!u.has("favs")) {
				u.add("favs", new JsonArray());
			}
			JsonArray favs = u.getAsJsonArray("favs");
			for (String id : favIds(req.param("di", ""))) {
				favs.remove(new JsonPrimitive(id));
			}
			Set<String> live = favIds(req.param("i", ""));
			StringBuilder gone = new StringBuilder();
			for (String id : live) {
				if (MessageRoutes.recipeOrArticle(store, id) == null) {
					gone.append(gone.length() > 0 ? "," : "").append(id);
				} else if (!favs.contains(new JsonPrimitive(id))) {
					favs.add(id);
				}
			}
			JsonArray add = new JsonArray();
			for (JsonElement e : favs) {
				JsonObject dish = MessageRoutes.recipeOrArticle(store, e.getAsString());
				if (dish != null && !live.contains(e.getAsString())) {
					JsonObject d = ApiStandIn.pick(dish, "id", "title", "titlepic", "gongyi", "kouwei", "make_diff",
							"make_time", "smalltext", "step", "rate", "is_video");
					d.addProperty("is_recipe", 1);
					d.addProperty("timesep", String.valueOf(System.currentTimeMillis() / 1000));
					add.add(d);
				}
			}
			return ApiStandIn.ok("add_data", add, "delete_ids", gone.toString());
		});
	}

	/** The ids of a "id:time,id:time" list. */
	private static Set<String> favIds(String list) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String entry : list.split(",")) {
			if (!entry.isEmpty()) {
				ids.add(entry.split(":")[0]);
			}
		}
		return ids;
	}
}
