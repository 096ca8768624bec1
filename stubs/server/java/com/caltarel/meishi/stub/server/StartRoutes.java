/*
 * Stands in for the backend's start endpoints: the welcome/ad configuration (show.php, read as NewADResult),
 * log-in (login.php, read as the UserInfo itself, with its bindingItems), images (any .png/.jpg/... path: a small PNG coloured from
 * its path) and tracking pixels (/t/...).
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.jump;
import static com.caltarel.meishi.stub.server.ApiStandIn.track;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StartRoutes {

	private StartRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/show.php", req -> {
			JsonObject ads = store.record("ads");
			JsonObject obj = new JsonObject();
			JsonArray adList = new JsonArray();
			for (JsonElement e : ads.getAsJsonArray("ads")) {
				JsonObject a = e.getAsJsonObject();
				String pos = Store.str(a, "pos");
				JsonObject entry = ApiStandIn.pick(a, "photo");
				entry.addProperty("click_type", 1);
				entry.addProperty("pv_trackingURL", track("ad_pv", pos));
				entry.addProperty("click_trackingURL", track("ad_click", pos));
				entry.add("jump", jump("GoodsDetailActivity", "id", Store.str(a, "goods_id")));
				JsonObject ad = ApiStandIn.pick(entry, "photo", "pv_trackingURL", "click_trackingURL", "jump");
				ad.addProperty("pos", pos);
				ad.addProperty("is_show", 1);
				ad.addProperty("scale", Store.str(a, "scale"));
				JsonArray entries = new JsonArray();
				entries.add(entry);
				ad.add("ads", entries);
				adList.add(ad);
			}
			obj.add("ad", adList);
			// the welcome images: each shows from now until its number of days has passed
			long now = System.currentTimeMillis() / 1000;
			JsonArray next = new JsonArray();
			for (JsonElement e : ads.getAsJsonArray("start_images")) {
				JsonObject img = ApiStandIn.pick(e.getAsJsonObject(), "image", "href", "show_time");
				img.addProperty("pv_trackingURL", track("start_pv", Store.str(img, "image")));
				img.addProperty("click_trackingURL", track("start_click", Store.str(img, "image")));
				img.addProperty("start_time", String.valueOf(now - 3600));
				img.addProperty("end_time", String.valueOf(now + 86400L * Store.num(e.getAsJsonObject(), "days")));
				next.add(img);
			}
			obj.add("start_image_next", next);
			if (next.size() > 0) {
				JsonObject first = next.get(0).getAsJsonObject();
				obj.addProperty("start_image", Store.str(first, "image"));
				obj.addProperty("start_image_href", Store.str(first, "href"));
				obj.addProperty("start_image_show_time", Store.str(first, "show_time"));
				obj.addProperty("start_image_pv_trackingURL", Store.str(first, "pv_trackingURL"));
				obj.addProperty("start_image_click_trackingURL", Store.str(first, "click_trackingURL"));
			}
			// hot words: the most viewed recipes, then the categories; shop hot words: the goods
			JsonArray hot = new JsonArray(), hot2 = new JsonArray(), shopHot = new JsonArray();
			for (JsonObject r : byViews(store.all("recipes"))) {
				hot.add(Store.str(r, "title"));
				hot2.add(keyword(Store.str(r, "title"), "0", Store.str(r, "id")));
			}
			for (JsonElement c : store.all("categories")) {
				hot2.add(keyword(Store.str(c.getAsJsonObject(), "title"), "1", Store.str(c.getAsJsonObject(), "id")));
			}
			for (JsonElement g : store.all("goods")) {
				shopHot.add(Store.str(g.getAsJsonObject(), "title"));
			}
			obj.add("hot_words", hot);
			obj.add("hot_words2", hot2);
			obj.add("shop_hot_words", shopHot);
			JsonObject top = ads.getAsJsonObject("top_ground_ad").deepCopy();
			top.addProperty("pv_trackingURL", track("top_pv", "1"));
			top.addProperty("click_trackingURL", track("top_click", "1"));
			obj.add("top_ground_ad", top);
			for (String k : new String[] { "zan", "login_option", "tuisong", "show_voice", "groups_info" }) {
				if (ads.has(k)) {
					obj.add(k, ads.get(k).deepCopy());
				}
			}
			return ApiStandIn.ok("obj", obj);
		});
		// log-in: Basic email:password (or email/password params); the answer is the user itself
		s.route("/v5/login.php", req -> {
			JsonObject u = req.user();
			if (u == null && req.param("password") != null) {
				u = store.login(req.param("email", req.param("username", "")), req.param("password"));
			}
			if (u == null) {
				throw new ApiStandIn.Status(401, "用户名或密码错误");
			}
			return AccountRoutes.account(s, u);
		});
		for (String ext : new String[] { ".png", ".jpg", ".jpeg", ".gif", ".webp" }) {
			// Each image path gets an 8x8 PNG of a single colour taken from the low 24 bits of the
			// path's hash code, so a given path always looks the same, unlike a real image server,
			// which sends the stored picture.
			s.route(ext, req -> png(req.path.hashCode()));
		}
		s.route("/t/", req -> new byte[0]);
	}

	static List<JsonObject> byViews(JsonArray items) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			list.add(e.getAsJsonObject());
		}
		list.sort((a, b) -> Store.num(b, "views") - Store.num(a, "views"));
		return list;
	}

	private static JsonObject keyword(String t, String type, String id) {
		JsonObject k = new JsonObject();
		k.addProperty("t", t);
		k.addProperty("type", type);
		k.addProperty("id", id);
		return k;
	}

	/** An 8x8 PNG of one colour (rgb = the low 24 bits of color). */
	static byte[] png(int color) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.write(color >> 16);
				raw.write(color >> 8);
				raw.write(color);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(data, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
		chunk(data, "IDAT", z.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.writeInt(body.length);
		out.writeBytes(type);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}
}
