/*
 * Stands in for the backend's publishing endpoints: picture uploads (topic_img_upload.php, cook_my_img_upload.php,
 * read as UploadImgResult / UploadImgResult2; upload_recipe_pic.php, DishPicUplodResult) kept in memory and served
 * back under /uploads/; topics (create_topic.php with its pictures, create_topic2.php with uploaded addresses),
 * works for events or recipes (create_cook_my.php), recipes (create_recipe.php, new or edit; craft and taste ids
 * named from recipe_options.json, the app's option lists), a recipe comment with
 * pictures (pub_pl_new.php), a comment on a work (post_comment_cook_my.php), a goods review with pictures
 * (pub_shaidan.php), a trial report (daren_report.php), all read as CreateResult / PinlunResult; and what the publish
 * screens look up: the events open to a work or recipe (current_huodong.php, HuoDongResult) and a recipe's usual
 * ingredients by title (recipe_relate_data.php, RecipeRelateDataResult). What is published goes into the store
 * (topics, works, recipes, comments, shaidan, daren_reports), so the community, home and shop answers show it.
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class PublishRoutes {

	/** Where uploaded files are served from (a host the code names, so it reaches the stand-in). */
	static final String UPLOADS = "http://static.example/uploads/";

	private PublishRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// uploaded files by their number, served back at UPLOADS + number
		final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
		s.route("/uploads/", req -> {
			byte[] file = uploads.get(req.path.substring("/uploads/".length()));
			if (file == null) {
				throw new ApiStandIn.Status(404, "没有这个文件");
			}
			return file;
		});
		// pictures of a topic, work or comment: each file part gets an address, img_0 first
		ApiStandIn.Handler imageUpload = req -> {
			req.requireUser();
			if (req.files.isEmpty()) {
				return result(0, "请选择图片");
			}
			JsonObject imgs = new JsonObject();
			for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
				imgs.addProperty(f.getKey(), save(uploads, f.getValue()));
			}
			JsonObject first = new JsonObject();
			first.addProperty("img_0", imgs.has("img_0") ? Store.str(imgs, "img_0") : Store.str(imgs, req.files.keySet().iterator().next()));
			return ok("imgs", imgs, "imgs_news", first);
		};
		s.route("/v5/topic_img_upload.php", imageUpload);
		s.route("/v5/cook_my_img_upload.php", imageUpload);
		// a recipe picture (act: titlepic, step_result or step): answers the picture's id, which create_recipe.php takes
		s.route("/v5/upload_recipe_pic.php", req -> {
			JsonObject u = req.requireUser();
			byte[] photo = req.files.get("photos");
			if (photo == null || photo.length == 0) {
				return result(0, "请选择图片");
			}
			JsonObject pic = new JsonObject();
			pic.addProperty("user_id", Store.str(u, "id"));
			pic.addProperty("act", req.param("act", "step"));
			pic.addProperty("url", save(uploads, photo));
			store.add("pictures", pic);
			JsonObject obj = new JsonObject();
			obj.addProperty("id", Store.str(pic, "id"));
			return ok("obj", obj);
		});
		// a topic with its pictures as files (create_topic.php) or as uploaded addresses img_0.. (create_topic2.php)
		ApiStandIn.Handler createTopic = req -> {
			JsonObject u = req.requireUser();
			String content = req.param("content", "").trim();
			String gid = req.param("gid", "0");
			if (content.isEmpty()) {
				return result(-1, "请输入内容");
			}
			if ("0".equals(gid)) {
				return result(-1, "请选择发布的版块");
			}
			JsonArray imgs = new JsonArray();
			for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
				imgs.add(save(uploads, f.getValue()));
			}
			for (int i = 0; req.param("img_" + i) != null; i++) {
				if (!req.param("img_" + i).isEmpty()) {
					imgs.add(req.param("img_" + i));
				}
			}
			JsonObject t = new JsonObject();
			t.addProperty("user_id", Store.str(u, "id"));
			t.addProperty("gid", gid);
			if (store.byId("events", req.param("cid")) != null) {
				t.addProperty("hid", req.param("cid"));
			}
			t.addProperty("content", content);
			t.addProperty("img", imgs.size() > 0 ? imgs.get(0).getAsString() : null);
			t.add("imgs", imgs);
			t.addProperty("recipe_ids", req.param("recipe_ids", ""));
			t.addProperty("create_time", now());
			t.addProperty("zan_num", 0);
			t.addProperty("fav_num", 0);
			t.addProperty("f_s_type", "0");
			store.add("topics", t);
			return ok("msg", "发布成功", "tid", Store.str(t, "id"));
		};
		s.route("/v5/create_topic.php", createTopic);
		s.route("/v5/create_topic2.php", createTopic);
		// a work with its picture (img) or video, for each event joined (huodong_ids, ';'-separated) or for a recipe
		s.route("/v5/create_cook_my.php", req -> {
			JsonObject u = req.requireUser();
			String content = req.param("content", "").trim();
			if (content.isEmpty()) {
				return result(-1, "请输入内容");
			}
			byte[] img = req.files.get("img"), video = req.files.get("video");
			if (img == null && video == null) {
				return result(-1, "请上传作品的图片或视频");
			}
			JsonObject recipe = store.byId("recipes", req.param("recipe_id"));
			JsonArray events = new JsonArray();
			for (String hid : req.param("huodong_ids", "").split(";")) {
				if (store.byId("events", hid) != null) {
					events.add(hid);
				}
			}
			if (events.size() == 0 && recipe == null) {
				return result(-1, "请选择你需要参加的活动");
			}
			if (events.size() == 0) {
				events.add((String) null);
			}
			String imgUrl = img == null ? null : save(uploads, img), videoUrl = video == null ? null : save(uploads, video);
			String first = null;
			for (JsonElement hid : events) {
				JsonObject w = new JsonObject();
				w.add("hid", hid);
				w.addProperty("user_id", Store.str(u, "id"));
				w.addProperty("recipe_id", recipe == null ? null : Store.str(recipe, "id"));
				w.addProperty("content", content);
				w.addProperty("img", imgUrl);
				w.addProperty("video", videoUrl);
				w.addProperty("tags", req.param("tags", ""));
				w.addProperty("create_time", now());
				w.addProperty("zan_num", 0);
				store.add("works", w);
				first = first == null ? Store.str(w, "id") : first;
			}
			return ok("msg", "发布成功", "cook_my_id", first);
		});
		// a comment on a work (cid), maybe answering another (rid)
		s.route("/v5/post_comment_cook_my.php", req -> {
			JsonObject u = req.requireUser();
			String content = req.param("content", "").trim();
			if (content.isEmpty()) {
				return result(0, "请输入内容");
			}
			JsonObject w = store.byId("works", req.param("cid"));
			if (w == null) {
				return result(0, "作品不存在");
			}
			JsonObject c = comment(u, content);
			c.addProperty("work_id", Store.str(w, "id"));
			JsonObject quoted = store.byId("comments", req.param("rid"));
			if (quoted != null) {
				c.addProperty("reply_id", Store.str(quoted, "id"));
			}
			store.add("comments", c);
			return result(1, "评论成功");
		});
		// a comment on a recipe (id) with its rating, tags and uploaded pictures img_0.., or a reply to one (reply_pl_id)
		s.route("/v5/pub_pl_new.php", req -> {
			JsonObject u = req.requireUser();
			String content = req.param("saytext", "").trim();
			if (content.isEmpty()) {
				return result(0, "请输入点评内容");
			}
			JsonObject r = store.byId("recipes", req.param("id"));
			if (r == null) {
				return result(0, "菜谱不存在");
			}
			JsonObject c = comment(u, content);
			c.addProperty("recipe_id", Store.str(r, "id"));
			c.addProperty("rate", req.param("rate", ""));
			c.addProperty("tags", req.param("tags", ""));
			c.addProperty("help", req.param("help", ""));
			JsonObject quoted = store.byId("comments", req.param("reply_pl_id"));
			if (quoted != null) {
				c.addProperty("reply_id", Store.str(quoted, "id"));
			}
			JsonArray imgs = new JsonArray();
			for (int i = 0; req.param("img_" + i) != null; i++) {
				imgs.add(req.param("img_" + i));
			}
			c.add("imgs", imgs);
			store.add("comments", c);
			return result(1, "点评成功");
		});
		// a review of bought goods (i) of one's order (oid), with pictures img_0..
		s.route("/v5/pub_shaidan.php", req -> {
			JsonObject u = req.requireUser();
			String content = req.param("word", "").trim();
			if (content.isEmpty()) {
				return result(0, "请输入内容");
			}
			JsonObject g = store.byId("goods", req.param("i"));
			JsonObject order = store.byId("orders", req.param("oid"));
			if (g == null || order == null || !Store.str(u, "id").equals(Store.str(order, "user_id"))
					|| !Store.str(g, "id").equals(Store.str(order, "goods_id"))) {
				return result(0, "只能晒自己买到的商品");
			}
			JsonObject c = comment(u, content);
			c.addProperty("goods_id", Store.str(g, "id"));
			c.addProperty("order_id", Store.str(order, "id"));
			JsonArray imgs = new JsonArray();
			for (byte[] f : req.files.values()) {
				imgs.add(save(uploads, f));
			}
			c.add("imgs", imgs);
			store.add("shaidan", c);
			return result(1, "晒单成功");
		});
		// a recipe: new, or edit (id) of one's own; ingredients zlsc1.. / flsc1.., steps step_text[1].., pictures by id
		s.route("/v5/create_recipe.php", req -> {
			JsonObject u = req.requireUser();
			String title = req.param("title", "").trim();
			if (title.isEmpty()) {
				return result(-1, "请输入菜谱名称");
			}
			JsonObject r = new JsonObject();
			if ("edit".equals(req.param("act"))) {
				r = store.byId("recipes", req.param("id"));
				if (r == null || !Store.str(u, "id").equals(Store.str(r, "user_id"))) {
					return result(-6, "操作失败");
				}
			}
			JsonArray zhuliao = new JsonArray(), fuliao = new JsonArray(), steps = new JsonArray(), results = new JsonArray();
			for (int i = 1; req.param("zlsc" + i) != null; i++) {
				if (!req.param("zlsc" + i).trim().isEmpty()) {
					zhuliao.add(ingredient("num", req.param("zlsc" + i), req.param("zlyl" + i, "")));
				}
			}
			for (int i = 1; req.param("flsc" + i) != null; i++) {
				if (!req.param("flsc" + i).trim().isEmpty()) {
					fuliao.add(ingredient("flyl", req.param("flsc" + i), req.param("flyl" + i, "")));
				}
			}
			if (zhuliao.size() == 0) {
				return result(-3, "缺少主料");
			}
			if (fuliao.size() == 0) {
				return result(-4, "缺少辅料");
			}
			for (int i = 1; req.param("step_text[" + i + "]") != null; i++) {
				String pic = req.param("step_img[" + i + "]", "");
				if (!pic.isEmpty() && picture(store, pic) == null) {
					return result(-5, "步骤图不正确");
				}
				JsonObject step = new JsonObject();
				step.addProperty("index", i);
				step.addProperty("title", req.param("step_title[" + i + "]", ""));
				step.addProperty("desc", req.param("step_text[" + i + "]"));
				step.addProperty("img", pic.isEmpty() ? null : picture(store, pic));
				steps.add(step);
			}
			String cover = req.param("newsphoto", "");
			if (!cover.isEmpty() && picture(store, cover) == null) {
				return result(-5, "封面图不正确");
			}
			for (int i = 0; req.param("step_result_img[" + i + "]") != null; i++) {
				String url = picture(store, req.param("step_result_img[" + i + "]"));
				if (url == null) {
					return result(-5, "成品图不正确");
				}
				results.add(url);
			}
			r.addProperty("title", title);
			r.addProperty("user_id", Store.str(u, "id"));
			r.addProperty("titlepic", cover.isEmpty() ? Store.str(r, "titlepic") : picture(store, cover));
			r.addProperty("smalltext", req.param("descr", ""));
			r.addProperty("tips", req.param("tips", ""));
			r.addProperty("tags", req.param("tags", ""));
			for (String option : new String[] { "gongyi", "kouwei", "make_diff", "make_pretime", "make_time", "make_amount" }) {
				r.addProperty(option, req.param(option, ""));
			}
			// craft and taste come as ids of the app's option lists (recipe_options.json): the recipe keeps their names
			for (String option : new String[] { "gongyi", "kouwei" }) {
				JsonArray names = store.record("recipe_options").getAsJsonArray(option);
				for (JsonElement e : names == null ? new JsonArray() : names) {
					if (req.param(option, "").equals(Store.str(e.getAsJsonObject(), "id"))) {
						r.addProperty(option, Store.str(e.getAsJsonObject(), "name"));
					}
				}
			}
			r.addProperty("hd_id", req.param("hd_id", ""));
			r.add("zhuliao", zhuliao);
			r.add("fuliao", fuliao);
			r.add("steps", steps);
			r.add("result_imgs", results);
			if (!r.has("id")) {
				r.addProperty("rate", 0);
				r.addProperty("is_video", 0);
				r.addProperty("views", 0);
				r.addProperty("create_time", now());
				store.add("recipes", r);
			}
			return ok("msg", "new".equals(req.param("act")) ? "发布成功" : "修改成功", "id", Store.str(r, "id"));
		});
		// a trial report of goods: content is a JSON list of {text, img} paragraphs
		s.route("/v5/daren_report.php", req -> {
			JsonObject u = req.requireUser();
			JsonArray content;
			try {
				content = JsonParser.parseString(req.param("content", "")).getAsJsonArray();
			} catch (RuntimeException e) {
				return result(-1, "发布错误");
			}
			boolean hasText = false;
			for (JsonElement p : content) {
				hasText |= p.isJsonObject() && !Store.str(p.getAsJsonObject(), "text").trim().isEmpty();
			}
			if (!hasText) {
				return result(-1, "请输入报告内容");
			}
			JsonObject report = new JsonObject();
			report.addProperty("user_id", Store.str(u, "id"));
			report.addProperty("goods_id", req.param("goods_id", ""));
			report.addProperty("goods_ids", req.param("goods_ids", ""));
			report.add("content", content);
			report.addProperty("create_time", now());
			store.add("daren_reports", report);
			return ok("msg", "发布成功", "id", Store.str(report, "id"));
		});
		// the events a work (type 2) or recipe (type 1) can join
		s.route("/v5/current_huodong.php", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : store.where("events", "type", req.param("type", "2"))) {
				JsonObject h = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("hid", Store.str(h, "id"));
				o.addProperty("title", Store.str(h, "title"));
				o.addProperty("smalltext", Store.str(h, "descr"));
				o.addProperty("time", "截止" + Store.str(h, "end_date"));
				list.add(o);
			}
			return ok("huodongs", list);
		});
		// the ingredients of the stored recipe whose title best meets recipe_title (none when no title meets it)
		s.route("/v5/recipe_relate_data.php", req -> {
			String title = req.param("recipe_title", "").trim();
			JsonObject found = null;
			for (JsonElement e : store.all("recipes")) {
				String t = Store.str(e.getAsJsonObject(), "title");
				if (!title.isEmpty() && t != null && (t.equals(title) || (found == null && (t.contains(title) || title.contains(t))))) {
					found = e.getAsJsonObject();
				}
			}
			JsonArray zhuliao = new JsonArray(), fuliao = new JsonArray();
			if (found != null) {
				for (JsonElement e : found.getAsJsonArray("zhuliao")) {
					JsonObject z = pair("zlsc", Store.str(e.getAsJsonObject(), "title"), "zlyl", Store.str(e.getAsJsonObject(), "num"));
					zhuliao.add(z);
				}
				for (JsonElement e : found.getAsJsonArray("fuliao")) {
					fuliao.add(pair("flsc", Store.str(e.getAsJsonObject(), "title"), "flyl", Store.str(e.getAsJsonObject(), "flyl")));
				}
			}
			return ok("zhuliao", zhuliao, "fuliao", fuliao);
		});
	}

	/** The reviews of goods goodsId (UserShowInfo), newest first, for the goods detail. */
	static JsonArray shaidan(ApiStandIn s, String goodsId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.store.where("shaidan", "goods_id", goodsId)) {
			JsonObject c = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("user_info", s.userInfo(s.store.byId("users", Store.str(c, "user_id"))));
			o.addProperty("summary", Store.str(c, "content"));
			o.addProperty("time", Store.str(c, "create_time"));
			JsonArray imgs = new JsonArray();
			for (JsonElement url : c.getAsJsonArray("imgs")) {
				imgs.add(pair("small", url.getAsString(), "big", url.getAsString()));
			}
			o.add("imgs", imgs);
			out.add(o);
		}
		return out;
	}

	/** Keeps the file and answers its address. */
	private static String save(Map<String, byte[]> uploads, byte[] file) {
		synchronized (uploads) {
			String n = String.valueOf(uploads.size() + 1);
			uploads.put(n, file);
			return UPLOADS + n;
		}
	}

	/** The address of an uploaded recipe picture by its id (an address given as such stays), else null. */
	private static String picture(Store store, String id) {
		if (id.startsWith("http")) {
			return id;
		}
		return Store.str(store.byId("pictures", id), "url");
	}

	private static JsonObject comment(JsonObject user, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("user_id", Store.str(user, "id"));
		c.addProperty("content", content);
		c.addProperty("create_time", now());
		return c;
	}

	/** A stored recipe's ingredient: {"title": name, amountField: amount}. */
	private static JsonObject ingredient(String amountField, String name, String amount) {
		return pair("title", name.trim(), amountField, amount.trim());
	}

	private static JsonObject pair(String k1, String v1, String k2, String v2) {
		JsonObject o = new JsonObject();
		o.addProperty(k1, v1);
		o.addProperty(k2, v2);
		return o;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
