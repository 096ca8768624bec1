/*
 * Stands in for the backend's diet therapy page (shiliao.php: a category's description, advice and ingredients,
 * read by ShiliaoActivity as ShiliaoResult) and ingredient detail (shicai_detail.php: calories, effects and
 * nutrients, read by MaterialDetailActivity as MaterialDetailResult), from the data files shiliao.json (the other
 * categories the app offers: their group's advice in shiliao_groups.json) and materials.json; an unknown id answers
 * 404. Also the offline data packages (packlist.php: the device reports
 * "id:version:state" of its packages in dvs; each package of packages.json comes back, is_n 1 when the device holds
 * an older version (then link is that version's and update_link the current one), and code 2 says an update waits; size and md5 are those of the package file, a zip of its
 * recipes served by down_package.php) and the collection sync (sync_fav.php: the device's live (i)
 * and deleted (di) favourites, "id:time" each, join the user's favs; the answer adds the user's favs the device
 * lacks and deletes the device's favourites whose dish no longer exists) and the menu sync (sync_fav_caidan.php:
 * the device's menus "id;name;dish:time,...;time;0" joined by "@@" in i, taken-out dishes in di, deleted menus in dc;
 * the user's menus take in the device's (a new one, id 0, gets its id); the answer gives each menu with the dishes
 * the device lacks, is_n the create time for menus the device lacks and "0" for those it has, and in del_data the
 * device's menus the server doesn't know and dishes that no longer exist).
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

	/**
	 * The page of a category of shiliao_groups.json (the groups the app's catalogue offers): its name, its group's
	 * description and advice, and the ingredients of materials.json whose effects name it; null for an unknown id.
	 */
	private static JsonObject therapyPage(Store store, String cid) {
		for (JsonElement e : store.all("shiliao_groups")) {
			JsonObject g = e.getAsJsonObject();
			String name = Store.str(g.getAsJsonObject("cids"), cid);
			if (name == null) {
				continue;
			}
			JsonObject c = ApiStandIn.pick(g, "types", "shicai");
			c.addProperty("title", name);
			c.addProperty("description", name + "：" + Store.str(g, "description"));
			c.addProperty("header_img", "http://static.example/img/shiliao_" + cid + ".jpg");
			StringBuilder foods = new StringBuilder();
			for (JsonElement m : store.all("materials")) {
				JsonArray effects = m.getAsJsonObject().getAsJsonArray("gongxiao");
				for (JsonElement effect : effects == null ? new JsonArray() : effects) {
					if (name.contains(effect.getAsString()) || effect.getAsString().contains(name)) {
						foods.append(foods.length() == 0 ? "" : "、").append(Store.str(m.getAsJsonObject(), "title"));
						break;
					}
				}
			}
			if (foods.length() > 0) {
				JsonObject row = new JsonObject();
				row.addProperty("t", "功效食材");
				row.addProperty("st", foods.toString());
				c.getAsJsonArray("shicai").add(row);
			}
			return c;
		}
		return null;
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/shiliao.php", req -> {
			JsonObject c = store.byId("shiliao", req.params.get("cid"));
			if (c == null) {
				c = therapyPage(store, req.param("cid", ""));
			}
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
				// an update: link is the version the device holds (retired once the update arrives), update_link this one
				JsonObject earlier = p.has("earlier_links") ? p.getAsJsonObject("earlier_links") : new JsonObject();
				if (older) {
					p.addProperty("update_link", Store.str(p, "link"));
					p.addProperty("link", earlier.has(String.valueOf(v)) ? Store.str(earlier, String.valueOf(v)) : Store.str(p, "link"));
				}
				p.remove("earlier_links");
				byte[] zip = packageZip(store, e.getAsJsonObject());
				p.addProperty("size", String.valueOf(zip.length));
				p.addProperty("md5", String.format("%032x", new java.math.BigInteger(1,
						java.security.MessageDigest.getInstance("MD5").digest(zip))));
				p.remove("recipes");
				list.add(p);
			}
			JsonObject o = ApiStandIn.result(update ? 2 : 1, null);
			o.addProperty("data", list.toString());
			return o;
		});
		s.route("/v5/down_package.php", req -> {
			JsonObject p = store.byId("packages", req.param("id"));
			if (p == null) {
				throw new ApiStandIn.Status(404, "没有这个数据包");
			}
			return packageZip(store, p);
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
					JsonObject d = syncDish(dish);
					add.add(d);
				}
			}
			return ApiStandIn.ok("add_data", add, "delete_ids", gone.toString());
		});
		s.route("/v5/sync_fav_caidan.php", req -> {
			JsonObject u = req.requireUser();
			if (!u.has("menus")) {
				u.add("menus", new JsonArray());
			}
			JsonArray menus = u.getAsJsonArray("menus");
			for (String id : req.param("dc", "").split("@@")) {
				JsonObject m = menu(menus, id, null);
				menus.remove(m);
			}
			for (String group : req.param("di", "").split("@@")) {
				String[] f = group.split(";");
				JsonObject m = f.length == 2 ? menu(menus, f[0], null) : null;
				for (String id : m == null ? new LinkedHashSet<String>() : favIds(f[1])) {
					m.getAsJsonArray("dishes").remove(new JsonPrimitive(id));
				}
			}
			JsonArray add = new JsonArray();
			JsonArray delMenu = new JsonArray();
			JsonObject delDishes = new JsonObject();
			Set<JsonObject> mentioned = new java.util.HashSet<JsonObject>();
			for (String entry : req.param("i", "").split("@@")) {
				String[] f = entry.split(";", -1);
				if (f.length < 4) {
					continue;
				}
				JsonObject m = menu(menus, f[0], "0".equals(f[0]) ? f[1] : null);
				if (m == null && !"0".equals(f[0])) {
					delMenu.add(f[1]);
					continue;
				}
				if (m == null) {
					m = new JsonObject();
					m.addProperty("id", String.valueOf(nextMenuId(store)));
					m.addProperty("name", f[1]);
					m.addProperty("create_time", f[3]);
					m.add("dishes", new JsonArray());
					menus.add(m);
				}
				mentioned.add(m);
				JsonArray dishes = m.getAsJsonArray("dishes");
				Set<String> held = favIds(f[2]);
				JsonArray gone = new JsonArray();
				for (String id : held) {
					if (MessageRoutes.recipeOrArticle(store, id) == null) {
						gone.add(id);
					} else if (!dishes.contains(new JsonPrimitive(id))) {
						dishes.add(id);
					}
				}
				if (gone.size() > 0) {
					delDishes.add(f[1], gone);
				}
				add.add(syncMenu(store, m, held, "0"));
			}
			for (JsonElement e : menus) {
				if (!mentioned.contains(e.getAsJsonObject())) {
					add.add(syncMenu(store, e.getAsJsonObject(), new LinkedHashSet<String>(),
							Store.str(e.getAsJsonObject(), "create_time")));
				}
			}
			JsonObject del = new JsonObject();
			del.add("del_menu", delMenu);
			del.add("del_recipe", delDishes);
			// written with spaces: the app turns a compact empty object (":{}") into null, which its reader refuses
			return new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(ApiStandIn.ok("add_data", add, "del_data", del));
		});
	}

	/** The user's menu of that id, or (for a new one) of that name; null when none. */
	private static JsonObject menu(JsonArray menus, String id, String name) {
		for (JsonElement e : menus) {
			JsonObject m = e.getAsJsonObject();
			if (name != null ? name.equals(Store.str(m, "name")) : id.equals(Store.str(m, "id"))) {
				return m;
			}
		}
		return null;
	}

	/** A data package's file: a zip holding its recipes as an offline recipe database (fixed entry time, so its md5 holds). */
	private static byte[] packageZip(Store store, JsonObject p) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("recipe.db");
			entry.setTime(1704067200000L);
			zip.putNextEntry(entry);
			zip.write(RecipeRoutes.packageDb(store, p.getAsJsonArray("recipes")));
		}
		return out.toByteArray();
	}

	/** One more than the highest menu id of any user. */
	private static int nextMenuId(Store store) {
		int max = 0;
		for (JsonElement u : store.all("users")) {
			JsonArray menus = u.getAsJsonObject().getAsJsonArray("menus");
			for (JsonElement m : menus == null ? new JsonArray() : menus) {
				max = Math.max(max, Store.num(m.getAsJsonObject(), "id"));
			}
		}
		return max + 1;
	}

	/** A menu as the sync answers it: the dishes the device doesn't hold yet. */
	private static JsonObject syncMenu(Store store, JsonObject m, Set<String> held, String isN) {
		JsonArray d = new JsonArray();
		for (JsonElement id : m.getAsJsonArray("dishes")) {
			JsonObject dish = MessageRoutes.recipeOrArticle(store, id.getAsString());
			if (dish != null && !held.contains(id.getAsString())) {
				d.add(syncDish(dish));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("n", Store.str(m, "name"));
		o.addProperty("i", Store.str(m, "id"));
		o.addProperty("is_n", isN);
		o.addProperty("descr", "");
		o.add("d", d);
		return o;
	}

	/** A dish as the syncs answer it (step: how many steps it has). */
	private static JsonObject syncDish(JsonObject dish) {
		JsonObject d = ApiStandIn.pick(dish, "id", "title", "titlepic", "gongyi", "kouwei", "make_diff", "make_time",
				"smalltext", "rate", "is_video");
		d.addProperty("step", dish.has("steps") ? String.valueOf(dish.getAsJsonArray("steps").size()) : "0");
		d.addProperty("is_recipe", 1);
		d.addProperty("timesep", String.valueOf(System.currentTimeMillis() / 1000));
		return d;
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
