/*
 * Caches an ad configuration parsed from JSON that is stored in the "config" preferences under
 * "ad_string". It also provides two click listeners that turn an ad's numeric type and target
 * string into a screen launch plus analytics events. getInstance must run before getAdResult or
 * saveAdResult, because only getInstance sets the shared preferences handle. getAdResult parses
 * again only when the stored string differs from the last one seen, and saveAdResult writes the
 * string and replaces the cached result together. The listeners are inner classes, so they are
 * built from an AdConfigManager instance.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.json.parser.JsonParser;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.ItemInfo;
import com.caltarel.meishi.mode.NewADResult;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.ui.SeasonMaterialListActivity;
import com.caltarel.meishi.ui.TempActivity;
import com.caltarel.meishi.util.TaskExecutor;
import com.caltarel.meishi.util.TrackingUtils;
import com.preload.core.UrlPreloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdConfigManager {

	private static AdConfigManager instance;
	/**
	 * Last parsed configuration. It is returned as is when preferences hold no string, so it may
	 * be null before any save or parse.
	 */
	private static NewADResult adResult;

	private AdConfigManager() {
	}

	static SharedPreferences prefs;
	/**
	 * The JSON text that adResult was parsed from, compared with the stored string to detect a
	 * change.
	 */
	private static String adJson;

	/**
	 * Synchronized so that the instance and the preferences handle are each created once; the
	 * context of the first call made while prefs is unset decides which preferences object is
	 * kept.
	 */
	public static synchronized AdConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdConfigManager();
		}

		if (prefs == null) {
			prefs = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
		}

		return instance;
	}

	public static synchronized NewADResult getAdResult() {
		// Throws NullPointerException if getInstance has never run, because prefs is set only
		// there.
		String adStr = prefs.getString("ad_string", null);
		if (adStr == null || "".equals(adStr)) {
			// 返回上一次的存储
			return adResult;
		}

		// On the first call that finds a stored string, adJson adopts it, so the branch below
		// parses it once and later calls reuse the cache.
		if (adJson == null || "".equals(adJson)) {
			adJson = adStr;
		}

		JsonParser parser = new JsonParser();
		// Example: with stored "A", adJson "A" and adResult already set, nothing is parsed; with
		// stored "B", "B" is parsed into adResult. adJson is left unchanged in that branch, so
		// while the stored string differs, each call parses it again.
		if (adStr.equals(adJson)) {
			if (adResult == null) {
				adResult = parser.parse(adJson, NewADResult.class);
			}
		} else {
			// JSON 配置有更新
			adResult = parser.parse(adStr, NewADResult.class);
		}

		return adResult;
	}

	public static synchronized void saveAdResult(NewADResult result, String adConfig) {

		// commit writes synchronously before the in-memory pair is replaced, so a later
		// getAdResult finds the stored text equal to adJson and returns result without parsing.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ad_string", adConfig);

		editor.commit();

		adJson = adConfig;
		adResult = result;
	}

	/**
	 * Handles a tap on a configured item. It reports the tracking URL and, for each known type,
	 * logs an event labelled statPrefix + statSuffix + "_click_typeN" under statKey, then starts
	 * the screen for that type.
	 */
	public class TrackedClickListener implements View.OnClickListener {

		Activity activity;
		String target;
		int type;
		String preTitle;
		String trackUrl;
		String statKey;
		String statPrefix;
		String statSuffix;
		private String isRecipe;

		public TrackedClickListener(Activity activity, int type, String target, String trackUrl, String preTitle,
				String statKey, String statPrefix, String statSuffix, String isRecipe) {
			this.activity = activity;
			this.type = type;
			this.target = target;
			this.trackUrl = trackUrl;
			this.preTitle = preTitle;
			this.statKey = statKey;
			this.statPrefix = statPrefix;
			this.statSuffix = statSuffix;
			this.isRecipe = isRecipe;
		}

		@Override
		public void onClick(View arg0) {

			// Runs before the switch, so every click reports the tracking URL, including clicks of
			// unknown types.
			TrackingUtils.track(activity, trackUrl);

			switch (type) {
			case 1:
				// 专题
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type1");
				Intent topicIntent = new Intent(activity, FilterResultActivity.class);
				topicIntent.putExtra("ztid", target);
				topicIntent.putExtra("pre_title", preTitle);
				topicIntent.putExtra("filter_type", 1);
				activity.startActivity(topicIntent);
				break;
			case 2:
				// 分类
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type2");
				// For type 2 the target is split on ':' into up to four parts in order; missing
				// trailing parts stay null, so a two-part target leaves bcid and cid null.
				String bclassName = null;
				String className = null;
				String bcid = null;
				String cid = null;
				if (target != null) {
					String[] splites = target.split(":");
					if (splites.length > 0) {
						bclassName = splites[0];
					}
					if (splites.length > 1) {
						className = splites[1];
					}
					if (splites.length > 2) {
						bcid = splites[2];
					}
					if (splites.length > 3) {
						cid = splites[3];
					}
				}

				Intent filterIntent = new Intent(activity, FilterResultActivity.class);
				filterIntent.putExtra("bclassname", bclassName);
				filterIntent.putExtra("classname", className);
				filterIntent.putExtra("bcid", bcid);
				filterIntent.putExtra("cid", cid);
				filterIntent.putExtra("pre_title", preTitle);
				activity.startActivity(filterIntent);
				break;
			case 3:
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type3");
				if (target != null) {
					// Unlike AdClickListener, no catch surrounds this launch, so a URI that no app
					// handles throws ActivityNotFoundException out of onClick.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(target);
					intent.setData(uri);
					activity.startActivity(intent);
				}
				break;
			case 4:
				// 显示WEB
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type4");

				String title = null;
				String url = null;
				if (target != null) {
					// For type 4 the target is "title;url": "Tips;page" gives title "Tips" and url
					// "page", and a target without ';' leaves url null.
					String[] split = target.split(";");
					if (split.length > 0) {
						title = split[0];
					}
					if (split.length > 1) {
						url = split[1];
					}
				}
				Intent webIntent = new Intent(activity, MyWebView.class);
				webIntent.putExtra("title", title);
				webIntent.putExtra("pre_title", preTitle);
				webIntent.putExtra("url", url);
				activity.startActivity(webIntent);
				break;
			case 5:
				// 菜谱
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type5");

				Intent dishIntent = new Intent(activity, TempActivity.class);

				// isRecipe is passed on to TempActivity unchanged, as a string extra.
				dishIntent.putExtra("is_recipe", isRecipe);
				dishIntent.putExtra("dish_id", target);
				dishIntent.putExtra("pre_title", preTitle);
				activity.startActivity(dishIntent);
				break;
			case 6:
				// 菜谱详情
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type6");
				Intent recipeIntent = new Intent(activity, RecipeDetailActivity.class);
				recipeIntent.putExtra("recipe_id", target);
				recipeIntent.putExtra("pre_title", preTitle);
				activity.startActivity(recipeIntent);
				break;
			case 7:
				// 官方菜谱
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type7");
				Intent officialRecipeIntent = new Intent(activity, OfficialRecipeDetailActivity.class);
				officialRecipeIntent.putExtra("recipe_id", target);
				officialRecipeIntent.putExtra("pre_title", preTitle);
				activity.startActivity(officialRecipeIntent);
				break;
			case 8:
				// 关键字搜索
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type8");
				Intent typeIntent = new Intent(activity, FilterResultActivity.class);
				typeIntent.putExtra("title", target);
				typeIntent.putExtra("keywords", target);
				typeIntent.putExtra("pre_title", preTitle);
				typeIntent.putExtra("filter_type", 5);
				activity.startActivity(typeIntent);
				break;
			case 9:
				// 当季食材
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type9");
				Intent slaIntent = new Intent(activity, SeasonMaterialListActivity.class);
				// Type 9 ignores target and preTitle and always uses a fixed back label.
				slaIntent.putExtra("pre_title", "返回");
				activity.startActivity(slaIntent);
				break;
			case 20:
				// 商品信息
				StatisticsHelper.logEvent(activity, statKey, statPrefix + statSuffix + "_click_type20");
				Intent goodsIntent = new Intent(activity, GoodsDetailActivity.class);
				goodsIntent.putExtra("id", target);
				goodsIntent.putExtra("pre_title", preTitle);
				// This listener always sends an empty goods source.
				goodsIntent.putExtra("goodsSource", "");
				activity.startActivity(goodsIntent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Routes types to screens in the same way as TrackedClickListener, with three differences. Its
	 * event names are fixed or built from statKey, type 4 preloads a web page, and type 5 opens
	 * CookDetailActivity.
	 */
	public class AdClickListener implements View.OnClickListener {

		int type;
		String target;

		/**
		 * Read only by the closing log event; no constructor argument sets it, so it starts at 0.
		 */
		int position;

		public AdClickListener(Activity activity, int type, String target, String statKey, String preloadUrl,
				String preTitle) {
			this.activity = activity;
			this.type = type;
			this.target = target;
			this.statKey = statKey;
			this.preloadUrl = preloadUrl;
			this.preTitle = preTitle;
		}

		@Override
		public void onClick(View v) {

			// preloadUrl serves both as the tracking URL and, for type 4, as the page to preload.
			TrackingUtils.track(activity, preloadUrl);

			switch (type) {
			case 1:
				// 专题
				Intent topicIntent = new Intent(activity, FilterResultActivity.class);
				topicIntent.putExtra("ztid", target);
				topicIntent.putExtra("pre_title", preTitle);
				topicIntent.putExtra("filter_type", 1);
				activity.startActivity(topicIntent);
				break;
			case 2:
				// 分类
				String bclassName = null;
				String className = null;
				String bcid = null;
				String cid = null;
				if (target != null) {
					String[] splites = target.split(":");
					if (splites.length > 0) {
						bclassName = splites[0];
					}
					if (splites.length > 1) {
						className = splites[1];
					}
					if (splites.length > 2) {
						bcid = splites[2];
					}
					if (splites.length > 3) {
						cid = splites[3];
					}
				}
				Intent filterIntent = new Intent(activity, FilterResultActivity.class);
				filterIntent.putExtra("bclassname", bclassName);
				filterIntent.putExtra("classname", className);
				filterIntent.putExtra("bcid", bcid);
				filterIntent.putExtra("cid", cid);
				filterIntent.putExtra("pre_title", preTitle);
				activity.startActivity(filterIntent);
				break;
			case 3:
				if (target != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(target);
					intent.setData(uri);
					// A URI that no app can handle is caught and printed, so the click does not
					// crash.
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				// 显示WEB
				Object tag = v.getTag();
				if (tag != null && tag instanceof ItemInfo) {
					ItemInfo itemInfo = (ItemInfo) tag;
					StatisticsHelper.logEvent(activity, itemInfo.eventId, itemInfo.labelPrefix + itemInfo.label);
				}

				String title = null;
				String url = null;
				if (target != null) {
					String[] split = target.split(";");
					if (split.length > 0) {
						title = split[0];
					}
					if (split.length > 1) {
						url = split[1];
					}
				}
				Intent webIntent = new Intent(activity, MyWebView.class);
				webIntent.putExtra("title", title);
				webIntent.putExtra("pre_title", preTitle);
				webIntent.putExtra("url", url);
				activity.startActivity(webIntent);

				// The preload runs on TaskExecutor after the web screen has started, which keeps
				// network work off the UI thread.
				if (preloadUrl != null && !"".equals(preloadUrl)) {

					Runnable preloadTask = new Runnable() {
						@Override
						public void run() {

							HttpURLConnection connection = null;
							try {
								// 用类库预加载
								UrlPreloader.preload(activity, preloadUrl);
							} catch (Exception e) {
								URL httpUrl = null;
								try {
									httpUrl = new URL(preloadUrl);
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
									// A malformed URL ends the task before any connection is
									// opened.
									return;
								}
								try {
									connection = (HttpURLConnection) httpUrl.openConnection();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								if (connection != null) {
									connection.setUseCaches(false);
									connection.setInstanceFollowRedirects(true);
									try {
										connection.connect();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
							} finally {
								if (connection != null) {
									connection.disconnect();
								}
							}
						}
					};
					TaskExecutor.getInstance().execute(preloadTask);
				}
				break;
			case 5:
				// 菜谱
				StatisticsHelper.logEvent(activity, "msj4_recipeDetail", "clickAdv");
				Intent dishIntent = new Intent(activity, CookDetailActivity.class);
				dishIntent.putExtra("dish_id", target);
				dishIntent.putExtra("pre_title", preTitle);
				activity.startActivity(dishIntent);
				break;
			case 6:
				// 菜谱详情
				StatisticsHelper.logEvent(activity, "msj4_recipeDetail", "clickAdv");
				Intent recipeIntent = new Intent(activity, RecipeDetailActivity.class);
				recipeIntent.putExtra("recipe_id", target);
				recipeIntent.putExtra("pre_title", preTitle);
				activity.startActivity(recipeIntent);
				break;
			case 7:
				// 官方菜谱
				Intent officialRecipeIntent = new Intent(activity, OfficialRecipeDetailActivity.class);
				officialRecipeIntent.putExtra("recipe_id", target);
				officialRecipeIntent.putExtra("pre_title", preTitle);
				activity.startActivity(officialRecipeIntent);
				break;
			case 8:
				// 关键字搜索
				StatisticsHelper.logEvent(activity, "msj4_recipeDetail", statKey + "_click_type8");
				Intent typeIntent = new Intent(activity, FilterResultActivity.class);
				typeIntent.putExtra("title", target);
				typeIntent.putExtra("keywords", target);
				typeIntent.putExtra("pre_title", preTitle);
				typeIntent.putExtra("filter_type", 5);
				activity.startActivity(typeIntent);
				break;
			case 9:
				// 当季食材
				StatisticsHelper.logEvent(activity, "msj4_recipeDetail", statKey + "_click_type9");
				Intent slaIntent = new Intent(activity, SeasonMaterialListActivity.class);
				slaIntent.putExtra("pre_title", "返回");
				activity.startActivity(slaIntent);
				break;
			case 20:
				// 商品信息
				Intent goodsIntent = new Intent(activity, GoodsDetailActivity.class);
				goodsIntent.putExtra("id", target);
				goodsIntent.putExtra("pre_title", preTitle);
				goodsIntent.putExtra("goodsSource", "");
				activity.startActivity(goodsIntent);
				break;
			default:
				break;
			}

			// The position event is logged only for the home top image with this preTitle.
			if (statKey != null && statKey.equals("home_top_img")) {
				if (preTitle != null && preTitle.equals("饮食新闻")) {
					StatisticsHelper.logEvent(activity, "msj4_healthPage", "topclicked_" + position);
				}
			}

			// Logged after the switch on every click, whatever the type, including unknown types.
			StatisticsHelper.logEvent(activity, "msj4_healthPage", "msj4_healthPage_clickTopImage");

		}

		Activity activity;
		String statKey;
		String preloadUrl;
		String preTitle;
	}

}
