/*
 * Stands in for the backend's article and recipe detail (recipe.php, read by ArticleDetailActivity as
 * NewCookDetailResult: the dish with its author and paragraphs, and its comment count and newest comments),
 * favouring a dish into the user's menus (do_fav_recipe.php: act 1 adds, 2 takes back), commenting on a dish
 * (pub_pl.php, an empty comment refused) and the logged-in user's own recipes (my_recipe_new.php,
 * PublishedRecipeResult), computed from the store's articles, recipes, comments and users.
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.pick;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ArticleRoutes {

	static final int PAGE = 10;
	/** How many of the newest comments the detail carries. */
	static final int DETAIL_COMMENTS = 5;

	private ArticleRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// an article (is_recipe 0) or a recipe (is_recipe 1) by id
		s.route("/v5/recipe.php", req -> {
			String id = req.param("id", "");
			JsonObject article = store.byId("articles", id);
			JsonObject dish = article != null ? article : store.byId("recipes", id);
			if (dish == null) {
				return result(0, "内容不存在");
			}
			// the detail as ResultParser.parseNewCookDetail reads it
			JsonObject d = new JsonObject();
			d.addProperty("id", id);
			d.addProperty("title", Store.str(dish, "title"));
			d.addProperty("onclick", String.valueOf(Store.num(dish, "views")));
			d.addProperty("href", "http://www.recipes.example/" + (article != null ? "article/" : "recipe/") + id);
			for (String f : new String[] { "classname", "kouwei", "gongyi", "make_time", "make_diff", "titlepic",
					"smalltext", "rate" }) {
				d.addProperty(f, dish.has(f) ? Store.str(dish, f) : "");
			}
			for (String f : new String[] { "bclassname", "fclassname", "make_pretime", "make_amount", "video" }) {
				d.addProperty(f, "");
			}
			d.addProperty("make_time_num", d.get("make_time").getAsString().replaceAll("[^0-9]", ""));
			d.addProperty("classid", dish.has("category") ? Store.str(dish, "category") : "");
			d.addProperty("is_recipe", article != null ? "0" : "1");
			d.addProperty("lastdotime", Store.str(dish, "create_time"));
			JsonObject author = store.byId("users", Store.str(dish, "user_id"));
			if (author != null) {
				d.add("author", RecipeRoutes.authorInfo(author, Store.str(dish, "create_time")));
			}
			d.addProperty("newsphoto", Store.str(dish, "titlepic"));
			d.addProperty("newsphoto_h", 640);
			JsonArray paragraphs = new JsonArray();
			if (article != null) {
				for (JsonElement p : dish.getAsJsonArray("paragraphs")) {
					paragraphs.add(p.deepCopy());
				}
			} else {
				for (JsonElement e : dish.getAsJsonArray("steps")) {
					JsonObject step = e.getAsJsonObject();
					paragraphs.add(paragraph("0", Store.str(step, "desc"), Store.str(step, "index")));
					if (step.has("img")) {
						JsonObject img = paragraph("1", Store.str(step, "img"), Store.str(step, "index"));
						img.addProperty("w", 640);
						img.addProperty("h", 480);
						paragraphs.add(img);
					}
				}
			}
			d.addProperty("step", String.valueOf(article != null ? 0 : dish.getAsJsonArray("steps").size()));
			d.add("zuofa", paragraphs);
			JsonArray comments = CommunityRoutes.newestFirst(store.where("comments", "recipe_id", id));
			JsonArray pl = new JsonArray();
			for (JsonElement e : page(comments, 1, DETAIL_COMMENTS)) {
				pl.add(comment(s, e.getAsJsonObject()));
			}
			String favs = String.valueOf(favourers(store, id));
			d.addProperty("comment_num", String.valueOf(comments.size()));
			d.addProperty("fav_num", favs);
			JsonObject rel = new JsonObject();
			rel.addProperty("pl_num", String.valueOf(comments.size()));
			rel.addProperty("comment_num", String.valueOf(comments.size()));
			rel.addProperty("fav_num", favs);
			rel.add("pl", pl);
			JsonObject obj = new JsonObject();
			obj.add("detail", d);
			obj.add("rel", rel);
			return ok("obj", obj);
		});
		// add (act 1) or take back (act 2) the logged-in user's favourite of a dish; cids names the user's menus
		s.route("/v5/do_fav_recipe.php", req -> {
			JsonObject u = req.requireUser();
			String id = req.param("id", "");
			if (MessageRoutes.recipeOrArticle(store, id) == null) {
				return result(0, "内容不存在");
			}
			if (!u.has("favs")) {
				u.add("favs", new JsonArray());
			}
			JsonArray favs = u.getAsJsonArray("favs");
			JsonPrimitive key = new JsonPrimitive(id);
			JsonObject entry = null;
			for (JsonElement e : store.where("favourites", "user_id", Store.str(u, "id"))) {
				if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
					entry = e.getAsJsonObject();
				}
			}
			if ("2".equals(req.param("act"))) {
				favs.remove(key);
				store.all("favourites").remove(entry);
				return result(1, "已取消收藏");
			}
			if (!favs.contains(key)) {
				favs.add(key);
			}
			if (entry == null) {
				entry = new JsonObject();
				entry.addProperty("user_id", Store.str(u, "id"));
				entry.addProperty("id", id);
				store.all("favourites").add(entry);
			}
			entry.addProperty("cids", req.param("cids", ""));
			return result(1, "收藏成功");
		});
		// a comment on a dish (id), or a reply to one of its comments (plid); an empty one is refused
		s.route("/v5/pub_pl.php", req -> {
			JsonObject u = req.requireUser();
			String text = req.param("saytext", "").trim();
			if (text.isEmpty()) {
				return result(0, "请输入文字内容");
			}
			JsonObject dish = MessageRoutes.recipeOrArticle(store, req.param("id"));
			if (dish == null) {
				return result(0, "内容不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("recipe_id", Store.str(dish, "id"));
			c.addProperty("user_id", Store.str(u, "id"));
			c.addProperty("content", text);
			c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			c.addProperty("rate", req.param("rate", "0"));
			JsonObject quoted = store.byId("comments", req.param("plid"));
			if (quoted != null) {
				c.addProperty("reply_id", Store.str(quoted, "id"));
			}
			store.add("comments", c);
			return result(1, "评论成功");
		});
		// the logged-in user's recipes, newest first, paged
		s.route("/v5/my_recipe_new.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray mine = store.where("recipes", "user_id", uid);
			JsonArray data = new JsonArray();
			for (JsonElement e : page(mine, req.intParam("page", 1), PAGE)) {
				JsonObject r = e.getAsJsonObject();
				JsonObject o = pick(r, "id", "title", "titlepic", "smalltext", "gongyi", "kouwei", "make_time");
				o.addProperty("create_time", MessageRoutes.time(Store.str(r, "create_time")).substring(0, 10)); // the date header
				o.addProperty("rate", Store.str(r, "rate"));
				o.addProperty("step", String.valueOf(r.has("steps") ? r.getAsJsonArray("steps").size() : 0));
				o.addProperty("is_recipe", 1);
				o.addProperty("is_video", Store.num(r, "is_video"));
				o.addProperty("user_recipe_id", Store.str(r, "id")); // published (checked 1), the owner may delete it
				o.addProperty("checked", "1");
				o.addProperty("if_del", "1");
				data.add(o);
			}
			return ok("data", data, "recipe_total", String.valueOf(mine.size()),
					"cook_total", String.valueOf(store.where("works", "user_id", uid).size()),
					"topic_total", String.valueOf(store.where("topics", "user_id", uid).size()));
		});
	}

	private static JsonObject paragraph(String type, String content, String step) {
		JsonObject p = new JsonObject();
		p.addProperty("dt", type);
		p.addProperty("d", content);
		p.addProperty("step", step);
		return p;
	}

	/** A DishCommentListInfo, with the comment it answers. */
	private static JsonObject comment(ApiStandIn s, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Store.str(c, "id"));
		o.addProperty("content", Store.str(c, "content"));
		o.addProperty("create_time", MessageRoutes.time(Store.str(c, "create_time")));
		o.addProperty("zan_num", String.valueOf(Store.num(c, "ding_num")));
		o.add("user_info", s.userInfo(s.store.byId("users", Store.str(c, "user_id"))));
		JsonObject quoted = s.store.byId("comments", Store.str(c, "reply_id"));
		if (quoted != null) {
			JsonObject q = new JsonObject();
			q.addProperty("id", Store.str(quoted, "id"));
			q.addProperty("content", Store.str(quoted, "content"));
			q.add("user_info", s.userInfo(s.store.byId("users", Store.str(quoted, "user_id"))));
			o.add("reply_info", q);
		}
		return o;
	}

	/** How many users keep the dish among their favourites. */
	private static int favourers(Store store, String id) {
		int n = 0;
		for (JsonElement e : store.all("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.has("favs") && u.getAsJsonArray("favs").contains(new JsonPrimitive(id))) {
				n++;
			}
		}
		return n;
	}
}
