/*
 * Stands in for the backend's recipe detail as the recipe screen reads it (recipe_news.php, parsed by
 * ResultParser.parseNewCookDetail): the recipe of the store with its author, ingredients (liaos: list main,
 * list_f seasonings) and step paragraphs, and the counts and newest comments of recipe.php's "rel" (ArticleRoutes).
 */
package com.caltarel.meishi.stub.server;

import static com.caltarel.meishi.stub.server.ApiStandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RecipeRoutes {

	private RecipeRoutes() {
	}

	static void register(final ApiStandIn s) {
		final Store store = s.store;
		s.route("/v5/recipe_news.php", req -> {
			String id = req.param("id", "");
			JsonObject recipe = store.byId("recipes", id);
			if (recipe == null) {
				return result(0, "内容不存在");
			}
			JsonObject answer = (JsonObject) s.find("/v5/recipe.php").handle(req);
			JsonObject obj = answer.getAsJsonObject("obj");
			JsonObject d = new JsonObject();
			d.addProperty("id", id);
			d.addProperty("title", Store.str(recipe, "title"));
			d.addProperty("onclick", Store.str(recipe, "views"));
			d.addProperty("href", "http://www.recipes.example/recipe/" + id);
			JsonObject category = store.byId("categories", Store.str(recipe, "category"));
			d.addProperty("classid", Store.str(recipe, "category"));
			d.addProperty("classname", Store.str(category, "title"));
			d.addProperty("bclassname", Store.str(category, "title"));
			d.addProperty("fclassname", Store.str(category, "title"));
			for (String f : new String[] { "kouwei", "gongyi", "make_time", "make_diff", "titlepic", "smalltext", "rate" }) {
				d.addProperty(f, Store.str(recipe, f));
			}
			d.addProperty("make_time_num", Store.str(recipe, "make_time").replaceAll("[^0-9]", ""));
			d.addProperty("make_pretime", "");
			d.addProperty("make_amount", "");
			d.addProperty("step", String.valueOf(recipe.getAsJsonArray("steps").size()));
			d.addProperty("is_recipe", "1");
			d.addProperty("lastdotime", Store.str(recipe, "create_time"));
			d.addProperty("video", "");
			// the recipe's long share picture and its preview (served by the image route)
			d.addProperty("share_long_img", "http://static.example/img/recipe_" + id + "_long.jpg");
			d.addProperty("share_long_img_pre", "http://static.example/img/recipe_" + id + "_long_pre.jpg");
			JsonObject author = store.byId("users", Store.str(recipe, "user_id"));
			if (author != null) {
				JsonObject a = new JsonObject();
				a.addProperty("user_id", Store.str(author, "id"));
				a.addProperty("if_v", Store.str(author, "if_v"));
				a.addProperty("user_name", Store.str(author, "nick_name"));
				a.addProperty("avatar", Store.str(author, "photo"));
				a.addProperty("l", Store.str(author, "level"));
				a.addProperty("t", Store.str(recipe, "create_time"));
				d.add("author", a);
			}
			d.addProperty("newsphoto", Store.str(recipe, "titlepic"));
			d.addProperty("newsphoto_h", 640);
			JsonObject liaos = new JsonObject();
			liaos.add("list", recipe.get("zhuliao").deepCopy());
			JsonArray fuliaos = new JsonArray();
			for (JsonElement e : recipe.getAsJsonArray("fuliao")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("unit", Store.str(f, "flyl"));
				fuliaos.add(f);
			}
			liaos.add("list_f", fuliaos);
			liaos.add("list_t", new JsonArray());
			d.add("liaos", liaos);
			d.add("zuofa", obj.getAsJsonObject("detail").getAsJsonObject("zuofa").get("steps"));
			d.add("kitchen_ware", new JsonArray());
			d.add("tips", new JsonArray());
			obj.add("detail", d);
			return answer;
		});

		// ---- cooking screens (kitchen mode, share preview): the long share pictures of recipe_news.php's
		// share_long_img / share_long_img_pre, a tall picture in the recipe's own colour (the preview a narrower one)
		for (JsonElement e : store.all("recipes")) {
			final String id = Store.str(e.getAsJsonObject(), "id");
			s.route("/img/recipe_" + id + "_long.jpg", req -> tallPng(1080, 3240, id.hashCode()));
			s.route("/img/recipe_" + id + "_long_pre.jpg", req -> tallPng(640, 1920, id.hashCode()));
		}
	}

	/** The offline recipe table's columns, as the app's package import reads them (StorageUtils.copyRecipeRows). */
	private static final String[] PACKAGE_COLUMNS = { "id", "title", "onclick", "href", "classname", "bclassname",
			"fclassname", "kouwei", "gongyi", "make_time", "make_time_num", "make_diff", "make_pretime", "make_amount",
			"step", "titlepic", "smalltext", "is_recipe", "author", "newsphoto", "newsphoto_h", "liaos", "zuofa", "tips",
			"yyxx", "video", "kitchen_ware", "lastdotime", "rate", "share_image_url", "share_image_url_p", "comment_num",
			"share_num", "fav_num" };

	/** A data package's database: its recipes in the offline recipe table (as the bundled raw/meishi database holds them). */
	static byte[] packageDb(Store store, JsonArray recipeIds) throws java.io.IOException {
		java.util.List<java.util.List<String>> rows = new java.util.ArrayList<java.util.List<String>>();
		for (JsonElement rid : recipeIds) {
			JsonObject r = store.byId("recipes", rid.getAsString());
			if (r == null) {
				continue;
			}
			String id = Store.str(r, "id");
			JsonObject category = store.byId("categories", Store.str(r, "category"));
			JsonObject author = store.byId("users", Store.str(r, "user_id"));
			JsonObject a = new JsonObject();
			a.addProperty("user_id", Store.str(author, "id"));
			a.addProperty("user_name", Store.str(author, "nick_name"));
			a.addProperty("avatar", Store.str(author, "photo"));
			a.addProperty("l", Store.str(author, "level"));
			a.addProperty("t", Store.str(r, "create_time"));
			a.addProperty("if_v", Store.str(author, "if_v"));
			JsonObject liaos = new JsonObject();
			JsonArray main = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("zhuliao")) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				m.addProperty("is_c", "0");
				m.addProperty("id", "");
				main.add(m);
			}
			JsonArray seasonings = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("fuliao")) {
				JsonObject f = new JsonObject();
				f.addProperty("title", Store.str(e.getAsJsonObject(), "title"));
				f.addProperty("unit", Store.str(e.getAsJsonObject(), "flyl"));
				f.addProperty("is_c", "0");
				seasonings.add(f);
			}
			liaos.add("list", main);
			liaos.add("list_t", seasonings);
			liaos.add("list_f", new JsonArray());
			JsonArray zuofa = new JsonArray();
			for (JsonElement e : r.getAsJsonArray("steps")) {
				JsonObject step = new JsonObject();
				step.addProperty("d", Store.str(e.getAsJsonObject(), "desc"));
				step.addProperty("i", Store.str(e.getAsJsonObject(), "img"));
				step.addProperty("shicai", "");
				zuofa.add(step);
			}
			String title = Store.str(category, "title");
			String[] values = { id, Store.str(r, "title"), Store.str(r, "views"), "http://www.recipes.example/recipe/" + id,
					title, title, title, Store.str(r, "kouwei"), Store.str(r, "gongyi"), Store.str(r, "make_time"),
					Store.str(r, "make_time").replaceAll("[^0-9]", ""), Store.str(r, "make_diff"), "", "",
					String.valueOf(zuofa.size()), Store.str(r, "titlepic"),
					// stored URL-encoded: the reader decodes it
					java.net.URLEncoder.encode(Store.str(r, "smalltext"), "UTF-8").replace("+", "%20"), "1", a.toString(),
					Store.str(r, "titlepic"), "640", liaos.toString(), zuofa.toString(), "[]", "", "", "[]",
					Store.str(r, "create_time"), Store.str(r, "rate"), "http://static.example/img/recipe_" + id + "_long.jpg",
					"http://static.example/img/recipe_" + id + "_long_pre.jpg", "0", "0", "0" };
			rows.add(java.util.Arrays.asList(values));
		}
		return SqliteFile.table("recipe", java.util.Arrays.asList(PACKAGE_COLUMNS), rows);
	}

	private static byte[] tallPng(int width, int height, int rgb) throws java.io.IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(rgb & 0xffffff));
		g.fillRect(0, 0, width, height);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
