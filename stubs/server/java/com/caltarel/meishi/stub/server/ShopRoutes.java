/*
 * Stands in for the backend's shop endpoints: goods detail, lists and search, the cart (do_shopping_cart.php,
 * shopping_cart_list.php, the stock check shopping_cart_check_goods1.php), orders (order_prenew.php before,
 * submit_order1.php / pay_mult_orders.php making the charge, ping_retrieve.php asking whether it was paid,
 * order_list.php, order_detail.php, do_order.php, order_repre.php, order_express.php) and the logged-in user's
 * receive addresses (address_list.php, address_edit.php). Cart lines, addresses, orders and charges are kept in
 * the store; nothing here can pay a charge, so every order made here stays unpaid (the seeded orders may be shipped,
 * with their tracking).
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.ok;
import static com.caltarel.meishi.stub.server.ApiStandIn.page;
import static com.caltarel.meishi.stub.server.ApiStandIn.pick;
import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ShopRoutes {

	static final int PAGE = 10;
	/** Order states as the app names them (AppConstants.OrderStatus): to pay, refunding, cancelled. */
	static final int TO_PAY = 1, REFUNDING = 5, CANCELLED = 10;

	private ShopRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		// goods detail (i = goods id)
		s.route("/v5/goods_detail3.php", req -> {
			if ("2".equals(req.param("st")) || "3".equals(req.param("st"))) {
				return TrialRoutes.userShows(s, req); // the goods' user shows (2) and questions (3)
			}
			JsonObject g = store.byId("goods", req.param("i"));
			if (g == null) {
				return result(0, "商品不存在");
			}
			JsonObject o = pick(g, "id", "title", "price", "guige", "market_price");
			o.addProperty("image", Store.str(g, "img"));
			o.addProperty("store", String.valueOf(Store.num(g, "stock")));
			o.addProperty("total_store", String.valueOf(Store.num(g, "stock")));
			o.addProperty("postage", "包邮"); // printed as it comes; the stand-in charges no postage (order_prenew's 0)
			o.addProperty("descr", Store.str(g, "category"));
			JsonObject image = new JsonObject();
			image.addProperty("big", Store.str(g, "img"));
			image.addProperty("small", Store.str(g, "img"));
			image.addProperty("width", 750);
			image.addProperty("height", 750);
			JsonArray images = new JsonArray();
			images.add(image);
			o.add("images", images);
			// the goods' options (selectable while in stock), their price range, what sharing sends and the goods' shop
			JsonArray options = new JsonArray();
			for (JsonElement e : options(g)) {
				JsonObject level = e.getAsJsonObject().deepCopy();
				for (JsonElement opt : level.getAsJsonArray("list")) {
					opt.getAsJsonObject().addProperty("select_self", Store.num(g, "stock") > 0 ? 1 : 0);
				}
				options.add(level);
			}
			o.add("options", options);
			o.addProperty("price_range", priceRange(g));
			JsonObject share = new JsonObject();
			share.addProperty("share_title", Store.str(g, "title"));
			share.addProperty("share_content", Store.str(g, "title") + " " + Store.str(g, "guige") + " ￥" + priceRange(g));
			share.addProperty("share_img", Store.str(g, "img"));
			share.addProperty("share_url", "http://m.recipes.example/goods/" + Store.str(g, "id"));
			o.add("share", share);
			JsonObject shop = store.byId("shops", Store.str(g, "shop_id"));
			if (shop != null) {
				JsonObject info = pick(shop, "name", "logo", "url");
				JsonArray discounts = new JsonArray();
				for (JsonElement d : shop.getAsJsonArray("discounts")) {
					JsonObject discount = new JsonObject();
					discount.addProperty("title", d.getAsString());
					discounts.add(discount);
				}
				info.add("discount_info", discounts);
				o.add("store_infomation", info);
			}
			JsonArray detail = new JsonArray();
			JsonObject text = new JsonObject();
			text.addProperty("type", "text");
			text.addProperty("content", Store.str(g, "title") + " " + Store.str(g, "guige"));
			detail.add(text);
			o.add("detail", detail);
			JsonObject user = req.user();
			o.addProperty("is_add_cart", user != null && cartLine(store, Store.str(user, "id"), Store.str(g, "id")) != null ? 1 : 0);
			int sold = 0;
			// Every stored order of the goods counts toward sale_num, whether it is unpaid,
			// cancelled or refunding, because nothing here pays an order.
			for (JsonElement e : store.where("orders", "goods_id", Store.str(g, "id"))) {
				sold += Store.num(e.getAsJsonObject(), "num");
			}
			o.add("shaidan", PublishRoutes.shaidan(s, Store.str(g, "id")));
			return ok("obj", o, "sale_num", String.valueOf(sold));
		});
		// goods lists: by category (cid1), search (keywords), new goods, flash sale
		s.route("/v5/goods_list1.php", req -> goodsList(store, req, store.all("goods")));
		s.route("/v5/goods_search.php", req -> goodsList(store, req, store.search("goods", req.param("keywords"), "title", "category")));
		s.route("/v5/newsproduct_list.php", req -> flashSale(store, req, true));
		s.route("/v5/flashsale_location.php", req -> flashSale(store, req, false));
		// goods (type goods), ingredient (shicai) or recipe (recipe) titles holding the words, as AssociateInfo
		s.route("/v5/associate.php", req -> {
			JsonArray words = new JsonArray();
			String type = req.param("type", "goods");
			String w = req.param("words", "");
			for (JsonElement e : store.search("shicai".equals(type) ? "materials" : "recipe".equals(type) ? "recipes" : "goods", w, "title")) {
				words.add(pick(e.getAsJsonObject(), "title"));
			}
			return ok("obj", words);
		});

		// the cart: add (goods_id, num, the chosen options opid0/opid1: a line per goods and options), del (cart_id), empty (cart_ids)
		s.route("/v5/do_shopping_cart.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			String act = req.param("do", "");
			if ("add".equals(act)) {
				JsonObject g = store.byId("goods", req.param("goods_id"));
				if (g == null) {
					return result(0, "商品不存在");
				}
				JsonObject line = cartLine(store, uid, Store.str(g, "id"), l -> req.param("opid0", "").equals(Store.str(l, "opid0"))
						&& req.param("opid1", "").equals(Store.str(l, "opid1")));
				// A num below 1, or a missing num, becomes 1, so every add puts at least one item
				// in the cart.
				int num = Math.max(1, req.intParam("num", 1));
				if (line == null) {
					line = new JsonObject();
					line.addProperty("user_id", uid);
					line.addProperty("goods_id", Store.str(g, "id"));
					line.addProperty("num", num);
					line.addProperty("opid0", req.param("opid0", ""));
					line.addProperty("opid1", req.param("opid1", ""));
					store.add("cart", line);
				} else {
					line.addProperty("num", Store.num(line, "num") + num);
				}
				return result(1, "已加入购物车");
			}
			if ("del".equals(act) || "empty".equals(act)) {
				String ids = "del".equals(act) ? req.param("cart_id", "") : req.param("cart_ids", "");
				for (String part : ids.split("[,;]")) {
					JsonObject line = store.byId("cart", part);
					if (line != null && uid.equals(Store.str(line, "user_id"))) {
						store.all("cart").remove(line);
					}
				}
				return result(1, null);
			}
			return result(0, "unknown do: " + act);
		});
		s.route("/v5/shopping_cart_list.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			// goods on sale first, then the others (the cart screen puts its separator before the first of those)
			JsonArray list = new JsonArray(), others = new JsonArray();
			double total = 0, save = 0;
			for (JsonElement e : store.where("cart", "user_id", uid)) {
				JsonObject item = cartItem(store, e.getAsJsonObject());
				if (Store.num(item, "status") == 0) {
					int num = Store.num(item, "num");
					total += item.get("price").getAsDouble() * num;
					save += (item.get("market_price").getAsDouble() - item.get("price").getAsDouble()) * num;
					list.add(item);
				} else {
					others.add(item);
				}
			}
			list.addAll(others);
			return ok("shopping_cart_list", list, "total_price", money(total), "save_money", money(save),
					"address", defaultAddress(store, uid));
		});
		// the check before paying (a_id, cart_ids "cart_id,num;..."): stock errors answer -2 with error_cart, else
		// one unpaid order per cart line, listed in order_list
		s.route("/v5/shopping_cart_check_goods1.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonObject address = store.byId("addresses", req.param("a_id"));
			if (address == null || !uid.equals(Store.str(address, "user_id"))) {
				return result(0, "请选择收货地址");
			}
			JsonArray errors = new JsonArray(), orders = new JsonArray();
			java.util.List<JsonObject[]> ok = new java.util.ArrayList<JsonObject[]>();
			for (String part : req.param("cart_ids", "").split(";")) {
				String[] idNum = part.split(",");
				JsonObject line = store.byId("cart", idNum[0]);
				if (line == null || !uid.equals(Store.str(line, "user_id"))) {
					continue;
				}
				int num = idNum.length > 1 ? Integer.parseInt(idNum[1].trim()) : Store.num(line, "num");
				JsonObject g = store.byId("goods", Store.str(line, "goods_id"));
				int status = cartError(g, num);
				if (status != 0) {
					JsonObject err = new JsonObject();
					err.addProperty("cart_id", Store.str(line, "id"));
					err.addProperty("status", status);
					err.addProperty("max_buy_num", String.valueOf(g == null ? 0 : Store.num(g, "stock")));
					errors.add(err);
				} else {
					ok.add(new JsonObject[] { line, g });
					line.addProperty("num", num);
				}
			}
			if (errors.size() > 0) {
				JsonObject answer = result(-2, "部分商品库存不足");
				answer.add("error_cart", errors);
				return answer;
			}
			double total = 0;
			for (JsonObject[] lg : ok) {
				JsonObject option = chosen(lg[1], lg[0]);
				JsonObject order = newOrder(store, uid, lg[1], option, Store.num(lg[0], "num"), Store.str(address, "id"), "");
				JsonObject item = new JsonObject();
				item.addProperty("order_no", Store.str(order, "id"));
				item.addProperty("title", Store.str(lg[1], "title"));
				item.addProperty("image", Store.str(lg[1], "img"));
				item.addProperty("num", Store.str(order, "num"));
				item.addProperty("mark", "");
				item.addProperty("price", price(lg[1], option));
				item.addProperty("sub_total", order.get("total_price").getAsDouble());
				item.addProperty("freight", "0");
				orders.add(item);
				total += order.get("total_price").getAsDouble();
			}
			JsonObject user = store.byId("users", uid);
			return ok("order_list", orders, "total_price", cents(total), "jifen_num", String.valueOf(Store.num(user, "jifen")),
					"jifen_money", Store.num(user, "jifen") / 100.0, "jifen_tip", "100积分抵1元", "freight_tip", "包邮",
					"is_use_jifen", total >= 20 ? 1 : 0, "discount_info", new JsonArray());
		});

		// a single goods order: the check before (goods_id, num, a_id, is_use_jf), then the order and its charge
		s.route("/v5/order_prenew.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonObject g = store.byId("goods", req.param("goods_id"));
			if (g == null) {
				return result(0, "商品不存在");
			}
			int num = Math.max(1, req.intParam("num", 1));
			JsonObject address = req.param("a_id") == null ? defaultAddress(store, uid) : store.byId("addresses", req.param("a_id"));
			JsonObject user = store.byId("users", uid);
			double total = cents(price(g, option(g, req.param("op0"))) * num);
			int useJf = req.intParam("is_use_jf", 0);
			// This converts points at 100 to 1 yuan, capped at the order total. For example, 250
			// points on a 1.80 total give min(1.80, 2.50) = 1.80.
			double jf = useJf == 1 ? cents(Math.min(total, Store.num(user, "jifen") / 100.0)) : 0;
			JsonObject o = new JsonObject();
			o.add("address", address == null ? null : addressInfo(address));
			o.addProperty("postage", 0);
			o.add("discount_info", new JsonArray());
			o.addProperty("jifen_tip", "100积分抵1元");
			o.addProperty("default_open_jf", 0);
			o.addProperty("can_use_jf", Store.num(user, "jifen") > 0 ? 1 : 0);
			o.addProperty("total_amount", total);
			o.addProperty("jf_amount", jf);
			o.addProperty("pay_amount", cents(total - jf));
			o.addProperty("buy_num", num);
			o.addProperty("limit_num", Store.num(g, "stock"));
			return ok("obj", o);
		});
		s.route("/v5/submit_order1.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonObject order = store.byId("orders", req.param("order_id"));
			if (order == null) {
				JsonObject g = store.byId("goods", req.param("goods_id"));
				int num = req.intParam("num", 0);
				if (g == null || num < 1) {
					return result(0, "商品不存在");
				}
				if (cartError(g, num) != 0) {
					return result(0, "库存不足");
				}
				if (store.byId("addresses", req.param("a_id")) == null) {
					return result(0, "请选择收货地址");
				}
				order = newOrder(store, uid, g, option(g, req.param("op0")), num, req.param("a_id"), req.param("remark", ""));
			} else if (!uid.equals(Store.str(order, "user_id")) || Store.num(order, "status") != TO_PAY) {
				return result(0, "订单不能支付");
			}
			order.addProperty("pay_type", req.param("pay_type", ""));
			JsonArray ids = new JsonArray();
			ids.add(Store.str(order, "id"));
			return ok("obj", charge(store, uid, ids, order.get("total_price").getAsDouble(), req.param("pay_type", "")).toString());
		});
		s.route("/v5/pay_mult_orders.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray ids = new JsonArray();
			double amount = 0;
			for (JsonElement e : com.google.gson.JsonParser.parseString(req.param("orders", "[]")).getAsJsonArray()) {
				JsonObject order = store.byId("orders", Store.str(e.getAsJsonObject(), "order_id"));
				if (order == null || !uid.equals(Store.str(order, "user_id")) || Store.num(order, "status") != TO_PAY) {
					return result(0, "订单不能支付");
				}
				order.addProperty("remark", Store.str(e.getAsJsonObject(), "remark"));
				ids.add(Store.str(order, "id"));
				amount += order.get("total_price").getAsDouble();
			}
			if (ids.size() == 0) {
				return result(0, "没有要支付的订单");
			}
			return ok("obj", charge(store, uid, ids, amount, req.param("pay_type", "")).toString());
		});
		// whether charge ch_id was paid: nothing here pays, so it answers unpaid
		s.route("/v3/ping_retrieve.php", req -> {
			JsonObject ch = store.byId("charges", req.param("ch_id"));
			if (ch == null) {
				return result(0, "支付单不存在");
			}
			return ch.has("paid") && ch.get("paid").getAsBoolean() ? result(1, "支付成功") : result(0, "订单未支付");
		});

		// orders of the logged-in user
		s.route("/v5/order_list.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray all = new JsonArray();
			for (JsonElement e : store.where("orders", "user_id", uid)) {
				JsonObject order = e.getAsJsonObject();
				JsonObject item = pick(order, "id", "status", "num", "style", "can_refund", "is_pub");
				item.addProperty("total_price", money(order.get("total_price").getAsDouble()));
				item.add("goods_info", goodsInfo(store, order));
				all.add(item);
			}
			return ok("obj", page(all, req.intParam("page", 1), PAGE), "total_page", (all.size() + PAGE - 1) / PAGE);
		});
		s.route("/v5/order_detail.php", req -> {
			JsonObject order = ownOrder(store, req);
			JsonObject o = pick(order, "id", "create_time", "status", "num", "remark", "style", "can_refund", "is_pub", "total_price");
			o.addProperty("jifen_price", 0);
			JsonObject pay = new JsonObject();
			pay.addProperty("type", Store.str(order, "pay_type"));
			pay.addProperty("name", "wx".equals(Store.str(order, "pay_type")) ? "微信支付" : "支付宝");
			o.add("pay_info", pay);
			o.add("goods_info", goodsInfo(store, order));
			JsonObject address = store.byId("addresses", Store.str(order, "a_id"));
			o.add("consignee_info", address == null ? null : pick(address, "user_name", "mobile", "address"));
			if (order.has("express")) { // the newest step of a shipped order's tracking
				JsonObject last = order.getAsJsonObject("express").getAsJsonArray("tracking").get(0).getAsJsonObject();
				JsonObject express = new JsonObject();
				express.addProperty("last_message", Store.str(last, "content"));
				express.addProperty("time", Store.str(last, "time"));
				o.add("express_info", express);
			}
			return ok("obj", o);
		});
		// act: cancel, or refund (what the orders screens' cancel button sends), cancels an unpaid order; refund refunds a paid one
		s.route("/v5/do_order.php", req -> {
			JsonObject order = ownOrder(store, req);
			String act = req.param("act", "");
			if (("cancel".equals(act) || "refund".equals(act)) && Store.num(order, "status") == TO_PAY) {
				order.addProperty("status", CANCELLED);
				return result(1, "订单取消成功");
			}
			if ("refund".equals(act) && Store.num(order, "can_refund") == 1) {
				order.addProperty("status", REFUNDING);
				order.addProperty("can_refund", 0);
				return result(1, "已申请退款");
			}
			return result(0, "订单状态不允许此操作");
		});
		// time left to pay an unpaid order (30 minutes from its creation)
		s.route("/v5/order_repre.php", req -> {
			JsonObject order = ownOrder(store, req);
			// The wait is rounded down to whole minutes and never goes below 0. Nothing here
			// cancels an order when the 30 minutes run out, so its status stays TO_PAY.
			long left = Math.max(0, order.get("create_time").getAsLong() + 30 * 60 * 1000 - System.currentTimeMillis()) / 60000;
			JsonObject o = new JsonObject();
			o.addProperty("left_time", "请在" + left + "分钟内完成支付");
			return ok("obj", o);
		});
		// express tracking: a shipped order's carrier, waybill and steps (newest first); an order not shipped has
		// only its own step
		s.route("/v5/order_express.php", req -> {
			JsonObject order = ownOrder(store, req);
			JsonObject express = order.has("express") ? order.getAsJsonObject("express") : new JsonObject();
			JsonArray tracking = new JsonArray();
			for (JsonElement e : express.has("tracking") ? express.getAsJsonArray("tracking") : new JsonArray()) {
				JsonObject step = pick(e.getAsJsonObject(), "time", "content");
				step.addProperty("type", tracking.size() == 0 ? 3 : 2);
				tracking.add(step);
			}
			if (tracking.size() == 0) {
				JsonObject step = new JsonObject();
				step.addProperty("type", 1);
				step.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(order.get("create_time").getAsLong())));
				step.addProperty("content", "订单已提交，" + (Store.num(order, "status") == TO_PAY ? "等待付款" : Store.num(order, "status") == CANCELLED ? "已取消" : "等待发货"));
				tracking.add(step);
			}
			JsonObject company = new JsonObject();
			company.addProperty("name", express.has("company") ? Store.str(express, "company") : "未发货");
			company.addProperty("image", express.has("logo") ? Store.str(express, "logo") : "");
			JsonObject o = new JsonObject();
			o.addProperty("express_id", express.has("no") ? Store.str(express, "no") : "");
			o.add("tracking", tracking);
			o.add("company_info", company);
			return ok("obj", o);
		});

		// receive addresses of the logged-in user
		s.route("/v5/address_list.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			JsonArray list = new JsonArray();
			for (JsonElement e : store.where("addresses", "user_id", uid)) {
				list.add(addressInfo(e.getAsJsonObject()));
			}
			return ok("obj", list);
		});
		// act: add / edit (user_name, mobile, cid, area_id, address_detail, is_default; none may be empty) / del (a_id)
		s.route("/v5/address_edit.php", req -> {
			String uid = Store.str(req.requireUser(), "id");
			String act = req.param("act", "");
			JsonObject address = store.byId("addresses", req.param("a_id"));
			if (!"add".equals(act) && (address == null || !uid.equals(Store.str(address, "user_id")))) {
				return result(0, "地址不存在");
			}
			if ("del".equals(act)) {
				store.all("addresses").remove(address);
				return result(1, "已删除");
			}
			for (String name : new String[] { "user_name", "mobile", "cid", "area_id", "address_detail" }) {
				if (req.param(name, "").trim().isEmpty()) {
					return result(0, "请填写完整的收货地址");
				}
			}
			boolean isDefault = "1".equals(req.param("is_default")) || defaultAddress(store, uid) == null;
			if (address == null) {
				address = new JsonObject();
				address.addProperty("user_id", uid);
				store.add("addresses", address);
			}
			address.addProperty("user_name", req.param("user_name"));
			address.addProperty("mobile", req.param("mobile"));
			address.addProperty("province_id", req.param("pid", "0"));
			address.addProperty("city_id", req.param("cid"));
			address.addProperty("area_id", req.param("area_id"));
			address.addProperty("address", req.param("address_detail"));
			if (isDefault) {
				for (JsonElement e : store.where("addresses", "user_id", uid)) {
					e.getAsJsonObject().addProperty("is_default", "0");
				}
			}
			address.addProperty("is_default", isDefault ? "1" : Store.str(address, "is_default") == null ? "0" : Store.str(address, "is_default"));
			JsonObject answer = result(1, null);
			answer.addProperty("obj", Store.str(address, "id"));
			return answer;
		});
	}

	/** 0 when num of goods g can be bought, else the error status: 1 off sale, 2 no such goods, 3 sold out, 4 more than in stock. */
	static int cartError(JsonObject g, int num) {
		if (g == null) {
			return 2;
		}
		if (g.has("on_sale") && !g.get("on_sale").getAsBoolean()) {
			return 1;
		}
		int stock = Store.num(g, "stock");
		return stock <= 0 ? 3 : num > stock ? 4 : 0;
	}

	static JsonObject cartLine(Store store, String uid, String goodsId) {
		return cartLine(store, uid, goodsId, line -> true);
	}

	/** The user's cart line of the goods that also passes the given test (its chosen options), or null. */
	static JsonObject cartLine(Store store, String uid, String goodsId, java.util.function.Predicate<JsonObject> also) {
		for (JsonElement e : store.where("cart", "user_id", uid)) {
			if (goodsId.equals(Store.str(e.getAsJsonObject(), "goods_id")) && also.test(e.getAsJsonObject())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A ShopCartItem: the line with its goods' title, image, prices, stock and state. */
	static JsonObject cartItem(Store store, JsonObject line) {
		JsonObject g = store.byId("goods", Store.str(line, "goods_id"));
		JsonObject item = new JsonObject();
		item.addProperty("cart_id", Store.str(line, "id"));
		item.addProperty("goods_id", Store.str(line, "goods_id"));
		item.addProperty("title", g == null ? "" : Store.str(g, "title"));
		item.addProperty("image", g == null ? "" : Store.str(g, "img"));
		JsonObject option = g == null ? null : chosen(g, line);
		item.addProperty("options", g == null ? "" : option == null ? Store.str(g, "guige") : Store.str(option, "name"));
		item.addProperty("price", g == null ? 0 : price(g, option));
		item.addProperty("market_price", g == null ? 0 : marketPrice(g));
		item.addProperty("num", Store.num(line, "num"));
		item.addProperty("max_buy_num", g == null ? 0 : Store.num(g, "stock"));
		int error = cartError(g, 1);
		item.addProperty("status", error);
		return item;
	}

	/** An unpaid order of num of goods g (of its option, null for none). */
	static JsonObject newOrder(Store store, String uid, JsonObject g, JsonObject option, int num, String addressId, String remark) {
		JsonObject order = new JsonObject();
		order.addProperty("user_id", uid);
		order.addProperty("goods_id", Store.str(g, "id"));
		order.addProperty("num", num);
		order.addProperty("a_id", addressId);
		order.addProperty("remark", remark);
		order.addProperty("style", option == null ? Store.str(g, "guige") : Store.str(option, "name"));
		order.addProperty("total_price", cents(price(g, option) * num));
		order.addProperty("status", TO_PAY);
		order.addProperty("can_refund", 0);
		order.addProperty("is_pub", 0);
		order.addProperty("create_time", System.currentTimeMillis());
		// Stock is never lowered when an order is made here, so orders never sell goods out; only
		// the stock already stored does.
		return store.add("orders", order);
	}

	/** A charge (the pay screen's input, a JSON object with an id) for the orders, kept unpaid. */
	static JsonObject charge(Store store, String uid, JsonArray orderIds, double amount, String channel) {
		JsonObject ch = new JsonObject();
		// The charge id comes from the count of stored charges, so the first charge is ch_1.
		ch.addProperty("id", "ch_" + (store.all("charges").size() + 1));
		ch.addProperty("user_id", uid);
		ch.add("orders", orderIds);
		ch.addProperty("order_no", orderIds.get(0).getAsString());
		ch.addProperty("amount", Math.round(amount * 100));
		ch.addProperty("channel", channel);
		ch.addProperty("paid", false);
		store.add("charges", ch);
		return ch;
	}

	static JsonObject ownOrder(Store store, ApiStandIn.Req req) {
		String uid = Store.str(req.requireUser(), "id");
		JsonObject order = store.byId("orders", req.param("order_id"));
		if (order == null || !uid.equals(Store.str(order, "user_id"))) {
			throw new ApiStandIn.Status(404, "订单不存在");
		}
		return order;
	}

	static JsonObject goodsInfo(Store store, JsonObject order) {
		JsonObject g = store.byId("goods", Store.str(order, "goods_id"));
		JsonObject info = pick(g, "id", "title", "price");
		info.addProperty("image", Store.str(g, "img"));
		info.addProperty("postage", "0");
		return info;
	}

	static JsonObject addressInfo(JsonObject a) {
		return pick(a, "id", "address", "city_id", "is_default", "mobile", "province_id", "user_name", "area_id");
	}

	static JsonObject defaultAddress(Store store, String uid) {
		JsonObject first = null;
		for (JsonElement e : store.where("addresses", "user_id", uid)) {
			if (first == null) {
				first = e.getAsJsonObject();
			}
			if ("1".equals(Store.str(e.getAsJsonObject(), "is_default"))) {
				return addressInfo(e.getAsJsonObject());
			}
		}
		return first == null ? null : addressInfo(first);
	}

	/** GoodsListResult: the goods (cid1 picks a category by its position; 0 all) paged, with the categories as tabs. */
	static JsonObject goodsList(Store store, ApiStandIn.Req req, JsonArray goods) {
		java.util.List<String> categories = new java.util.ArrayList<String>();
		for (JsonElement e : store.all("goods")) {
			String c = Store.str(e.getAsJsonObject(), "category");
			if (!categories.contains(c)) {
				categories.add(c);
			}
		}
		int cid = req.intParam("cid1", 0);
		JsonArray list = new JsonArray();
		for (JsonElement e : goods) {
			JsonObject g = e.getAsJsonObject();
			if (cid <= 0 || cid > categories.size() || categories.get(cid - 1).equals(Store.str(g, "category"))) {
				JsonObject item = pick(g, "id", "title", "price", "market_price");
				item.addProperty("image", Store.str(g, "img"));
				item.addProperty("desc", Store.str(g, "guige"));
				item.addProperty("type", "0");
				// the source the goods were listed from, sent on with their requests (never empty: the app reads "" as null)
				item.addProperty("goodsSource", req.param("goodsSource", Store.str(g, "category")));
				item.add("jump", ApiStandIn.jump("GoodsDetailActivity", "id", Store.str(g, "id")));
				list.add(item);
			}
		}
		JsonArray tabs = new JsonArray();
		for (int i = 0; i < categories.size(); i++) {
			JsonObject c = new JsonObject();
			c.addProperty("name", categories.get(i));
			c.addProperty("cid1", String.valueOf(i + 1));
			c.addProperty("cid2", "0");
			tabs.add(c);
		}
		return ok("goods_list", page(list, req.intParam("page", 1), PAGE), "category", tabs);
	}

	/**
	 * FlashSaleListResult: new goods (only those marked new), or the flash sale's goods of one round (time: its day
	 * from today, 0 when not given) with the round's times, paged, as ListGoodsInfo1 rows; the goods' rounds as tabs.
	 */
	static JsonObject flashSale(Store store, ApiStandIn.Req req, boolean onlyNew) {
		JsonArray data = new JsonArray();
		java.util.TreeSet<Integer> days = new java.util.TreeSet<Integer>();
		int day = req.intParam("time", 0);
		for (JsonElement e : store.all("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.has("flash_day")) {
				days.add(Store.num(g, "flash_day"));
			}
			if (onlyNew ? g.has("new") && g.get("new").getAsBoolean() : g.has("flash_day") && Store.num(g, "flash_day") == day) {
				JsonObject item = pick(g, "id", "title", "price", "market_price", "guige");
				item.addProperty("image", Store.str(g, "img"));
				item.addProperty("store", Store.num(g, "stock"));
				if (!onlyNew) {
					item.addProperty("goods_type", 1);
					item.addProperty("start_time", String.valueOf(roundStart(day)));
					item.addProperty("end_time", String.valueOf(roundStart(day + 1)));
				}
				data.add(item);
			}
		}
		long now = System.currentTimeMillis() / 1000;
		JsonArray tabs = new JsonArray();
		for (int d : days) {
			JsonObject tab = new JsonObject();
			tab.addProperty("id", String.valueOf(d));
			tab.addProperty("time", d == 0 ? "今日" : d == 1 ? "明日" : new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(roundStart(d) * 1000)));
			tab.addProperty("des", now < roundStart(d) ? "即将开始" : now < roundStart(d + 1) ? "抢购中" : "已结束");
			tab.addProperty("isnow", roundStart(d) <= now && now < roundStart(d + 1) ? 1 : 0);
			tab.addProperty("time_start", roundStart(d));
			tab.addProperty("time_end", roundStart(d + 1));
			tabs.add(tab);
		}
		return ok("data", page(data, req.intParam("page", 1), PAGE), "time_shop", tabs);
	}

	/** The mall's flash-sale block (MallFashGoodsInfo): the goods of today's round, and when that round starts. */
	static JsonObject flashTop(Store store) {
		JsonArray data = new JsonArray();
		for (JsonElement e : store.where("goods", "flash_day", "0")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject item = pick(g, "id", "title", "price");
			item.addProperty("image", Store.str(g, "img"));
			item.addProperty("store", String.valueOf(Store.num(g, "stock")));
			data.add(item);
		}
		JsonObject top = new JsonObject();
		top.addProperty("start_time", roundStart(0));
		top.add("data", data);
		return top;
	}

	/** When the flash-sale round of the given day from today starts, in seconds: a round lasts its whole day. */
	static long roundStart(int day) {
		return java.time.LocalDate.now().plusDays(day).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
	}

	static double price(JsonObject g) {
		return Double.parseDouble(Store.str(g, "price"));
	}

	/** The price of the goods' option, or of the goods when there is none. */
	static double price(JsonObject g, JsonObject option) {
		return option == null ? price(g) : Double.parseDouble(Store.str(option, "price"));
	}

	/** The goods' option levels (each a title and its list of options), empty for goods without options. */
	static JsonArray options(JsonObject g) {
		return g.has("options") ? g.getAsJsonArray("options") : new JsonArray();
	}

	/** The goods' option of the given id, or null. */
	static JsonObject option(JsonObject g, String id) {
		for (JsonElement level : options(g)) {
			for (JsonElement opt : level.getAsJsonObject().getAsJsonArray("list")) {
				if (Store.str(opt.getAsJsonObject(), "id").equals(id)) {
					return opt.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The option a cart line chose (its second level's, else its first's), or null. */
	static JsonObject chosen(JsonObject g, JsonObject line) {
		JsonObject second = option(g, Store.str(line, "opid1"));
		return second != null ? second : option(g, Store.str(line, "opid0"));
	}

	/** The goods' price, or its options' lowest to highest price ("69.00-89.00"). */
	static String priceRange(JsonObject g) {
		double low = Double.MAX_VALUE, high = 0;
		for (JsonElement level : options(g)) {
			for (JsonElement opt : level.getAsJsonObject().getAsJsonArray("list")) {
				low = Math.min(low, price(g, opt.getAsJsonObject()));
				high = Math.max(high, price(g, opt.getAsJsonObject()));
			}
		}
		return high == 0 ? money(price(g)) : low == high ? money(low) : money(low) + "-" + money(high);
	}

	static double marketPrice(JsonObject g) {
		String m = Store.str(g, "market_price");
		return m == null ? price(g) : Double.parseDouble(m);
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}
}
