/*
 * Stands in for the backend's account and social endpoints: SMS codes (kept in the store's "sms" collection, newest
 * first, as a phone would receive them), phone registration (reg.php, read as MsjRegisterResult), password reset by phone
 * or e-mail, account binding (bind_add.php), profile changes (modi_userinfo.php), follows (add_follow.php toggles
 * and answers the new state), follow/fan lists, profiles (user_profile.php), private messages (send_chat_msg.php, chat.php, msg_infomation.php: the conversations under the newest comment
 * and favour notices), all computed from the store and the logged-in user.
 */
package com.caltarel.meishi.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {

	static final int PAGE = 20;
	private static final Random RANDOM = new Random();

	private AccountRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// SMS codes: reg needs a new number, resetpw a registered one, bind a logged-in user
		s.route("/v5/send_reg_mobile_code.php", req -> {
			String mobile = req.param("mobile", "");
			if ("reg".equals(req.param("type")) && byPhone(store, mobile) != null) {
				return ApiStandIn.result(0, "该手机号已注册");
			}
			if ("bind".equals(req.param("type"))) {
				req.requireUser();
			}
			return sendCode(s, mobile);
		});
		s.route("/v3/send_resetpw_mobile_code.php", req -> {
			String mobile = req.param("mobile", "");
			return byPhone(store, mobile) == null ? ApiStandIn.result(0, "该手机号未注册") : sendCode(s, mobile);
		});
		s.route("/v5/reg.php", req -> {
			String mobile = req.param("mobile", ""), pwd = req.param("pwd", "");
			if (byPhone(store, mobile) != null) {
				return ApiStandIn.result(0, "该手机号已注册");
			}
			if (!useCode(store, mobile, req.param("code"))) {
				return ApiStandIn.result(0, "验证码错误");
			}
			if (pwd.length() < 6) {
				return ApiStandIn.result(0, "密码长度为6~20");
			}
			JsonObject u = new JsonObject();
			u.addProperty("user_name", "用户" + mobile.substring(mobile.length() - 4));
			u.addProperty("email", mobile);
			u.addProperty("phone", mobile);
			u.addProperty("password", pwd);
			u.add("follows", new JsonArray());
			u.add("binds", new JsonArray());
			store.add("users", u).getAsJsonArray("binds").add("phone");
			JsonObject r = ApiStandIn.ok("user", account(s, u));
			r.addProperty("msg", "注册成功");
			return r;
		});
		// reset by phone answers code 2 on success
		s.route("/v3/mobile_reset_pw.php", req -> {
			String mobile = req.param("mobile", "");
			JsonObject u = byPhone(store, mobile);
			if (u == null || !useCode(store, mobile, req.param("code"))) {
				return ApiStandIn.result(0, u == null ? "该手机号未注册" : "验证码错误");
			}
			u.addProperty("password", req.param("pwd", ""));
			return ApiStandIn.result(2, "设置密码成功");
		});
		s.route("/v2/forgot_pw.php", req -> {
			String email = req.param("email", "");
			for (JsonElement e : store.all("users")) {
				if (email.equals(Store.str(e.getAsJsonObject(), "email"))) {
					// No mail is sent here; only the reply reports one.
					return ApiStandIn.result(1, "重置密码的邮件已发送到" + email);
				}
			}
			return ApiStandIn.result(0, "该邮箱未注册");
		});
		// binding: a phone needs its SMS code; act=del removes the binding
		s.route("/v5/bind_add.php", req -> {
			JsonObject u = req.requireUser();
			String type = req.param("type", "");
			if ("phone".equals(type) && "add".equals(req.param("act"))) {
				if (!useCode(store, req.param("userId"), req.param("smsCode"))) {
					return ApiStandIn.result(0, "验证码错误");
				}
				u.addProperty("phone", req.param("userId"));
			}
			JsonArray binds = u.has("binds") ? u.getAsJsonArray("binds") : new JsonArray();
			u.add("binds", binds);
			binds.remove(new JsonPrimitive(type));
			if ("del".equals(req.param("act"))) {
				return ApiStandIn.result(1, "解绑成功");
			}
			binds.add(type);
			JsonObject item = new JsonObject();
			item.addProperty("site_name", type);
			JsonObject r = ApiStandIn.ok("bindingItem", item);
			r.addProperty("msg", "绑定成功");
			return r;
		});
		// profile: name and signature as sent; an uploaded photo becomes the head photo
		s.route("/v2/modi_userinfo.php", req -> {
			JsonObject u = req.requireUser();
			for (String k : new String[] { "user_name", "signature" }) {
				if (req.param(k) != null) {
					u.addProperty(k, req.param(k));
				}
			}
			JsonObject r = ApiStandIn.result(1, "修改成功");
			if (req.files.containsKey("photo")) {
				// The uploaded bytes are kept nowhere: the URL is built only from the user id and
				// the upload's byte length, so no image lies behind it.
				String photo = "http://static.example/img/user_" + Store.str(u, "id") + "_" + req.files.get("photo").length + ".jpg";
				u.addProperty("photo", photo);
				u.addProperty("avatar", photo);
				JsonObject data = new JsonObject();
				data.addProperty("photo", photo);
				r.add("data", data);
			}
			return r;
		});
		// follow toggles: 0 = no longer followed, 1 = followed, 2 = followed both ways
		s.route("/v2/add_follow.php", req -> {
			JsonObject me = req.requireUser();
			String uid = req.param("uid", "");
			if (store.byId("users", uid) == null || uid.equals(Store.str(me, "id"))) {
				return ApiStandIn.result(-1, "不能关注该用户");
			}
			JsonArray follows = me.has("follows") ? me.getAsJsonArray("follows") : new JsonArray();
			me.add("follows", follows);
			if (follows.remove(new JsonPrimitive(uid))) {
				return ApiStandIn.result(0, "已取消关注");
			}
			follows.add(uid);
			return ApiStandIn.result(relation(store.byId("users", uid), Store.str(me, "id")) ? 2 : 1, "关注成功");
		});
		// private messages between the logged-in user and to_user / other_user (the store's "chats", newest first)
		s.route("/v5/send_chat_msg.php", req -> {
			JsonObject me = req.requireUser();
			String to = req.param("to_user", ""), content = req.param("content", "").trim();
			if (store.byId("users", to) == null || content.isEmpty()) {
				return ApiStandIn.result(0, content.isEmpty() ? "内容不能为空" : "用户不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("from", Store.str(me, "id"));
			c.addProperty("to", to);
			c.addProperty("content", content);
			c.addProperty("create_time", System.currentTimeMillis() / 1000 + "");
			return ApiStandIn.ok("msg_chat", chat(s, store.add("chats", c)));
		});
		s.route("/v5/chat.php", req -> {
			String me = Store.str(req.requireUser(), "id"), other = req.param("other_user", "");
			long after = req.intParam("last_msg_id", 0);
			JsonArray list = new JsonArray();
			for (JsonElement e : store.all("chats")) {
				JsonObject c = e.getAsJsonObject();
				boolean between = me.equals(Store.str(c, "from")) && other.equals(Store.str(c, "to"))
						|| other.equals(Store.str(c, "from")) && me.equals(Store.str(c, "to"));
				if (between && Long.parseLong(Store.str(c, "id")) > after) {
					list.add(chat(s, c));
				}
				if (between && me.equals(Store.str(c, "to"))) {
					c.addProperty("read", true);
				}
			}
			return ApiStandIn.ok("msg_list", list);
		});
		// the unread counts the badges show: unread private messages, orders waiting for payment (no data-package news)
		s.route("/v5/msg_num.php", req -> {
			String me = Store.str(req.requireUser(), "id");
			int unread = 0, toPay = 0;
			for (JsonElement e : store.all("chats")) {
				JsonObject c = e.getAsJsonObject();
				if (me.equals(Store.str(c, "to")) && !c.has("read")) {
					unread++;
				}
			}
			for (JsonElement e : store.where("orders", "user_id", me)) {
				if (Store.num(e.getAsJsonObject(), "status") == ShopRoutes.TO_PAY) {
					toPay++;
				}
			}
			return ApiStandIn.ok("msg_num", String.valueOf(unread), "packlist_num", "0", "order", String.valueOf(toPay));
		});
		// the logged-in user's conversations, newest first: the last message of each and how many of theirs are unread
		s.route("/v5/msg_infomation.php", req -> {
			String me = Store.str(req.requireUser(), "id");
			Map<String, JsonObject> byOther = new LinkedHashMap<String, JsonObject>();
			for (JsonElement e : store.all("chats")) {
				JsonObject c = e.getAsJsonObject();
				String other = me.equals(Store.str(c, "from")) ? Store.str(c, "to")
						: me.equals(Store.str(c, "to")) ? Store.str(c, "from") : null;
				if (other == null) {
					continue;
				}
				JsonObject item = byOther.get(other);
				if (item == null) {
					item = new JsonObject();
					JsonObject u = s.store.byId("users", other);
					JsonObject info = ApiStandIn.pick(u, "user_name", "if_v");
					info.addProperty("user_id", other);
					info.addProperty("avatar", Store.str(u, "photo"));
					item.addProperty("other_user_id", other);
					item.addProperty("content", Store.str(c, "content"));
					item.addProperty("time", MessageRoutes.time(Store.str(c, "create_time")));
					item.addProperty("msg_type", 4);
					item.addProperty("can_delete", "1");
					item.addProperty("num", "0");
					item.add("user_info", info);
					byOther.put(other, item);
				}
				if (me.equals(Store.str(c, "to")) && !c.has("read")) {
					item.addProperty("num", String.valueOf(Integer.parseInt(Store.str(item, "num")) + 1));
				}
			}
			JsonArray list = new JsonArray();
			// first the newest comment (msg_type 2) and favour (msg_type 3) to me, as the first page of their lists gives them
			int pageNo = req.intParam("page", 1);
			req.params.remove("page");
			String[][] notices = { { "/v5/msg_comment.php", "2" }, { "/v5/msg_zan.php", "3" } };
			for (String[] n : notices) {
				JsonArray newest = ((JsonObject) s.find(n[0]).handle(req)).getAsJsonArray("chat_list");
				if (newest.size() > 0) {
					JsonObject item = ApiStandIn.pick(newest.get(0).getAsJsonObject(), "other_user_id", "content", "time", "user_info");
					item.addProperty("msg_type", Integer.parseInt(n[1]));
					item.addProperty("can_delete", "0");
					item.addProperty("num", "0");
					list.add(item);
				}
			}
			for (JsonObject item : byOther.values()) {
				item.addProperty("is_read", "0".equals(Store.str(item, "num")) ? "1" : "0");
				list.add(item);
			}
			return ApiStandIn.ok("chat_list", ApiStandIn.page(list, pageNo, 10));
		});
		// another user's space: the profile, the counts, and whether the viewer follows them (is_follow 1)
		s.route("/v5/user_profile.php", req -> {
			JsonObject u = store.byId("users", req.param("uid", ""));
			if (u == null) {
				return ApiStandIn.result(0, "用户不存在");
			}
			String id = Store.str(u, "id");
			JsonObject viewer = req.user();
			JsonObject info = ApiStandIn.pick(u, "user_name", "if_v", "signature");
			info.addProperty("user_id", id);
			info.addProperty("avatar", Store.str(u, "photo"));
			info.addProperty("is_follow", relation(viewer, id) ? "1" : "0");
			info.addProperty("follow", u.has("follows") ? u.getAsJsonArray("follows").size() : 0);
			info.addProperty("fensi", s.followers(id));
			info.addProperty("recipe_num", store.where("recipes", "user_id", id).size());
			return ApiStandIn.ok("user_info", info);
		});
		s.route("/v5/user_follows.php", req -> followList(s, req, true));
		s.route("/v5/user_fans.php", req -> followList(s, req, false));
		MineRoutes.register(s);
	}

	/** Users that uid follows (or that follow uid), with the viewer's follow state of each. */
	private static JsonObject followList(ApiStandIn s, ApiStandIn.Req req, boolean follows) {
		String uid = req.param("uid", "");
		JsonObject owner = s.store.byId("users", uid);
		JsonObject viewer = req.user();
		String viewerId = viewer == null ? null : Store.str(viewer, "id");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.store.all("users")) {
			JsonObject u = e.getAsJsonObject();
			if (owner != null && (follows ? relation(owner, Store.str(u, "id")) : relation(u, uid))) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", Store.str(u, "id"));
				f.addProperty("user_name", Store.str(u, "user_name"));
				f.addProperty("user_photo", Store.str(u, "photo"));
				f.addProperty("description", Store.str(u, "signature"));
				f.addProperty("if_v", Store.str(u, "if_v"));
				int type = viewer != null && relation(viewer, Store.str(u, "id")) ? (relation(u, viewerId) ? 2 : 1) : 0;
				f.addProperty("type", type);
				f.addProperty("type_f", type);
				list.add(f);
			}
		}
		return ApiStandIn.ok("obj", ApiStandIn.page(list, req.intParam("page", 1), PAGE));
	}

	/** A Msg_Info of chat c, with its sender as from_user. */
	private static JsonObject chat(ApiStandIn s, JsonObject c) {
		JsonObject from = s.store.byId("users", Store.str(c, "from"));
		JsonObject m = ApiStandIn.pick(c, "content", "create_time");
		m.addProperty("msg_id", Store.str(c, "id"));
		m.addProperty("avatar", Store.str(from, "photo"));
		JsonObject u = ApiStandIn.pick(from, "user_name", "if_v");
		u.addProperty("user_id", Store.str(from, "id"));
		u.addProperty("avatar", Store.str(from, "photo"));
		m.add("from_user", u);
		return m;
	}

	/** Whether user a follows user id b. */
	static boolean relation(JsonObject a, String b) {
		return a != null && b != null && a.has("follows") && a.getAsJsonArray("follows").contains(new JsonPrimitive(b));
	}

	/** The UserInfo a log-in keeps: the public fields, e-mail, password and bindings. */
	static JsonObject account(ApiStandIn s, JsonObject u) {
		JsonObject info = s.userInfo(u);
		info.addProperty("email", Store.str(u, "email"));
		info.addProperty("password", Store.str(u, "password"));
		JsonArray items = new JsonArray();
		if (u.has("binds")) {
			for (JsonElement b : u.getAsJsonArray("binds")) {
				JsonObject item = new JsonObject();
				item.add("site_name", b);
				items.add(item);
			}
		}
		info.add("bindingItems", items);
		return info;
	}

	private static JsonObject byPhone(Store store, String mobile) {
		for (JsonElement e : store.all("users")) {
			if (mobile.equals(Store.str(e.getAsJsonObject(), "phone"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Keeps a new code for the number; the SMS it stands for goes to the log ("SMS mobile code"). */
	private static JsonObject sendCode(ApiStandIn s, String mobile) {
		Store store = s.store;
		if (!mobile.matches("1\\d{10}")) {
			return ApiStandIn.result(0, "请输入正确的手机号");
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", mobile);
		sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		store.add("sms", sms);
		s.received.add("SMS " + mobile + " " + Store.str(sms, "code"));
		return ApiStandIn.result(1, "验证码已发送");
	}

	private static boolean useCode(Store store, String mobile, String code) {
		synchronized (store) {
			JsonArray all = store.all("sms");
			for (int i = 0; i < all.size(); i++) {
				JsonObject sms = all.get(i).getAsJsonObject();
				if (mobile != null && mobile.equals(Store.str(sms, "mobile"))) {
					// the newest code of the number counts, once
					if (code == null || !code.equals(Store.str(sms, "code"))) {
						return false;
					}
					all.remove(i);
					return true;
				}
			}
			return false;
		}
	}
}
