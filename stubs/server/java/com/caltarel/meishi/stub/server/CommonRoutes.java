/*
 * Stands in for the backend's diet therapy page (shiliao.php: a category's description, advice and ingredients,
 * read by ShiliaoActivity as ShiliaoResult) and ingredient detail (shicai_detail.php: calories, effects and
 * nutrients, read by MaterialDetailActivity as MaterialDetailResult), from the data files shiliao.json and
 * materials.json; an unknown id answers 404.
 */
package com.caltarel.meishi.stub.server;

import com.google.gson.JsonObject;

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
	}
}
