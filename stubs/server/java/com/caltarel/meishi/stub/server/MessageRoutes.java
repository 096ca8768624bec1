/*
 * Stands in for the backend's messages to the logged-in user: comments to me (msg_comment.php, read as
 * CommentResult: replies to my topics or to my replies, comments on my event works and on my recipes and
 * articles), favours to me (msg_zan.php, PraiseResult: favours of my topics, replies and works, with the total),
 * collections of my recipes and menus (msg_collect.php, PraiseResult)
 * and deleting one of these notices (msg_do1.php, do_type delete_other). Notices are computed from the store's
 * comments and favours; a deleted one is remembered in the store ("hidden_notices") and left out afterwards.
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MessageRoutes {

	static final int PAGE = 10;

	private MessageRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// comments to me, newest first: msg_type 1 topic reply, 2 comment on a work, 3 comment on a recipe or article
		s.route("/v5/msg_comment.php", req -> {
			JsonObject me = req.requireUser();
			String uid = Store.str(me, "id");
			List<JsonObject> notices = new ArrayList<JsonObject>();
			for (JsonElement e : store.all("comments")) {
				JsonObject c = e.getAsJsonObject();
				if (uid.equals(Store.str(c, "user_id"))) {
					continue;
				}
				JsonObject quoted = store.byId("comments", Store.str(c, "reply_id"));
				boolean replyToMe = quoted != null && uid.equals(Store.str(quoted, "user_id"));
				JsonObject n = null;
				JsonObject t = store.byId("topics", Store.str(c, "topic_id"));
				JsonObject w = store.byId("works", Store.str(c, "work_id"));
				JsonObject r = recipeOrArticle(store, Store.str(c, "recipe_id"));
				if (t != null && (replyToMe || uid.equals(Store.str(t, "user_id")))) {
					n = commentNotice(s, c, "1", Store.str(t, "content"), Store.str(t, "img"));
					n.addProperty("gid", Store.str(t, "gid"));
					n.addProperty("tid", Store.str(t, "id"));
				} else if (w != null && uid.equals(Store.str(w, "user_id"))) {
					n = commentNotice(s, c, "2", Store.str(w, "content"), Store.str(w, "img"));
					n.addProperty("id", Store.str(w, "id"));
				} else if (r != null && (replyToMe || uid.equals(Store.str(r, "user_id")))) {
					n = commentNotice(s, c, "3", Store.str(r, "title"), Store.str(r, "titlepic"));
					n.addProperty("recipe_id", Store.str(r, "id"));
				}
				if (n != null && !hidden(store, uid, Store.str(n, "notice_id"))) {
					n.add("tags", tags(replyToMe ? "回复" : "评论", replyToMe ? "#4a90e2" : "#ff4c39"));
					notices.add(n);
				}
			}
			return ok("chat_list", page(newestFirst(notices), req.intParam("page", 1), PAGE));
		});
		// favours to me: msg_type 2 of a topic or a topic reply, 1 of a recipe comment, 4 of a work
		s.route("/v5/msg_zan.php", req -> {
			JsonObject me = req.requireUser();
			String uid = Store.str(me, "id");
			List<JsonObject> notices = new ArrayList<JsonObject>();
			int total = 0;
			for (JsonElement e : store.where("topics", "user_id", uid)) {
				JsonObject t = e.getAsJsonObject();
				total += Store.num(t, "zan_num");
				for (String from : favourers(t, "ding_users", uid)) {
					JsonObject n = praiseNotice(s, "t" + Store.str(t, "id"), from, "2", "赞了你的食话", Store.str(t, "content"),
							Store.str(t, "img"), Store.str(t, "create_time"));
					n.addProperty("gid", Store.str(t, "gid"));
					n.addProperty("tid", Store.str(t, "id"));
					notices.add(n);
				}
			}
			for (JsonElement e : store.where("comments", "user_id", uid)) {
				JsonObject c = e.getAsJsonObject();
				total += Store.num(c, "ding_num");
				JsonObject t = store.byId("topics", Store.str(c, "topic_id"));
				for (String from : favourers(c, "ding_users", uid)) {
					JsonObject n = praiseNotice(s, "c" + Store.str(c, "id"), from, t != null ? "2" : "1", "赞了你的评论",
							Store.str(c, "content"), null, Store.str(c, "create_time"));
					if (t != null) {
						n.addProperty("gid", Store.str(t, "gid"));
						n.addProperty("tid", Store.str(t, "id"));
					} else {
						n.addProperty("recipe_id", Store.str(c, "recipe_id"));
						n.addProperty("comment_id", Store.str(c, "id"));
					}
					notices.add(n);
				}
			}
			for (JsonElement e : store.where("works", "user_id", uid)) {
				JsonObject w = e.getAsJsonObject();
				total += Store.num(w, "zan_num");
				for (String from : favourers(w, "zan_users", uid)) {
					JsonObject n = praiseNotice(s, "w" + Store.str(w, "id"), from, "4", "赞了你的作品", Store.str(w, "content"),
							Store.str(w, "img"), Store.str(w, "create_time"));
					n.addProperty("id", Store.str(w, "id"));
					notices.add(n);
				}
			}
			return ok("egg_num", String.valueOf(total), "if_egg", total > 0 ? "1" : "0",
					"chat_list", page(newestFirst(shown(store, uid, notices)), req.intParam("page", 1), PAGE));
		});
		// collections of my things, with the total: msg_type 1 a recipe of mine among someone's favourites, 2 a menu of
		// mine among someone's collected menus
		s.route("/v5/msg_collect.php", req -> {
			JsonObject me = req.requireUser();
			String uid = Store.str(me, "id");
			List<JsonObject> notices = new ArrayList<JsonObject>();
			for (JsonElement e : store.all("users")) {
				JsonObject u = e.getAsJsonObject();
				String from = Store.str(u, "id");
				for (JsonElement id : !uid.equals(from) && u.has("favs") ? u.getAsJsonArray("favs") : new JsonArray()) {
					JsonObject r = store.byId("recipes", id.getAsString());
					if (r != null && uid.equals(Store.str(r, "user_id"))) {
						JsonObject n = praiseNotice(s, "f" + Store.str(r, "id"), from, "1", "收藏了你的菜谱", Store.str(r, "title"),
								Store.str(r, "titlepic"), Store.str(r, "create_time"));
						n.addProperty("recipe_id", Store.str(r, "id"));
						notices.add(n);
					}
				}
				for (JsonElement e2 : !uid.equals(from) && me.has("menus") ? me.getAsJsonArray("menus") : new JsonArray()) {
					JsonObject m = e2.getAsJsonObject();
					if (u.has("fav_caidans") && u.getAsJsonArray("fav_caidans").contains(Store.json(Store.str(m, "id")))) {
						JsonObject n = praiseNotice(s, "m" + Store.str(m, "id"), from, "2", "收藏了你的菜单", Store.str(m, "name"), null,
								Store.str(m, "create_time"));
						n.addProperty("id", Store.str(m, "id"));
						notices.add(n);
					}
				}
			}
			return ok("egg_num", String.valueOf(notices.size()), "if_egg", notices.isEmpty() ? "0" : "1",
					"chat_list", page(newestFirst(shown(store, uid, notices)), req.intParam("page", 1), PAGE));
		});
		// deleting a notice of mine (delete_other); the app counts only the message "成功" as done
		s.route("/v5/msg_do1.php", req -> {
			JsonObject me = req.requireUser();
			if (!"delete_other".equals(req.param("do_type"))) {
				return result(0, "不支持的操作");
			}
			String notice = req.param("notice_id", "");
			if (notice.isEmpty()) {
				return result(0, "消息不存在");
			}
			if (!hidden(store, Store.str(me, "id"), notice)) {
				JsonObject h = new JsonObject();
				h.addProperty("user_id", Store.str(me, "id"));
				h.addProperty("notice_id", notice);
				store.add("hidden_notices", h);
			}
			return result(1, "成功");
		});
	}

	/** A recipe, or an article (both open by their id as a dish). */
	static JsonObject recipeOrArticle(Store store, String id) {
		JsonObject a = store.byId("articles", id);
		return a != null ? a : store.byId("recipes", id);
	}

	/** A CommentResult.ChatListBean for comment c on an item titled title with picture photo. */
	private static JsonObject commentNotice(ApiStandIn s, JsonObject c, String type, String title, String photo) {
		JsonObject n = new JsonObject();
		n.addProperty("msg_type", type);
		n.addProperty("notice_id", "c" + Store.str(c, "id"));
		n.addProperty("comment_id", Store.str(c, "id"));
		n.addProperty("content", Store.str(c, "content"));
		n.addProperty("show_name", title);
		n.addProperty("photo", photo);
		n.addProperty("create_time", Store.str(c, "create_time"));
		n.addProperty("time", time(Store.str(c, "create_time")));
		n.addProperty("is_read", "1");
		n.addProperty("can_delete", "1");
		n.addProperty("other_user_id", Store.str(c, "user_id"));
		n.add("user_info", author(s, Store.str(c, "user_id")));
		return n;
	}

	/** A PraiseResult.ChatListBean: user from favoured the item (notice key item) of the logged-in user. */
	private static JsonObject praiseNotice(ApiStandIn s, String item, String from, String type, String content,
			String contentPre, String photo, String createTime) {
		JsonObject n = new JsonObject();
		n.addProperty("msg_type", type);
		n.addProperty("notice_id", "z" + item + "-" + from);
		n.addProperty("content", content);
		n.addProperty("content_pre", contentPre);
		n.addProperty("photo", photo);
		n.addProperty("create_time", createTime);
		n.addProperty("time", time(createTime));
		n.addProperty("is_read", "1");
		n.addProperty("can_delete", "1");
		n.addProperty("other_user_id", from);
		n.add("user_info", author(s, from));
		return n;
	}

	/** The sender of a message (its user_id, user_name and avatar are read). */
	private static JsonObject author(ApiStandIn s, String id) {
		return s.userInfo(s.store.byId("users", id));
	}

	private static JsonArray tags(String name, String color) {
		JsonObject tag = new JsonObject();
		tag.addProperty("tag_name", name);
		tag.addProperty("color", color);
		JsonArray tags = new JsonArray();
		tags.add(tag);
		return tags;
	}

	/** The users (other than me) in item's favour list. */
	private static List<String> favourers(JsonObject item, String usersField, String me) {
		List<String> out = new ArrayList<String>();
		if (item.has(usersField)) {
			for (JsonElement id : item.getAsJsonArray(usersField)) {
				if (!me.equals(id.getAsString())) {
					out.add(id.getAsString());
				}
			}
		}
		return out;
	}

	/** The notices the user has not deleted. */
	private static List<JsonObject> shown(Store store, String uid, List<JsonObject> notices) {
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject n : notices) {
			if (!hidden(store, uid, Store.str(n, "notice_id"))) {
				shown.add(n);
			}
		}
		return shown;
	}

	private static boolean hidden(Store store, String uid, String notice) {
		for (JsonElement e : store.where("hidden_notices", "user_id", uid)) {
			if (notice.equals(Store.str(e.getAsJsonObject(), "notice_id"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray newestFirst(List<JsonObject> notices) {
		notices.sort((a, b) -> Long.compare(seconds(Store.str(b, "create_time")), seconds(Store.str(a, "create_time"))));
		JsonArray out = new JsonArray();
		for (JsonObject n : notices) {
			n.remove("create_time");
			out.add(n);
		}
		return out;
	}

	/** A stored create_time (seconds) as the date text the lists show. */
	static String time(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds(seconds) * 1000));
	}

	private static long seconds(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
