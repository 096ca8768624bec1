/*
 * Stands in for the backend's community endpoints: topic columns (topic_list3.php, read as TopicColumnNetResult),
 * a topic with its replies (topic.php, TopicDetailNetResult), favouring topics and replies, replying
 * (post_comment.php), deleting one's topic, topic search, events (huodong_list2.php, huodong_topic_list2.php,
 * huodong_cook.php, HuodongListResult / HuodongTopicsListResult / HuodongWorksListResult), an event work with its
 * comments and its favour (huodong_cook_detail.php, huodong_cook_zan.php), an event's page (/huodong/id.html, the
 * content_url of its info) and reports (report.php), all computed
 * from the store, the page and the logged-in user.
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

import java.util.ArrayList;
import java.util.List;

final class CommunityRoutes {

	static final int PAGE = 10;

	private CommunityRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// a group's topics, newest first or by favours ("hot"), paged
		s.route("/v5/topic_list3.php", req -> {
			String gid = req.param("gid", "");
			JsonObject group = group(store, gid);
			if (group == null) {
				return result(0, "话题不存在");
			}
			List<JsonObject> topics = sorted(store.where("topics", "gid", gid), "hot".equals(req.param("order")));
			JsonArray list = new JsonArray();
			for (JsonElement e : page(toArray(topics), req.intParam("page", 1), PAGE)) {
				list.add(topicItem(s, e.getAsJsonObject(), req.user()));
			}
			JsonObject info = pick(group, "name", "img");
			info.addProperty("gid", Store.num(group, "gid"));
			info.addProperty("description", Store.str(group, "name"));
			info.addProperty("topic_num", topics.size());
			JsonObject message = new JsonObject();
			message.addProperty("num", 0);
			return ok("groups_info", info, "message", message, "topic_list", list);
		});
		// one topic and its replies: newest first, or by favours with the most favoured as best replies
		s.route("/v5/topic.php", req -> {
			JsonObject t = store.byId("topics", req.param("tid"));
			if (t == null) {
				return result(0, "该食话已被删除");
			}
			JsonObject user = req.user();
			boolean hot = "hot".equals(req.param("filter"));
			List<JsonObject> replies = sorted(store.where("comments", "topic_id", Store.str(t, "id")), hot);
			JsonArray list = new JsonArray(), best = new JsonArray();
			for (JsonElement e : page(toArray(replies), req.intParam("page", 1), PAGE)) {
				list.add(reply(s, e.getAsJsonObject(), user));
			}
			if (hot && req.intParam("page", 1) == 1 && list.size() > 0
					&& list.get(0).getAsJsonObject().get("ding_num").getAsInt() > 0) {
				best.add(list.get(0));
			}
			JsonObject item = topicItem(s, t, user);
			JsonObject topic = pick(item, "img_num", "imgs", "time", "user_info", "ding_num", "comment_num", "is_ding");
			topic.addProperty("time", MessageRoutes.time(Store.str(t, "create_time"))); // printed as it comes
			topic.addProperty("pid", Store.str(t, "id"));
			topic.addProperty("content", Store.str(t, "content"));
			topic.add("zan_users", users(s, t, "ding_users"));
			JsonObject share = new JsonObject();
			share.addProperty("share_title", Store.str(t, "content"));
			share.addProperty("share_content", Store.str(t, "content"));
			share.addProperty("share_img", Store.str(t, "img"));
			share.addProperty("share_url", "http://www.recipes.example/topic/" + Store.str(t, "id"));
			topic.add("share", share);
			return ok("topic", topic, "comment_list", list, "best_comment", best);
		});
		s.route("/v5/topic_favor_against.php", req -> {
			JsonObject t = store.byId("topics", req.param("tid"));
			return t == null ? result(0, "该食话已被删除") : favour(t, "zan_num", "ding_users", req);
		});
		s.route("/v5/topic_comment_favor_against.php", req -> {
			JsonObject c = store.byId("comments", req.param("comment_id"));
			return c == null ? result(0, "该评论已被删除") : favour(c, "ding_num", "ding_users", req);
		});
		// a reply to a topic (or to one of its replies); an empty one is refused
		s.route("/v5/post_comment.php", req -> {
			JsonObject u = req.requireUser();
			String content = req.param("content", "").trim();
			if (content.isEmpty()) {
				return result(0, "请输入文字内容");
			}
			JsonObject t = store.byId("topics", req.param("tid"));
			if (t == null) {
				return result(0, "该食话已被删除");
			}
			JsonObject c = new JsonObject();
			c.addProperty("topic_id", Store.str(t, "id"));
			c.addProperty("user_id", Store.str(u, "id"));
			c.addProperty("content", content);
			c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			JsonObject quoted = store.byId("comments", req.param("reply_post_id"));
			if (quoted != null) {
				c.addProperty("reply_id", Store.str(quoted, "id"));
			}
			store.add("comments", c);
			return result(1, "回复成功");
		});
		s.route("/v5/del_topic.php", req -> {
			JsonObject u = req.requireUser();
			JsonObject t = store.byId("topics", req.param("tid"));
			if (t == null || !Store.str(u, "id").equals(Store.str(t, "user_id"))) {
				return result(0, "不能删除别人的食话");
			}
			store.all("topics").remove(t);
			return result(1, "删除成功");
		});
		// topics (type 1) and events (type of the event) whose text holds the keyword
		s.route("/v5/topic_search.php", req -> {
			String keyword = req.param("keyword", "");
			JsonArray found = new JsonArray();
			for (JsonElement e : store.search("topics", keyword, "content")) {
				JsonObject t = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("type", "1");
				o.addProperty("gid", Store.str(t, "gid"));
				o.addProperty("tid", Store.str(t, "id"));
				o.addProperty("title", Store.str(t, "content"));
				o.addProperty("img", Store.str(t, "img"));
				JsonObject author = store.byId("users", Store.str(t, "user_id"));
				o.addProperty("user_name", Store.str(author, "nick_name"));
				found.add(o);
			}
			for (JsonElement e : store.search("events", keyword, "title", "descr")) {
				JsonObject h = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("type", Store.str(h, "type"));
				o.addProperty("huodong_id", Store.str(h, "id"));
				o.addProperty("title", Store.str(h, "title"));
				o.addProperty("img", Store.str(h, "photo"));
				found.add(o);
			}
			return ok("search_list", page(found, req.intParam("page", 1), PAGE));
		});
		// events, newest first
		s.route("/v5/huodong_list2.php", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : page(store.all("events"), req.intParam("page", 1), PAGE)) {
				JsonObject h = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("huodong_id", Store.str(h, "id"));
				o.addProperty("huodong_type", Store.num(h, "type"));
				o.add("img", image(Store.str(h, "photo")));
				o.addProperty("smalltext", Store.str(h, "descr"));
				o.addProperty("end_date", Store.str(h, "end_date"));
				o.addProperty("period", Store.num(h, "days") + "天");
				o.addProperty("post_num", posts(store, h));
				list.add(o);
			}
			JsonObject group = new JsonObject();
			group.addProperty("name", "新鲜活动");
			return ok("groups_info", group, "total_num", store.all("events").size(), "huodong_list", list);
		});
		// an event's topics
		s.route("/v5/huodong_topic_list2.php", req -> {
			JsonObject h = store.byId("events", req.param("hid"));
			if (h == null) {
				return result(0, "活动不存在");
			}
			JsonArray list = new JsonArray();
			List<JsonObject> topics = sorted(store.where("topics", "hid", Store.str(h, "id")), "hot".equals(req.param("order")));
			for (JsonElement e : page(toArray(topics), req.intParam("page", 1), PAGE)) {
				list.add(topicItem(s, e.getAsJsonObject(), req.user()));
			}
			return ok("huodong_info", eventInfo(store, h), "topic_list", list);
		});
		// an event's page (its content_url): title, description, days and end date
		s.route("/huodong/", req -> {
			JsonObject h = store.byId("events", req.path.substring("/huodong/".length()).replace(".html", ""));
			if (h == null) {
				throw new ApiStandIn.Status(404, "活动不存在");
			}
			return ("<html><body><h1>" + Store.str(h, "title") + "</h1><p>" + Store.str(h, "descr") + "</p><p>活动" + Store.str(h, "days")
					+ "天，截止" + Store.str(h, "end_date") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
		// an event's works
		s.route("/v5/huodong_cook.php", req -> {
			JsonObject h = store.byId("events", req.param("hid"));
			if (h == null) {
				return result(0, "活动不存在");
			}
			JsonObject user = req.user();
			JsonArray list = new JsonArray();
			List<JsonObject> works = sorted(store.where("works", "hid", Store.str(h, "id")), "hot".equals(req.param("order")));
			for (JsonElement e : page(toArray(works), req.intParam("page", 1), PAGE)) {
				JsonObject w = e.getAsJsonObject();
				JsonObject o = pick(w, "id", "zan_num");
				o.add("user_info", s.userInfo(store.byId("users", Store.str(w, "user_id"))));
				o.addProperty("comment_num", store.where("comments", "work_id", Store.str(w, "id")).size());
				o.add("img", image(Store.str(w, "img")));
				o.addProperty("is_zan", has(w, "zan_users", user) ? 1 : 0);
				list.add(o);
			}
			return ok("huodong_info", eventInfo(store, h), "cook_list", list);
		});
		// a work, its author, its favouring users and its comments (paged)
		s.route("/v5/huodong_cook_detail.php", req -> {
			JsonObject w = store.byId("works", req.param("cid"));
			if (w == null) {
				return result(0, "作品不存在");
			}
			JsonObject user = req.user();
			JsonObject cook = pick(w, "content", "tags", "zan_num");
			cook.addProperty("create_time", MessageRoutes.time(Store.str(w, "create_time")));
			cook.addProperty("recipe_id", Store.str(w, "recipe_id"));
			cook.addProperty("type", 1);
			cook.add("img", image(Store.str(w, "img")));
			cook.addProperty("is_zan", has(w, "zan_users", user) ? 1 : 0);
			cook.add("zan_users", users(s, w, "zan_users"));
			JsonArray list = new JsonArray();
			List<JsonObject> comments = sorted(store.where("comments", "work_id", Store.str(w, "id")), false);
			for (JsonElement e : page(toArray(comments), req.intParam("page", 1), PAGE)) {
				list.add(reply(s, e.getAsJsonObject(), user));
			}
			return ok("cook", cook, "author_info", s.userInfo(store.byId("users", Store.str(w, "user_id"))),
					"comment_list", list);
		});
		s.route("/v5/huodong_cook_zan.php", req -> {
			JsonObject w = store.byId("works", req.param("cid"));
			if (w == null) {
				return result(0, "作品不存在");
			}
			req.params.put("do_type", "zan".equals(req.param("action")) ? "add" : "remove");
			return favour(w, "zan_num", "zan_users", req);
		});
		// a report of a topic, reply or work, with its reasons
		s.route("/v5/report.php", req -> {
			JsonObject u = req.requireUser();
			if (req.param("obj_id", "").isEmpty() || req.param("reason", "").isEmpty()) {
				return result(0, "请至少选择一个举报理由");
			}
			JsonObject r = pick(ApiStandIn.toJson(req.params), "obj_type", "obj_id", "gid", "tid", "fid", "cook_my_id", "reason");
			r.addProperty("user_id", Store.str(u, "id"));
			store.add("reports", r);
			return result(1, "举报成功，我们会尽快处理");
		});
	}

	/** The group of ads' groups_info with this gid, else null. */
	private static JsonObject group(Store store, String gid) {
		JsonArray groups = store.record("ads").getAsJsonArray("groups_info");
		for (JsonElement e : groups == null ? new JsonArray() : groups) {
			if (gid.equals(Store.str(e.getAsJsonObject(), "gid"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A topic row (TopicItem): the home feed's topic item plus its group, the user's favour and whether it is theirs. */
	static JsonObject topicItem(ApiStandIn s, JsonObject t, JsonObject user) {
		JsonObject o = HomeRoutes.topicItem(s, t);
		o.addProperty("gid", Store.num(t, "gid"));
		o.addProperty("zhiding", "0");
		o.addProperty("is_ding", has(t, "ding_users", user) ? 1 : 0);
		o.addProperty("can_delete", user != null && Store.str(user, "id").equals(Store.str(t, "user_id")) ? 1 : 0);
		return o;
	}

	/** A reply (TopicDetailNetResult.Comment), quoting the reply it answers. */
	private static JsonObject reply(ApiStandIn s, JsonObject c, JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", Store.str(c, "id"));
		o.addProperty("content", Store.str(c, "content"));
		o.addProperty("create_time", MessageRoutes.time(Store.str(c, "create_time")));
		o.addProperty("ding_num", Store.num(c, "ding_num"));
		o.addProperty("is_ding", has(c, "ding_users", user) ? 1 : 0);
		o.add("user_info", s.userInfo(s.store.byId("users", Store.str(c, "user_id"))));
		JsonObject quoted = s.store.byId("comments", Store.str(c, "reply_id"));
		if (quoted != null) {
			JsonObject quote = new JsonObject();
			quote.addProperty("user_name", Store.str(s.store.byId("users", Store.str(quoted, "user_id")), "nick_name"));
			quote.addProperty("content", Store.str(quoted, "content"));
			o.add("quote", quote);
		}
		return o;
	}

	/** Adds (do_type=add) or takes back the logged-in user's favour of item, keeping its count. */
	static JsonObject favour(JsonObject item, String countField, String usersField, ApiStandIn.Req req) {
		JsonObject u = req.requireUser();
		JsonPrimitive id = new JsonPrimitive(Store.str(u, "id"));
		if (!item.has(usersField)) {
			item.add(usersField, new JsonArray());
		}
		JsonArray users = item.getAsJsonArray(usersField);
		boolean add = "add".equals(req.param("do_type"));
		if (add && !users.contains(id)) {
			users.add(id);
			item.addProperty(countField, Store.num(item, countField) + 1);
		} else if (!add && users.remove(id)) {
			item.addProperty(countField, Math.max(0, Store.num(item, countField) - 1));
		}
		return result(1, add ? "赞成功" : "已取消赞");
	}

	private static boolean has(JsonObject item, String usersField, JsonObject user) {
		return user != null && item.has(usersField)
				&& item.getAsJsonArray(usersField).contains(new JsonPrimitive(Store.str(user, "id")));
	}

	private static JsonArray users(ApiStandIn s, JsonObject item, String usersField) {
		JsonArray out = new JsonArray();
		if (item.has(usersField)) {
			for (JsonElement id : item.getAsJsonArray(usersField)) {
				JsonObject u = s.userInfo(s.store.byId("users", id.getAsString()));
				if (u != null) {
					out.add(u);
				}
			}
		}
		return out;
	}

	private static JsonObject eventInfo(Store store, JsonObject h) {
		JsonObject o = new JsonObject();
		o.addProperty("title", Store.str(h, "title"));
		o.addProperty("smalltext", Store.str(h, "descr"));
		o.add("img", image(Store.str(h, "photo")));
		o.addProperty("end_date", Store.str(h, "end_date"));
		o.addProperty("post_num", posts(store, h));
		o.addProperty("gid", Store.num(h, "gid"));
		o.addProperty("can_do", 1);
		o.addProperty("content_url", "http://www.recipes.example/huodong/" + Store.str(h, "id") + ".html");
		return o;
	}

	private static int posts(Store store, JsonObject h) {
		String id = Store.str(h, "id");
		return store.where("topics", "hid", id).size() + store.where("works", "hid", id).size();
	}

	/** A TopicImageModel of one image. */
	private static JsonObject image(String url) {
		JsonObject img = new JsonObject();
		img.addProperty("small", url);
		img.addProperty("big", url);
		img.addProperty("width", 320);
		img.addProperty("height", 240);
		return img;
	}

	/** Newest first (by create_time), or for hot by favour count then newest. */
	private static List<JsonObject> sorted(JsonArray items, boolean hot) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			list.add(e.getAsJsonObject());
		}
		list.sort((a, b) -> {
			if (hot) {
				int d = favours(b) - favours(a);
				if (d != 0) {
					return d;
				}
			}
			return Long.compare(time(b), time(a));
		});
		return list;
	}

	private static int favours(JsonObject o) {
		return Store.num(o, "zan_num") + Store.num(o, "ding_num");
	}

	private static long time(JsonObject o) {
		try {
			return Long.parseLong(Store.str(o, "create_time"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The items newest first (by create_time). */
	static JsonArray newestFirst(JsonArray items) {
		return toArray(sorted(items, false));
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}
}
