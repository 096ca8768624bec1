/*
 * Stands in for the backend's trials and what users say about goods: the trial list (trial_location.php, read as
 * TrialLocationResult: one tab per trial type, the chosen tab's trials paged, next_page -1 at the end), the free
 * application with its receive address (address_freeapply.php: act=list gives the address to prefill, else the
 * application is kept, one per user and trial, refused for an ended trial or an empty field), a goods' answered
 * questions (q_a.php, QaResult) and its user shows and questions (goods_detail3.php st=2 and st=3, UserShowResult,
 * answered from ShopRoutes' goods_detail3.php route). Data: server/data/trials.json and goods_talk.json.
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.pick;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TrialRoutes {

	static final int PAGE = 10;

	private TrialRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// tabs of the trial types (the first chosen); the trials of type (default: the first), newest first
		s.route("/v5/trial_location.php", req -> {
			List<String> types = new ArrayList<String>();
			JsonArray tabs = new JsonArray();
			for (JsonElement e : store.all("trials")) {
				JsonObject t = e.getAsJsonObject();
				String type = Store.str(t, "type");
				if (!types.contains(type)) {
					JsonObject tab = new JsonObject();
					tab.addProperty("title", Store.str(t, "type_title"));
					tab.addProperty("type", Store.num(t, "type"));
					tab.addProperty("if_chose", types.isEmpty() ? "1" : "0");
					types.add(type);
					tabs.add(tab);
				}
			}
			String type = req.param("type", types.isEmpty() ? "" : types.get(0));
			int pageNo = Math.max(1, req.intParam("page", 1));
			JsonArray trials = CommunityRoutes.newestFirst(store.where("trials", "type", type));
			JsonArray data = new JsonArray();
			for (JsonElement e : page(trials, pageNo, PAGE)) {
				JsonObject t = e.getAsJsonObject();
				JsonObject o = pick(t, "id", "title", "image", "isfeel", "isfree", "url", "icon", "date");
				o.addProperty("is_over", Store.num(t, "is_over"));
				data.add(o);
			}
			return ok("trial_data", tabs, "data", data, "next_page", pageNo * PAGE < trials.size() ? pageNo + 1 : -1);
		});
		// the free application of the logged-in user for trial id
		s.route("/v5/address_freeapply.php", req -> {
			JsonObject u = req.requireUser();
			String uid = Store.str(u, "id");
			if ("list".equals(req.param("act"))) {
				JsonArray mine = store.where("free_applies", "user_id", uid);
				JsonObject last = mine.size() > 0 ? mine.get(0).getAsJsonObject() : null;
				if (last == null) {
					JsonArray addresses = store.where("addresses", "user_id", uid);
					last = addresses.size() > 0 ? addresses.get(0).getAsJsonObject() : new JsonObject();
				}
				return ok("data", pick(last, "user_name", "mobile", "address"));
			}
			JsonObject trial = store.byId("trials", req.param("id"));
			if (trial == null || !"1".equals(Store.str(trial, "isfree"))) {
				return result(0, "该试用不存在");
			}
			if (Store.num(trial, "is_over") == 1) {
				return result(0, "该试用已结束");
			}
			for (String f : new String[] { "user_name", "mobile", "address" }) {
				if (req.param(f, "").trim().isEmpty()) {
					return result(0, "请填写完整的收货信息");
				}
			}
			for (JsonElement e : store.where("free_applies", "user_id", uid)) {
				if (Store.str(trial, "id").equals(Store.str(e.getAsJsonObject(), "trial_id"))) {
					return ok("msg", "您已申请过该试用", "data", pick(e.getAsJsonObject(), "user_name", "mobile", "address"));
				}
			}
			JsonObject apply = pick(ApiStandIn.toJson(req.params), "user_name", "mobile", "address");
			apply.addProperty("user_id", uid);
			apply.addProperty("trial_id", Store.str(trial, "id"));
			store.add("free_applies", apply);
			return ok("msg", "申请成功，请等待审核", "data", pick(apply, "user_name", "mobile", "address"));
		});
		// a goods' answered questions, newest first
		s.route("/v5/q_a.php", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : talk(store, req.param("goods_id"), "question")) {
				JsonObject q = e.getAsJsonObject();
				if (q.has("reply")) {
					JsonObject o = new JsonObject();
					o.add("user_info", s.userInfo(store.byId("users", Store.str(q, "user_id"))));
					o.addProperty("q", Store.str(q, "summary"));
					o.addProperty("a", Store.str(q, "reply"));
					o.addProperty("time", MessageRoutes.time(Store.str(q, "create_time")));
					o.addProperty("q_icon", "http://static.example/img/qa_q.png");
					o.addProperty("a_icon", "http://static.example/img/qa_a.png");
					list.add(o);
				}
			}
			return ok("qa_list", page(list, req.intParam("page", 1), PAGE));
		});
	}

	/** goods_detail3.php st=2 (user shows) and st=3 (user questions) of goods i, newest first, paged. */
	static JsonObject userShows(ApiStandIn s, ApiStandIn.Req req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : page(talk(s.store, req.param("i"), "2".equals(req.param("st")) ? "show" : "question"),
				req.intParam("page", 1), PAGE)) {
			JsonObject t = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("user_info", s.userInfo(s.store.byId("users", Store.str(t, "user_id"))));
			o.addProperty("summary", Store.str(t, "summary"));
			o.addProperty("time", MessageRoutes.time(Store.str(t, "create_time")));
			JsonArray imgs = new JsonArray();
			if (t.has("imgs")) {
				for (JsonElement url : t.getAsJsonArray("imgs")) {
					JsonObject img = new JsonObject();
					img.add("small", url);
					img.add("big", url);
					imgs.add(img);
				}
			}
			o.add("imgs", imgs);
			if (t.has("reply")) {
				JsonObject reply = new JsonObject();
				reply.addProperty("user_name", "商城客服");
				reply.addProperty("content", Store.str(t, "reply"));
				o.add("reply_info", reply);
			}
			list.add(o);
		}
		return ok("obj", list);
	}

	/** The shows or questions (kind) about goods id, newest first. */
	private static JsonArray talk(Store store, String id, String kind) {
		JsonArray out = new JsonArray();
		for (JsonElement e : CommunityRoutes.newestFirst(store.where("goods_talk", "goods_id", id))) {
			if (kind.equals(Store.str(e.getAsJsonObject(), "kind"))) {
				out.add(e);
			}
		}
		return out;
	}
}
