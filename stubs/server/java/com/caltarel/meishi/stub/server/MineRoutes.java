/*
 * Stands in for the backend's "mine" endpoints of the account area: a user's published recipes, works and topics
 * (my_recipe.php, my_cook.php, my_topic.php: the uid's, else the logged-in user's), their comments by kind
 * (my_comment_new.php / my_comment.php), deleting a recipe (do_my_recipe.php), a work (do_news_my.php) or a comment (do_pl.php), the points bill
 * (jifen_mingxi.php, from the store's "points" ledger) and rules page, about-us contacts (the "about" record), the
 * footprints (recent.php, the store's "tracks"), friend suggestions (recommend_friends.php), contacts matched to users
 * (addressbook.php), the user search (recommend_list.php), deep-link look-up (sso.php), the app version
 * (android_version.php, the "app_version" record, its package under /apk/ with the recommended apps' packages), a
 * device's push switches (submit_device_token.php, the store's "devices") and the credit mall's auto-log-in address (duiba/login.php).
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.pick;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class MineRoutes {

	private static final int COMMENTS = 10;

	private MineRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/my_recipe.php", req -> {
			String uid = Store.str(owner(store, req), "id");
			JsonArray data = new JsonArray();
			for (JsonElement e : page(store.where("recipes", "user_id", uid), req.intParam("page", 1), AccountRoutes.PAGE)) {
				JsonObject r = e.getAsJsonObject();
				JsonObject o = pick(r, "id", "title", "titlepic", "smalltext", "gongyi", "kouwei", "make_time", "create_time", "rate");
				o.addProperty("step", String.valueOf(r.has("steps") ? r.getAsJsonArray("steps").size() : 0));
				o.addProperty("is_recipe", 1);
				o.addProperty("is_video", Store.num(r, "is_video"));
				data.add(o);
			}
			return totals(store, uid, data);
		});
		s.route("/v5/my_cook.php", req -> {
			String uid = Store.str(owner(store, req), "id");
			JsonArray data = new JsonArray();
			for (JsonElement e : page(store.where("works", "user_id", uid), req.intParam("page", 1), AccountRoutes.PAGE)) {
				JsonObject w = e.getAsJsonObject();
				JsonObject o = pick(w, "id", "zan_num");
				o.addProperty("create_time", MessageRoutes.time(Store.str(w, "create_time")).substring(0, 10));
				JsonObject img = new JsonObject();
				img.addProperty("small", Store.str(w, "img"));
				img.addProperty("width", "400");
				img.addProperty("height", "300");
				o.add("img", img);
				data.add(o);
			}
			return totals(store, uid, data);
		});
		s.route("/v5/my_topic.php", req -> {
			String uid = Store.str(owner(store, req), "id");
			JsonArray data = new JsonArray();
			for (JsonElement e : page(store.where("topics", "user_id", uid), req.intParam("page", 1), AccountRoutes.PAGE)) {
				JsonObject t = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("tid", Store.str(t, "id"));
				o.addProperty("gid", Store.str(t, "gid"));
				o.addProperty("summary", Store.str(t, "content"));
				o.addProperty("create_time", MessageRoutes.time(Store.str(t, "create_time")).substring(0, 10));
				o.addProperty("ding_num", String.valueOf(Store.num(t, "zan_num")));
				o.addProperty("comment_num", String.valueOf(store.where("comments", "topic_id", Store.str(t, "id")).size()));
				JsonArray imgs = new JsonArray();
				if (Store.str(t, "img") != null) {
					JsonObject img = new JsonObject();
					img.addProperty("small", Store.str(t, "img"));
					img.addProperty("big", Store.str(t, "img"));
					img.addProperty("width", 400);
					img.addProperty("height", 300);
					imgs.add(img);
				}
				o.add("imgs", imgs);
				JsonArray groups = store.record("ads").getAsJsonArray("groups_info");
				for (JsonElement g : groups == null ? new JsonArray() : groups) {
					if (Store.str(g.getAsJsonObject(), "gid").equals(Store.str(t, "gid"))) {
						o.add("from", pick(g.getAsJsonObject(), "name", "img"));
					}
				}
				data.add(o);
			}
			return totals(store, uid, data);
		});
		ApiStandIn.Handler comments = req -> myComments(s, req);
		s.route("/v5/my_comment_new.php", comments);
		s.route("/v5/my_comment.php", comments);
		// deletes one of the logged-in user's recipes / works / comments
		s.route("/v2/do_news_my.php", req -> remove(store, "works", req.param("cmid"), req.requireUser(), req.param("act")));
		s.route("/v5/do_my_recipe.php", req -> remove(store, "recipes", req.param("user_recipe_id"), req.requireUser(), req.param("act")));
		s.route("/v2/do_pl.php", req -> remove(store, "comments", req.param("pid"), req.requireUser(), req.param("act")));

		// the points bill: the logged-in user's entries of the "points" ledger, newest first
		s.route("/v5/jifen_mingxi.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray list = new JsonArray();
			for (JsonElement e : page(store.where("points", "user_id", uid), req.intParam("page", 1), AccountRoutes.PAGE)) {
				JsonObject p = e.getAsJsonObject();
				JsonObject o = pick(p, "title");
				int change = Store.num(p, "change");
				o.addProperty("jifen_change", (change > 0 ? "+" : "") + change);
				o.addProperty("create_time", MessageRoutes.time(Store.str(p, "create_time")));
				o.addProperty("jifen_icon", "http://static.example/img/jifen_" + (change > 0 ? "in" : "out") + ".png");
				list.add(o);
			}
			return ok("mingxi", list);
		});
		s.route("/v5/jifen_guize.php", req -> html("积分规则", store.record("about").get("points_rules")));
		s.route("/v5/try_rules.php", req -> html("活动规则", store.record("about").get("trial_rules")));
		s.route("/v5/aboutus.php", req -> ok("obj", pick(store.record("about"), "tel", "tel_bd", "email", "email_ad")));

		// footprints: what the logged-in user viewed (the store's "tracks"), newest first; act=del_all forgets them
		s.route("/v5/recent.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray mine = store.where("tracks", "user_id", uid);
			if ("del_all".equals(req.param("act"))) {
				store.all("tracks").asList().removeIf(e -> uid.equals(Store.str(e.getAsJsonObject(), "user_id")));
				return result(1, "已成功清空");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : page(mine, req.intParam("page", 1), AccountRoutes.PAGE)) {
				JsonObject r = store.byId("recipes", Store.str(e.getAsJsonObject(), "recipe_id"));
				if (r != null) {
					JsonObject dish = pick(r, "id", "title", "titlepic", "gongyi", "kouwei", "make_time", "rate", "is_video");
					dish.addProperty("step", String.valueOf(r.has("steps") ? r.getAsJsonArray("steps").size() : 0));
					JsonObject item = new JsonObject();
					item.addProperty("t", 1);
					item.add("obj1", dish);
					list.add(item);
				}
			}
			JsonObject r = ok("obj", list);
			r.addProperty("total_page", (mine.size() + AccountRoutes.PAGE - 1) / AccountRoutes.PAGE);
			return r;
		});

		// users the logged-in user doesn't follow yet, with a few of their recipes
		s.route("/v5/recommend_friends.php", req -> {
			JsonObject me = req.requireUser();
			JsonArray users = new JsonArray();
			for (JsonElement e : store.all("users")) {
				JsonObject u = e.getAsJsonObject();
				String id = Store.str(u, "id");
				if (id.equals(Store.str(me, "id")) || AccountRoutes.relation(me, id)) {
					continue;
				}
				JsonObject o = pick(u, "user_name", "if_v");
				o.addProperty("user_id", id);
				o.addProperty("avatar", Store.str(u, "photo"));
				o.addProperty("is_follow", "0");
				JsonArray recipes = new JsonArray();
				for (JsonElement r : page(store.where("recipes", "user_id", id), 1, 3)) {
					JsonObject d = pick(r.getAsJsonObject(), "id", "titlepic");
					d.addProperty("type", "recipe");
					recipes.add(d);
				}
				o.add("user_recipe", recipes);
				users.add(o);
			}
			JsonArray binds = me.has("binds") ? me.getAsJsonArray("binds") : new JsonArray();
			JsonObject r = ok("userinfo", users);
			r.addProperty("is_phone", binds.contains(new com.google.gson.JsonPrimitive("phone")) ? "1" : "0");
			r.addProperty("is_sina", binds.contains(new com.google.gson.JsonPrimitive("sina")) ? "1" : "0");
			return r;
		});
		// the uploaded phone contacts (data: [{phone, phoneName}]): the users registered with those numbers, the others to invite
		s.route("/v5/addressbook.php", req -> {
			JsonObject me = req.requireUser();
			if (!"phone".equals(req.param("type"))) {
				return result(0, "暂不支持该类好友");
			}
			JsonArray data = new JsonArray();
			for (JsonElement c : JsonParser.parseString(req.param("data", "[]")).getAsJsonArray()) {
				String phone = Store.str(c.getAsJsonObject(), "phone");
				if (store.where("users", "phone", phone).size() == 0) { // not a user: a friend to invite
					JsonObject o = new JsonObject();
					o.addProperty("binding_id", phone);
					o.addProperty("binding_name", Store.str(c.getAsJsonObject(), "phoneName"));
					o.addProperty("is_msjuser", 0);
					data.add(o);
				}
				for (JsonElement e : store.where("users", "phone", phone)) {
					JsonObject u = e.getAsJsonObject();
					JsonObject o = pick(u, "user_name", "if_v");
					o.addProperty("user_id", Store.str(u, "id"));
					o.addProperty("avatar", Store.str(u, "photo"));
					o.addProperty("binding_id", phone);
					o.addProperty("binding_name", Store.str(c.getAsJsonObject(), "phoneName"));
					o.addProperty("is_follow", AccountRoutes.relation(me, Store.str(u, "id")) ? "1" : "0");
					o.addProperty("is_msjuser", 1);
					data.add(o);
				}
			}
			return ok("data", data);
		});
		// users whose name holds the keyword, with the viewer's follow state (type 0 / 1 / 2 for both ways)
		s.route("/v5/recommend_list.php", req -> {
			JsonObject viewer = req.user();
			JsonArray list = new JsonArray();
			for (JsonElement e : store.search("users", req.param("keyword", ""), "user_name", "nick_name")) {
				JsonObject u = e.getAsJsonObject();
				String id = Store.str(u, "id");
				JsonObject o = pick(u, "user_name", "if_v");
				o.addProperty("user_id", id);
				o.addProperty("user_photo", Store.str(u, "photo"));
				o.addProperty("description", Store.str(u, "signature"));
				boolean follows = AccountRoutes.relation(viewer, id);
				o.addProperty("type", String.valueOf(follows ? (AccountRoutes.relation(u, Store.str(viewer, "id")) ? 2 : 1) : 0));
				list.add(o);
			}
			return ok("obj", page(list, req.intParam("page", 1), AccountRoutes.PAGE));
		});

		// a deep link (kvs: the link, e.g. meishibaidu://open?recipe=1 or ?topic=3) as the screen to open
		s.route("/v5/sso.php", req -> {
			String query = URI.create(req.param("kvs", "x:")).getQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2 && "recipe".equals(kv[0]) && store.byId("recipes", kv[1]) != null) {
					return ok("obj", ApiStandIn.jump("CookDetailActivity", "dish_id", kv[1]));
				}
				if (kv.length == 2 && "topic".equals(kv[0]) && store.byId("topics", kv[1]) != null) {
					return ok("obj", ApiStandIn.jump("TopicDetailActivity", "tid", kv[1],
							"gid", Store.str(store.byId("topics", kv[1]), "gid")));
				}
			}
			return result(0, "链接已失效");
		});
		// the latest release, with the md5 of its package as /apk/ serves it
		s.route("/android_version.php", req -> {
			JsonObject r = pick(store.record("app_version"), "version", "url", "description");
			r.addProperty("md5", md5(apk(store.record("app_version"))));
			return r;
		});
		s.route("/apk/", req -> {
			JsonObject release = store.record("app_version");
			if (Store.str(release, "url").endsWith(req.path)) {
				return apk(release);
			}
			// the recommended apps' packages (softs.json)
			for (JsonElement e : store.all("softs")) {
				if (Store.str(e.getAsJsonObject(), "apk").endsWith(req.path)) {
					return ("stand-in package of " + Store.str(e.getAsJsonObject(), "name")).getBytes(StandardCharsets.UTF_8);
				}
			}
			throw new ApiStandIn.Status(404, "no such package");
		});
		// a device's push token and its switches (type: the kinds on, as "1,2,3"; on_off), kept by token with the user
		s.route("/v5/submit_device_token.php", req -> {
			String token = req.param("device_token", "");
			if (token.isEmpty()) {
				return result(0, "没有设备号");
			}
			JsonObject device = store.byId("devices", token);
			if (device == null) {
				device = new JsonObject();
				device.addProperty("id", token);
				store.add("devices", device);
			}
			JsonObject u = req.user();
			device.addProperty("user_id", u == null ? "" : Store.str(u, "id"));
			for (String f : new String[] { "device_type", "type", "on_off" }) {
				device.addProperty(f, req.param(f, ""));
			}
			return result(1, "设置成功");
		});
		// the credit mall's auto-log-in address for the logged-in user, with their points and the page to open
		s.route("/duiba/login.php", req -> {
			JsonObject u = req.requireUser();
			if (!Store.str(u, "id").equals(req.param("user_id"))) {
				return result(0, "登录失败");
			}
			String url = "http://mall.example/autoLogin?uid=" + Store.str(u, "id") + "&credits=" + Store.num(u, "jifen")
					+ (req.param("redirect") == null ? "" : "&redirect=" + URLEncoder.encode(req.param("redirect"), "UTF-8"));
			JsonObject obj = new JsonObject();
			obj.addProperty("url", url);
			return ok("obj", obj);
		});
	}

	/** The release's package: a stand-in file naming its version. */
	private static byte[] apk(JsonObject release) {
		return ("stand-in package of version " + Store.str(release, "version")).getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The user whose space is asked for (uid), else the logged-in user. */
	private static JsonObject owner(Store store, ApiStandIn.Req req) {
		JsonObject u = req.param("uid") == null ? req.requireUser() : store.byId("users", req.param("uid"));
		if (u == null) {
			throw new ApiStandIn.Status(404, "用户不存在");
		}
		return u;
	}

	private static JsonObject totals(Store store, String uid, JsonArray data) {
		return ok("data", data, "recipe_total", String.valueOf(store.where("recipes", "user_id", uid).size()),
				"cook_total", String.valueOf(store.where("works", "user_id", uid).size()),
				"topic_total", String.valueOf(store.where("topics", "user_id", uid).size()));
	}

	/** The user's comments of one kind (type recipe, cook_my or topic), older than the last one shown, 10 a page. */
	private static JsonObject myComments(ApiStandIn s, ApiStandIn.Req req) {
		Store store = s.store;
		String uid = Store.str(owner(store, req), "id"), type = req.param("type", "recipe");
		String on = "topic".equals(type) ? "topic_id" : "cook_my".equals(type) ? "work_id" : "recipe_id";
		long after = Long.parseLong(req.param("topic".equals(type) ? "id2" : "id1", "0"));
		JsonArray list = new JsonArray();
		boolean more = false;
		for (JsonElement e : store.where("comments", "user_id", uid)) {
			JsonObject c = e.getAsJsonObject();
			long id = Long.parseLong(Store.str(c, "id"));
			if (Store.str(c, on) == null || after > 0 && id >= after) {
				continue;
			}
			if (list.size() == COMMENTS) {
				more = true;
				break;
			}
			JsonObject o = new JsonObject();
			o.addProperty("comment", Store.str(c, "content"));
			o.addProperty("pub_time", MessageRoutes.time(Store.str(c, "create_time")));
			JsonObject quoted = store.byId("comments", Store.str(c, "reply_id"));
			if (quoted != null) {
				o.add("quote", pick(quoted, "content"));
			}
			if ("topic".equals(type)) {
				JsonObject t = store.byId("topics", Store.str(c, on));
				o.addProperty("id0", Store.str(t, "gid"));
				o.addProperty("id1", Store.str(c, on));
				o.addProperty("id2", Store.str(c, "id"));
			} else {
				JsonObject of = store.byId("cook_my".equals(type) ? "works" : "recipes", Store.str(c, on));
				o.addProperty("id0", Store.str(c, on));
				o.addProperty("id1", Store.str(c, "id"));
				o.addProperty("id2", "");
				o.addProperty("title", Store.str(of, "cook_my".equals(type) ? "content" : "title"));
				o.addProperty("img", Store.str(of, "cook_my".equals(type) ? "img" : "titlepic"));
				o.addProperty("is_recipe", "1");
				o.addProperty("floor", String.valueOf(floor(store, on, c)));
			}
			list.add(o);
		}
		return ok("comments", list, "more", more ? "1" : "0");
	}

	/** The comment's place (1 = first) among the comments on the same recipe or work. */
	private static int floor(Store store, String on, JsonObject c) {
		int n = 0;
		for (JsonElement e : store.where("comments", on, Store.str(c, on))) {
			n += Long.parseLong(Store.str(e.getAsJsonObject(), "id")) <= Long.parseLong(Store.str(c, "id")) ? 1 : 0;
		}
		return n;
	}

	/** act=del: takes the user's own item out of the collection. */
	private static JsonObject remove(Store store, String collection, String id, JsonObject user, String act) {
		JsonObject item = store.byId(collection, id);
		if (!"del".equals(act) || item == null || !Store.str(user, "id").equals(Store.str(item, "user_id"))) {
			return result(0, "删除失败");
		}
		store.all(collection).remove(item);
		return result(1, "删除成功");
	}

	/** A small HTML page (the rules pages the app shows in a WebView). */
	private static byte[] html(String title, JsonElement lines) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head><body>");
		for (JsonElement l : lines == null ? new JsonArray() : lines.getAsJsonArray()) {
			b.append("<p>").append(l.getAsString()).append("</p>");
		}
		return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}
}
