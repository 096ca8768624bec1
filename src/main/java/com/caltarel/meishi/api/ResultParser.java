/*
 * Turns server response strings into typed result objects for the app, in two ways. Most methods
 * map the text straight onto a result class with Gson, sometimes after plain string rewrites that
 * turn empty strings, arrays or objects into null, or nulls into empty strings, so the mapped
 * fields come out as expected. The rest walk the JSON by hand with org.json when the payload's
 * shape differs from the model classes, and a few add derived data such as lookup maps, display
 * line splits or colour strings. Most methods set error code 0 on what they build, and several
 * keep the raw text in a cache field. Handling of bad input differs from method to method: some
 * return null, some return a partly filled result, and most Gson-based ones call setErrorCode on
 * the mapped object without a null check, so they need a non-empty body.
 */
package com.caltarel.meishi.api;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.mode.ADInfo;
import com.caltarel.meishi.mode.ADZanInfo;
import com.caltarel.meishi.mode.CaidanInfo;
import com.caltarel.meishi.mode.CollectionSyncDishInfo;
import com.caltarel.meishi.mode.CookDetailInfo;
import com.caltarel.meishi.mode.CookHuodongInfo;
import com.caltarel.meishi.mode.CookVideoInfo;
import com.caltarel.meishi.mode.CookingStepHolder;
import com.caltarel.meishi.mode.DelDishInRecipeInfo;
import com.caltarel.meishi.mode.DishAuthorInfo;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.DownloadingDataPackageInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.HotInfo;
import com.caltarel.meishi.mode.HotTitleInfo;
import com.caltarel.meishi.mode.LocalRecipeInfo;
import com.caltarel.meishi.mode.MaterialHotWordInfo;
import com.caltarel.meishi.mode.NewADInfo;
import com.caltarel.meishi.mode.NewADResult;
import com.caltarel.meishi.mode.NewHomeTop2Info;
import com.caltarel.meishi.mode.NewHomeTuijianTop2Info;
import com.caltarel.meishi.mode.NutritionInfo;
import com.caltarel.meishi.mode.RecipeUserInfo;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.mode.SearchHomeBottomInfo;
import com.caltarel.meishi.mode.SearchHomeCenterInfo;
import com.caltarel.meishi.mode.ShiliaoTypesInfo;
import com.caltarel.meishi.mode.SyncRecipeInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.mode.TopGroundAdvInfo;
import com.caltarel.meishi.mode.TopicInfo;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.netresponse.ADResult;
import com.caltarel.meishi.netresponse.AboutUsResult;
import com.caltarel.meishi.netresponse.AppUserNumberResult;
import com.caltarel.meishi.netresponse.AssociateResult;
import com.caltarel.meishi.netresponse.AuthorizeLoginResult;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.BuyHomeResult;
import com.caltarel.meishi.netresponse.CaidanListResult;
import com.caltarel.meishi.netresponse.CheckUpdateResult;
import com.caltarel.meishi.netresponse.CollectRecipeResult;
import com.caltarel.meishi.netresponse.CollectedCaiDanResult;
import com.caltarel.meishi.netresponse.CollectedDishResult;
import com.caltarel.meishi.netresponse.CommentAndPraiseResult;
import com.caltarel.meishi.netresponse.ContinuePayPreResult;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.CookKitchenwareInfo;
import com.caltarel.meishi.netresponse.CreateResult;
import com.caltarel.meishi.netresponse.DataPackageResult;
import com.caltarel.meishi.netresponse.DelUserCommentResult;
import com.caltarel.meishi.netresponse.DelUserWorksResult;
import com.caltarel.meishi.netresponse.DiscoverSelectCityResult;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult;
import com.caltarel.meishi.netresponse.DishCollectionSyncResult;
import com.caltarel.meishi.netresponse.DishCommentListResult;
import com.caltarel.meishi.netresponse.DishCookDetailOtherInfoResult;
import com.caltarel.meishi.netresponse.DoZanResult;
import com.caltarel.meishi.netresponse.DownWaterMarkResult;
import com.caltarel.meishi.netresponse.FlashSaleResult;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.netresponse.FragmentHomeNewResult;
import com.caltarel.meishi.netresponse.FragmentHomeNewResult3;
import com.caltarel.meishi.netresponse.FragmentHomeResult;
import com.caltarel.meishi.netresponse.GetPasswordResult;
import com.caltarel.meishi.netresponse.GoodsDetailResult;
import com.caltarel.meishi.netresponse.GoodsListResult;
import com.caltarel.meishi.netresponse.HDWorksDetailResult;
import com.caltarel.meishi.netresponse.HealthResult;
import com.caltarel.meishi.netresponse.HomeResult;
import com.caltarel.meishi.netresponse.HotHomeListResult;
import com.caltarel.meishi.netresponse.HotResult;
import com.caltarel.meishi.netresponse.HuoDongResult;
import com.caltarel.meishi.netresponse.HuodongListResult;
import com.caltarel.meishi.netresponse.HuodongTopicsListResult;
import com.caltarel.meishi.netresponse.HuodongWorksListResult;
import com.caltarel.meishi.netresponse.IntegralBillResult;
import com.caltarel.meishi.netresponse.MaterialDetailResult;
import com.caltarel.meishi.netresponse.MaterialHotWordsResult;
import com.caltarel.meishi.netresponse.MeishiquanResult;
import com.caltarel.meishi.netresponse.MenuListLanmuResult;
import com.caltarel.meishi.netresponse.MenuListResult;
import com.caltarel.meishi.netresponse.ModifyUserInfoResult;
import com.caltarel.meishi.netresponse.MoreHealthListResult;
import com.caltarel.meishi.netresponse.MoreHotTopicResult;
import com.caltarel.meishi.netresponse.MsgNumResult;
import com.caltarel.meishi.netresponse.MsjLoginResult;
import com.caltarel.meishi.netresponse.MsjRegisterResult;
import com.caltarel.meishi.netresponse.MsjRegsterResult2;
import com.caltarel.meishi.netresponse.MyCommentListResult;
import com.caltarel.meishi.netresponse.MyNewsResult;
import com.caltarel.meishi.netresponse.MyRecipeListResult;
import com.caltarel.meishi.netresponse.MySpaceResult;
import com.caltarel.meishi.netresponse.MyTopicCommentResult;
import com.caltarel.meishi.netresponse.MyWorksCommentResult;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.netresponse.NewDishCommentListResult;
import com.caltarel.meishi.netresponse.NewHomeResult2;
import com.caltarel.meishi.netresponse.NewsOperationResult;
import com.caltarel.meishi.netresponse.OfficialRecipeDetailListResult;
import com.caltarel.meishi.netresponse.OfficialRecipeDetailResult;
import com.caltarel.meishi.netresponse.OrderDetailResult;
import com.caltarel.meishi.netresponse.OrderExpressDetail;
import com.caltarel.meishi.netresponse.OrderListResult;
import com.caltarel.meishi.netresponse.OrderPreResult;
import com.caltarel.meishi.netresponse.OthersHomeResult;
import com.caltarel.meishi.netresponse.PrivateMessageResult;
import com.caltarel.meishi.netresponse.PublishedRecipeResult;
import com.caltarel.meishi.netresponse.PublishedTopicResult;
import com.caltarel.meishi.netresponse.PublishedWorksResult;
import com.caltarel.meishi.netresponse.QaResult;
import com.caltarel.meishi.netresponse.ReceiveAddressEditResult;
import com.caltarel.meishi.netresponse.ReceiveAddressListResult;
import com.caltarel.meishi.netresponse.RecipeCollectionSyncResult;
import com.caltarel.meishi.netresponse.RecipeDetailResult;
import com.caltarel.meishi.netresponse.RecipeFavResult;
import com.caltarel.meishi.netresponse.RecipeListResult;
import com.caltarel.meishi.netresponse.RecipeRelateDataResult;
import com.caltarel.meishi.netresponse.RecommondSoftListResult;
import com.caltarel.meishi.netresponse.SSOResult;
import com.caltarel.meishi.netresponse.SearchGuessingWordResult;
import com.caltarel.meishi.netresponse.SearchHomeResult;
import com.caltarel.meishi.netresponse.SearchResultByKeywords;
import com.caltarel.meishi.netresponse.SeasonMaterialListResult;
import com.caltarel.meishi.netresponse.SendDishCommentResult;
import com.caltarel.meishi.netresponse.SendQuestionResult;
import com.caltarel.meishi.netresponse.ShicaiIndexResult;
import com.caltarel.meishi.netresponse.ShicaiListResult;
import com.caltarel.meishi.netresponse.ShicaiResult;
import com.caltarel.meishi.netresponse.ShiliaoListResult;
import com.caltarel.meishi.netresponse.ShiliaoMaterialListResult;
import com.caltarel.meishi.netresponse.ShiliaoResult;
import com.caltarel.meishi.netresponse.ShopCartListResult;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult;
import com.caltarel.meishi.netresponse.SubmitOrderResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.netresponse.TopicSearchResult;
import com.caltarel.meishi.netresponse.UserFollowListResult;
import com.caltarel.meishi.netresponse.UserInfoWorksListResult;
import com.caltarel.meishi.netresponse.UserShowResult;
import com.caltarel.meishi.netresponse.UserSpaceResult;
import com.caltarel.meishi.netresponse.WorksCommentListResult;
import com.caltarel.meishi.netresponse.WorksDetailResult;
import com.caltarel.meishi.netresponse.WorksListResult;
import com.caltarel.meishi.netresponse.ZanWorksResult;
import com.caltarel.meishi.netresponse.ZhuanTiListResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Has only static methods and no fields. Each method builds its own Gson per call, so parsers
 * share no state with each other, except for the static position counters on RecommendSoftInfo
 * that parseRecommendSoft advances.
 */
public class ResultParser {
	
	/**
	 * Maps the ad response with Gson, then indexes the ads by their pos value and keeps a text
	 * copy of groups_info. Only JsonSyntaxException is caught, so a null input or another runtime
	 * failure leaves the method by exception rather than by a null return.
	 */
	public static NewADResult parseNewAd(String jsonStr) {
		NewADResult result = null;
		try {
			Gson gson = new Gson();
			
			// An empty-string value followed by a comma becomes null, so {"a":"","b":1} is read as
			// {"a":null,"b":1}. The match is exact, so a spaced form such as : "" is left alone.
			jsonStr = jsonStr.replace(":\"\",", ":null,");
			// 返回值未使用
			jsonStr.replace(":\"\"}", ":null}");
			
			// 空数组换成null
			jsonStr = jsonStr.replace(":[]}", ":null}");
			
			// At this point an empty array that closes its object, as in {"ad":[]}, has become
			// null. An empty array followed by a comma still reaches Gson as an array.
			result = gson.fromJson(jsonStr, NewADResult.class);
			// Only JsonSyntaxException is caught. A null result is returned as null without a map.
			if (result!=null && result.obj!=null) {
				// Error code 0 and the ad map are set only when obj was mapped. A response without
				// obj returns with the class's default error code and no map.
				result.setErrorCode(0);
				
				// 按pos存到map，groups存成字符串
				List<NewADInfo> adsList = result.obj.ad;
				// Gson writes groups_info back out as JSON text into str_groups_json. A null
				// groups_info produces the text null rather than an empty string.
				result.obj.str_groups_json = gson.toJson(result.obj.groups_info);
				HashMap<String, NewADInfo> newAdMap = new HashMap<String, NewADInfo>();
				// A missing ad list is treated as empty, so ad_map is still set, just empty. When
				// two ads share a pos, the later one replaces the earlier in the map.
				for (NewADInfo ad_item : adsList != null ? adsList : new ArrayList<NewADInfo>()) {
					newAdMap.put(ad_item.pos, ad_item);
				}
				result.setAd_map(newAdMap);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Hand-parses the older ad payload into an ADResult that is created and given error code 0
	 * before any parsing. So the method does not return null: a JSONException stops parsing at the
	 * failing key and returns the fields filled so far.
	 */
	public static ADResult parseAd(String jsonStr) {
		ADResult result = new ADResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			// The ad array is required. If it is missing, ad_map stays unset and no later section
			// is read. Ads are keyed by pos, so a repeated pos keeps only the last entry.
			JSONArray adArray = rootObj.getJSONArray("ad");
			result.ad_map = new HashMap<String, ADInfo>();
			for (int i=0; i<adArray.length(); i++) {
				JSONObject adObj = adArray.getJSONObject(i);
				
				ADInfo info = new ADInfo();
				// Each listed key must exist. getInt also accepts numeric strings such as "1". A
				// missing or non-numeric value aborts the remaining ads and every later section.
				info.ad_id = adObj.getString("ad_id");
				info.pos = adObj.getString("pos");
				info.is_gif = adObj.getInt("is_gif");
				info.is_show = adObj.getInt("is_show");
				info.height = adObj.getInt("height");
				info.photo = adObj.getString("photo");
				info.click_type = adObj.getInt("click_type");
				info.click_obj = adObj.getString("click_obj");
				info.pv_trackingURL = adObj.getString("pv_trackingURL");
				info.click_trackingURL = adObj.getString("click_trackingURL");
				
				result.ad_map.put(info.pos, info);
			}
			
			// zan is optional. Its own try absorbs a missing or malformed object, leaving zan
			// unset while parsing goes on with start_image.
			try {
				JSONObject zanObj = rootObj.getJSONObject("zan");
				
				ADZanInfo zanInfo = new ADZanInfo();
				zanInfo.zt_id = zanObj.getString("zt_id");
				zanInfo.tip_words = zanObj.getString("tip_words");
				
				result.zan = zanInfo;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Unlike zan, the start image fields, hot_words and cook_hd are required. A failure in
			// any of them also skips top_ground_ad, which is read last.
			result.start_image = rootObj.getString("start_image");
			result.start_image_pv_trackingURL = rootObj.getString("start_image_pv_trackingURL");
			
			JSONArray hotWordArray = rootObj.getJSONArray("hot_words");
			result.hot_words = new ArrayList<String>();
			for (int i=0; i<hotWordArray.length(); i++) {
				result.hot_words.add(hotWordArray.getString(i));
			}
			
			JSONArray cookHdArray = rootObj.getJSONArray("cook_hd");
			result.cook_hd = new ArrayList<CookHuodongInfo>();
			for (int i=0; i<cookHdArray.length(); i++) {
				CookHuodongInfo info = new CookHuodongInfo();
				JSONObject cookhdObj = cookHdArray.getJSONObject(i);
				info.t = cookhdObj.getString("t");
				info.i = cookhdObj.getString("i");
				info.c = cookhdObj.getString("c");
				
				result.cook_hd.add(info);
			}

            // top_ground_ad is optional like zan. If show_time is missing or not numeric, the
            // whole object is dropped, not just that field.
            try {
                JSONObject topGroundAdvObj = rootObj.getJSONObject("top_ground_ad");
                TopGroundAdvInfo topGroundAdvInfo = new TopGroundAdvInfo();
                topGroundAdvInfo.img = topGroundAdvObj.getString("img");
                topGroundAdvInfo.url = topGroundAdvObj.getString("url");
                topGroundAdvInfo.pv_trackingURL = topGroundAdvObj.getString("pv_trackingURL");
                topGroundAdvInfo.click_trackingURL = topGroundAdvObj.getString("click_trackingURL");
                topGroundAdvInfo.show_time = topGroundAdvObj.getInt("show_time");
                result.top_ground_ad = topGroundAdvInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Keeps the exact response text in home_cache beside the mapped fields.
	 */
	public static HomeResult parseHome(String jsonStr) {
		Gson gson = new Gson();
		
		HomeResult result = gson.fromJson(jsonStr, HomeResult.class);
		result.setErrorCode(0);
		
		result.home_cache = jsonStr;
		return result;
	}
	
	/**
	 * Null or empty input returns null without reaching Gson. Otherwise the result gets error code
	 * 0 and the raw text in home_cache.
	 */
	public static NewHomeResult2 parseNewHome2(String jsonStr) {
		NewHomeResult2 result = null;
		if (jsonStr!=null && !"".equals(jsonStr)) {
			Gson gson = new Gson();
			
			result = gson.fromJson(jsonStr, NewHomeResult2.class);
			result.setErrorCode(0);
			
			result.home_cache = jsonStr;
			NewHomeTop2Info top2 = result.top2;
		}
		
		return result;
	}
	
	public static UserSpaceResult parseUserSpace(String jsonStr) {
		Gson gson = new Gson();
		
		UserSpaceResult result = gson.fromJson(jsonStr, UserSpaceResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MsjRegisterResult parseMsjRegister(String jsonStr) {
		Gson gson = new Gson();
		
		// 返回值未使用
		jsonStr.replaceAll("\"\",", "null,");
		jsonStr.replaceAll("\"\"\\}", "null}");
		
		MsjRegisterResult result = gson.fromJson(jsonStr, MsjRegisterResult.class);
		result.setErrorCode(0);
		
		// user_json is produced by serialising the parsed user, not cut from the input. Its field
		// order and formatting therefore follow the user class, and a null user gives the text
		// null.
		result.user_json = gson.toJson(result.user);
		
		return result;
	}
	
	public static GetPasswordResult parseGetPassword(String jsonStr) {
		Gson gson = new Gson();
		
		GetPasswordResult result = gson.fromJson(jsonStr, GetPasswordResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MsjLoginResult parseMsjLogin(String jsonStr) {
		// The login body is the user object itself, so it is wrapped under a user key to fit
		// MsjLoginResult: {"id":"7"} is mapped as {"user":{"id":"7"}}.
		String wrappedJson = "{\"user\":"+jsonStr+"}";
		
		Gson gson = new Gson();
		
		MsjLoginResult result = gson.fromJson(wrappedJson, MsjLoginResult.class);
		result.setErrorCode(0);
		
		// The body is stored as received, unwrapped, unlike parseMsjRegister, which re-serialises
		// the parsed user.
		result.user_json = jsonStr;
		
		return result;
	}
	
	/**
	 * Same wrapping as parseMsjLogin, mapped onto AuthorizeLoginResult. user_json again keeps the
	 * body exactly as it arrived.
	 */
	public static AuthorizeLoginResult parseAuthorizeLogin(String jsonStr) {
		String wrappedJson = "{\"user\":"+jsonStr+"}";

		Gson gson = new Gson();
		
		AuthorizeLoginResult result = gson.fromJson(wrappedJson, AuthorizeLoginResult.class);
		result.setErrorCode(0);
		
		result.user_json = jsonStr;
		
		return result;
	}
	
	public static ZanWorksResult parseZanWorks(String jsonStr) {
		Gson gson = new Gson();
		
		ZanWorksResult result = gson.fromJson(jsonStr, ZanWorksResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static DishCookDetailOtherInfoResult parseDishCookDetailOther(String jsonStr) {
		// reply_info may arrive as an empty array or an empty object. Both are turned into null
		// before mapping, so Gson leaves the field null instead of building it from an empty
		// container. Only these exact spellings, without spaces, are matched.
		jsonStr = jsonStr.replace("\"reply_info\":[]", "\"reply_info\":null");
		jsonStr = jsonStr.replace("\"reply_info\":{}", "\"reply_info\":null");
		
		Gson gson = new Gson();

		DishCookDetailOtherInfoResult result = null;
		// Only JsonSyntaxException is caught. In that case the method returns null.
		try {
			result = gson.fromJson(jsonStr, DishCookDetailOtherInfoResult.class);
			result.setErrorCode(0);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static DishCommentListResult parseDishCommentList(String jsonStr) {
		// Here an empty reply_info array is turned into an empty object, the opposite of
		// parseDishCookDetailOther. Gson then reads reply_info as an object with no fields set
		// instead of meeting an array.
		jsonStr = jsonStr.replace("\"reply_info\":[]", "\"reply_info\":{}");
		Gson gson = new Gson();
		
		DishCommentListResult result = gson.fromJson(jsonStr, DishCommentListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static WorksCommentListResult parseWorksCommentList(String jsonStr) {
		jsonStr = jsonStr.replace("\"reply_info\":[]", "\"reply_info\":{}");
		// The list endpoint returns a bare array. After the reply_info rewrite it is wrapped under
		// pl, so [...] becomes {"pl":[...]} to match WorksCommentListResult.
		jsonStr = "{\"pl\":"+jsonStr+"}";
		
		
		Gson gson = new Gson();
		
		WorksCommentListResult result = gson.fromJson(jsonStr, WorksCommentListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Maps the material detail, then builds a NutritionInfo from the heat, heat_word, yyxx and
	 * gongxiao fields and attaches it with setNutritionInfo.
	 */
	public static MaterialDetailResult parseMaterialDetail(String jsonStr) {
		Gson gson = new Gson();
		
		MaterialDetailResult result = gson.fromJson(jsonStr, MaterialDetailResult.class);
		result.setErrorCode(0);
		
		// 转换成NutritionInfo
		NutritionInfo nutrient = new NutritionInfo();
		try {
			// heat arrives as text, so "52.5" gives 52.5. A non-numeric value throws
			// NumberFormatException and a null one throws from Float.parseFloat. Both are caught,
			// leaving CNum at its default.
			nutrient.CNum = Float.parseFloat(result.heat);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		nutrient.CLevel = result.heat_word;
		// The colour string depends only on heat_word: the higher-heat label gives ff5151, the
		// medium-heat label gives ffc000, and any other word, including null, gives a0e65c.
		if ("较高热量".equals(nutrient.CLevel)) {
			nutrient.CColor = "ff5151";
		} else if ("中等热量".equals(nutrient.CLevel)) {
			nutrient.CColor = "ffc000";
		} else {
			nutrient.CColor = "a0e65c";
		}
		nutrient.CContent = result.yyxx;
		nutrient.gongxiao = result.gongxiao;
		result.setNutritionInfo(nutrient);
		
		return result;
	}
	
	/**
	 * Runs the same steps as parseMaterialDetail, so both return a MaterialDetailResult carrying
	 * the same derived NutritionInfo.
	 */
	public static MaterialDetailResult parseMaterialDetailNutrition(String jsonStr) {
		Gson gson = new Gson();

		MaterialDetailResult result = gson.fromJson(jsonStr, MaterialDetailResult.class);
		result.setErrorCode(0);
		
		// 转换成NutritionInfo
		NutritionInfo nutrient = new NutritionInfo();
		try {
			nutrient.CNum = Float.parseFloat(result.heat);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		nutrient.CLevel = result.heat_word;
		if ("较高热量".equals(nutrient.CLevel)) {
			nutrient.CColor = "ff5151";
		} else if ("中等热量".equals(nutrient.CLevel)) {
			nutrient.CColor = "ffc000";
		} else {
			nutrient.CColor = "a0e65c";
		}
		nutrient.CContent = result.yyxx;
		nutrient.gongxiao = result.gongxiao;
		result.setNutritionInfo(nutrient);
		
		return result;
	}
	
	/**
	 * Fills the four lists of a new SearchHomeResult by hand. It appends to top, hot, bottom and
	 * center without creating them, so it relies on SearchHomeResult supplying those lists. Any
	 * failure, including a missing section, makes the method return null instead of a partial
	 * result.
	 */
	public static SearchHomeResult parseSearchHome(String jsonStr) {
		SearchHomeResult result = new SearchHomeResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);

			JSONArray topArray = rootObj.getJSONArray("top");
			for (int i=0; i<topArray.length(); i++) {
				result.top.add(topArray.getString(i));
			}
			
			JSONArray hotArray = rootObj.getJSONArray("hot");
			for (int i=0; i<hotArray.length(); i++) {
				result.hot.add(hotArray.getString(i));
			}
			
			// bottom entries need title, obj_type, img and desc; center entries need the same keys
			// except desc. A missing key discards the whole result.
			JSONArray navArray = rootObj.getJSONArray("bottom");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				SearchHomeBottomInfo navInfo = new SearchHomeBottomInfo();
				navInfo.title = navObj.getString("title");
				navInfo.obj_type = navObj.getString("obj_type");
				navInfo.img = navObj.getString("img");
				navInfo.desc = navObj.getString("desc");
				
				result.bottom.add(navInfo);
			}

			JSONArray centerArray = rootObj.getJSONArray("center");
			for (int i=0; i<centerArray.length(); i++) {
				JSONObject centerObj = centerArray.getJSONObject(i);
				SearchHomeCenterInfo centerInfo = new SearchHomeCenterInfo();
				centerInfo.title = centerObj.getString("title");
				centerInfo.obj_type = centerObj.getString("obj_type");
				centerInfo.img = centerObj.getString("img");
				
				result.center.add(centerInfo);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	public static SearchResultByKeywords parseSearchByKeywords(String jsonStr) {
		Gson gson = new Gson();
		
		SearchResultByKeywords result = gson.fromJson(jsonStr, SearchResultByKeywords.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static SendDishCommentResult parseDishCommentSend(String jsonStr) {
		Gson gson = new Gson();
		
		SendDishCommentResult result = gson.fromJson(jsonStr, SendDishCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static SendDishCommentResult parseDishCommentSendAlt(String jsonStr) {
		Gson gson = new Gson();

		SendDishCommentResult result = gson.fromJson(jsonStr, SendDishCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static SendDishCommentResult parseDishCommentSendB(String jsonStr) {
		Gson gson = new Gson();

		SendDishCommentResult result = gson.fromJson(jsonStr, SendDishCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static WorksListResult parseWorksList(String jsonStr) {
		Gson gson = new Gson();

		WorksListResult result = gson.fromJson(jsonStr, WorksListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static WorksDetailResult parseWorksDetail(String jsonStr) {
		Gson gson = new Gson();

		WorksDetailResult result = gson.fromJson(jsonStr, WorksDetailResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ZanWorksResult parseWorksZan(String jsonStr) {
		Gson gson = new Gson();

		ZanWorksResult result = gson.fromJson(jsonStr, ZanWorksResult.class);
		result.setErrorCode(0);
		
		return result;
	}

	public static MenuListResult parseMenuList(String jsonStr) {
		Gson gson = new Gson();
		
		MenuListResult result = gson.fromJson(jsonStr, MenuListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MenuListLanmuResult parseMenuListLanmu(String jsonStr) {
		Gson gson = new Gson();
		
		MenuListLanmuResult result = gson.fromJson(jsonStr, MenuListLanmuResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Builds one flat list for a sectioned display: the types entries, a separator with item_type
	 * 0, the shicai entries, and another separator. Real entries get item_type 1. Two types and
	 * three shicai give seven items: 2 entries, separator, 3 entries, separator.
	 */
	public static ShiliaoResult parseShiliao(String jsonStr) {
		ShiliaoResult result = new ShiliaoResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			// code arrives as a string and is converted with Integer.parseInt. A non-numeric code
			// throws, is caught by the outer catch, and leaves list unset.
			if (!rootObj.isNull("code")) {
				result.code = Integer
					.parseInt(rootObj.getString("code"));
			}
			if (!rootObj.isNull("msg")) {
				result.msg = rootObj.getString("msg");
			}
			
			// title, description and header_img are required. If one is missing, list is never
			// assigned, though code and msg may already be set.
			result.title = rootObj.getString("title");
			result.description = rootObj.getString("description");
			result.header_img = rootObj.getString("header_img");

			ArrayList<ShiliaoTypesInfo> list = new ArrayList<ShiliaoTypesInfo>();
			
			// Each section has its own try, so a missing types array does not stop shicai. A
			// failure inside a section keeps the entries already added but skips that section's
			// separator.
			try {
				JSONArray typeList = rootObj.getJSONArray("types");
				for (int i = 0; i < typeList.length(); i++) {
					JSONObject object = typeList.getJSONObject(i);
					ShiliaoTypesInfo info = new ShiliaoTypesInfo();
					info.item_type = 1;
					info.t = object.getString("t");
					info.st = object.getString("st");
					list.add(info);
				}
				ShiliaoTypesInfo emptyItem = new ShiliaoTypesInfo();
				emptyItem.item_type = 0;
				list.add(emptyItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				JSONArray shicaiList = rootObj.getJSONArray("shicai");
				for (int i = 0; i < shicaiList.length(); i++) {
					JSONObject object = shicaiList.getJSONObject(i);
					ShiliaoTypesInfo info = new ShiliaoTypesInfo();
					info.item_type = 1;
					info.t = object.getString("t");
					info.st = object.getString("st");
					list.add(info);
				}
				ShiliaoTypesInfo emptyItem = new ShiliaoTypesInfo();
				emptyItem.item_type = 0;
				list.add(emptyItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The list is attached only after both sections have been tried. result.list stays
			// unset only when an earlier top-level step failed.
			result.list = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static ShiliaoListResult parseShiliaoList(String jsonStr) {
		Gson gson = new Gson();
		
		ShiliaoListResult result = gson.fromJson(jsonStr, ShiliaoListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ShiliaoMaterialListResult parseShiliaoMaterialList(String jsonStr) {
		Gson gson = new Gson();
		
		ShiliaoMaterialListResult result = gson.fromJson(jsonStr, ShiliaoMaterialListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static HealthResult parseHealth(String jsonStr) {
		Gson gson = new Gson();
		
		HealthResult result = gson.fromJson(jsonStr, HealthResult.class);
		result.health_cache = jsonStr;
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MoreHealthListResult parseMoreHealthList(String jsonStr) {
		Gson gson = new Gson();
		
		MoreHealthListResult result = gson.fromJson(jsonStr, MoreHealthListResult.class);
		result.setErrorCode(0);
		
		return result;
	}

	public static RecipeListResult parseRecipeList(String jsonStr) {
		Gson gson = new Gson();
		
		RecipeListResult result = gson.fromJson(jsonStr, RecipeListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * After Gson mapping, splits each menu title into up to three display lines stored in
	 * lines_desc. The lines are measured with a Paint, so each holds as many characters as fit its
	 * width.
	 */
	public static CaidanListResult parseCaidanList(String jsonStr) {
		Gson gson = new Gson();
		
		CaidanListResult result = gson.fromJson(jsonStr, CaidanListResult.class);
		result.setErrorCode(0);
		
		if (result!=null  &&  result.data!=null) {
			Paint myPaintTitle5 = new Paint();
			// Text size is 14 * downloadRetryCount / 160 in float arithmetic. A value of 320 gives
			// 28.
			myPaintTitle5.setTextSize(14.0F * AppConstants.downloadRetryCount / 160.0F);
			myPaintTitle5.setTypeface(Typeface.DEFAULT);
			int textMaxWidth; // 最大的文字宽度
			for (CaidanInfo info : result.data) {
				if (info.title!=null && !"".equals(info.title)) {
					info.lines_desc = new ArrayList<String>(3);
					StringBuilder recipeName = new StringBuilder();
					// The title is trimmed and every full-width space character is removed before
					// measuring, so those characters never take up line width.
					recipeName.append(info.title.trim().replace("　", ""));
					int breakTextCount = 0; // 一次截取的字符数
					int lineNum = 1; // 第几行
					// 有3行
					while (recipeName.length()>0) {
						if (lineNum==1 || lineNum==3) {
							textMaxWidth = AppConstants.netRetryCount - AppConstants.downloadRetryCount * 20 / 160 - AppConstants.loadRetryCount;
						} else if (lineNum==2) {
							textMaxWidth = AppConstants.netRetryCount - AppConstants.downloadRetryCount * 20 / 160;
						} else {
							break;
						}
						// breakText counts how many leading characters fit the width, measuring
						// forwards. Those characters become the line and are deleted from the
						// builder, so the next pass starts where this one ended. If nothing fits,
						// 0 comes back and an empty line is recorded.
						breakTextCount = myPaintTitle5.breakText(recipeName.toString(), true, textMaxWidth, null);
						String substr = recipeName.substring(0, breakTextCount);
						recipeName.delete(0, breakTextCount);
						info.lines_desc.add(substr);
						// Stops when the title is used up or after the third line, so text beyond
						// three lines is dropped. lines_desc holds at most three entries, and a
						// title made only of spaces leaves it empty.
						if (recipeName.length()==0 || lineNum==3) {
							break;
						}
						lineNum++;
					}
				}
			}
		}
		
		return result;
	}
	
	public static UserInfoWorksListResult parseUserInfoWorksList(String jsonStr) {
		Gson gson = new Gson();
		
		UserInfoWorksListResult result = gson.fromJson(jsonStr, UserInfoWorksListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MyCommentListResult parseMyCommentList(String jsonStr) {
		jsonStr = jsonStr.replace("\"reply_info\":[]", "\"reply_info\":{}");
		Gson gson = new Gson();
		
		MyCommentListResult result = gson.fromJson(jsonStr, MyCommentListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static MyRecipeListResult parseMyRecipeList(String jsonStr) {
		Gson gson = new Gson();
		
		MyRecipeListResult result = gson.fromJson(jsonStr, MyRecipeListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Hand-parses the collected menus under obj. It gives each entry the same three-line title
	 * split as parseCaidanList and reduces its own data array to a list of titlepic strings. A
	 * JSONException ends parsing and returns the entries finished so far.
	 */
	public static CollectedCaiDanResult parseCollectedCaiDan(String jsonStr) {
		CollectedCaiDanResult result = new CollectedCaiDanResult();
		result.setErrorCode(0);
		
		try {
			JSONObject jo = new JSONObject(jsonStr);
			
			if (!jo.isNull("code")) {
				result.code = Integer
					.parseInt(jo.getString("code"));
			}
			
			JSONObject datajo = jo.getJSONObject("obj");
			
			// total is kept as a string. data is created only after total is read, so a missing
			// obj or total leaves data null.
			result.total = datajo.getString("total");
			
			result.data = new ArrayList<LocalRecipeInfo>();
			
			JSONArray array = datajo.getJSONArray("data");
			
			Paint myPaintTitle5 = new Paint();
			myPaintTitle5.setTextSize(14.0F * AppConstants.downloadRetryCount / 160.0F);
			myPaintTitle5.setTypeface(Typeface.DEFAULT);
			int textMaxWidth; // 最大的文字宽度
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				
				LocalRecipeInfo info = new LocalRecipeInfo();
				info.id = temp.getString("id");
				info.title = temp.getString("title");
				info.type = temp.getInt("type");
				info.tj_type = temp.getInt("tj_type");
				info.photo = temp.getString("photo");
				info.photos = new ArrayList<String>();
				
				if (info.title!=null && !"".equals(info.title)) {
					info.lines_desc = new ArrayList<String>(3);
					StringBuilder recipeName = new StringBuilder();
					recipeName.append(info.title.trim().replace("　", ""));
					int breakTextCount = 0; // 一次截取的字符数
					int lineNum = 1; // 第几行
					// 有3行
					while (recipeName.length()>0) {
						if (lineNum==1 || lineNum==3) {
							textMaxWidth = AppConstants.netRetryCount - AppConstants.downloadRetryCount * 20 / 160 - AppConstants.loadRetryCount;
						} else if (lineNum==2) {
							textMaxWidth = AppConstants.netRetryCount - AppConstants.downloadRetryCount * 20 / 160;
						} else {
							break;
						}
						breakTextCount = myPaintTitle5.breakText(recipeName.toString(), true, textMaxWidth, null);
						String substr = recipeName.substring(0, breakTextCount);
						recipeName.delete(0, breakTextCount);
						info.lines_desc.add(substr);
						if (recipeName.length()==0 || lineNum==3) {
							break;
						}
						lineNum++;
					}
				}

				// Only titlepic is kept from each element of the entry's own data array, in array
				// order, as its photos.
				JSONArray photoArray = temp.getJSONArray("data");
				for (int j = 0; j<photoArray.length(); j++) {
					info.photos.add(photoArray.getJSONObject(j).getString("titlepic"));
				}
				
				// descr, desc and f_s_type are the only optional keys. Every other key, including
				// those of the nested user_info, must exist, or the current entry is lost and
				// parsing stops.
				if (temp.has("descr")) {
					info.descr = temp.getString("descr");
				}
				if (temp.has("desc")) {
					info.desc = temp.getString("desc");
				}
				info.user_info = new RecipeUserInfo();
				JSONObject userObj = temp.getJSONObject("user_info");
				info.user_info.i = userObj.getString("user_id");
				info.user_info.n = userObj.getString("user_name");
				info.user_info.p = userObj.getString("avatar");
				info.create_time = temp.getString("create_time");
				info.fav_num = temp.getInt("fav_num");
				info.recipe_num = temp.getString("recipe_num");
				try {
					info.f_s_type = temp.getString("f_s_type");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// type 0 maps to item_type 1 and type 1 maps to item_type 2. Any other type leaves
				// item_type at its default.
				if (info.type==0) {
					info.item_type = 1;
				} else if(info.type==1) {
					info.item_type = 2;
				}
				result.data.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static CollectedDishResult parseCollectedDish(String jsonStr) {
		Gson gson = new Gson();
		
		CollectedDishResult result = gson.fromJson(jsonStr, CollectedDishResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static UserFollowListResult parseUserFollowList(String jsonStr) {
		UserFollowListResult result = new UserFollowListResult();
		result.setErrorCode(0);
		
		try {
			// follow_list is created before the JSON is read, so it is not null even for malformed
			// input. It then holds the entries parsed before the failure.
			result.follow_list = new ArrayList<UserFollowInfo>();
			JSONObject rootObj = new JSONObject(jsonStr);
			if (!rootObj.isNull("code")) {
				result.code = Integer
					.parseInt(rootObj.getString("code"));
			}
			JSONArray objArray = rootObj.getJSONArray("obj");
			for (int i=0; i<objArray.length(); i++) {
				JSONObject temp = objArray.getJSONObject(i);
				UserFollowInfo info = new UserFollowInfo();
				info.user_id = temp.getString("user_id");
				info.user_name = temp.getString("user_name");
				info.user_photo = temp.getString("user_photo");
				info.description = temp.getString("description");
				info.if_v = temp.getString("if_v");
				info.type = temp.getInt("type");
				info.type_f = info.type;
				
				result.follow_list.add(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static FollowResult parseFollow(String jsonStr) {
		Gson gson = new Gson();
		
		FollowResult result = gson.fromJson(jsonStr, FollowResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static RecipeDetailResult parseRecipeDetail(String jsonStr) {
		// An empty user_info array becomes an empty object, so Gson reads user_info as an object
		// with default fields instead of meeting an array.
		jsonStr = jsonStr.replace("\"user_info\":[]", "\"user_info\":{}");
		
		Gson gson = new Gson();

		RecipeDetailResult result = gson.fromJson(jsonStr, RecipeDetailResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ZhuanTiListResult parseZhuanTiList(String jsonStr) {
		Gson gson = new Gson();
		
		ZhuanTiListResult result = gson.fromJson(jsonStr, ZhuanTiListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
		
	/**
	 * No error code is set here, and an empty body gives null straight from Gson.
	 */
	public static SearchGuessingWordResult parseSearchGuessingWord(String jsonStr) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, SearchGuessingWordResult.class);
	}
	
	/**
	 * The body is a bare JSON array rather than an object. hot_words is created up front, so
	 * malformed input yields an empty or partly filled list, never null.
	 */
	public static MaterialHotWordsResult parseMaterialHotWords(String jsonStr) {
		MaterialHotWordsResult result = new MaterialHotWordsResult();
		result.setErrorCode(0);
		result.hot_words = new ArrayList<MaterialHotWordInfo>();
		
		try {
			JSONArray jsonarray = new JSONArray(jsonStr);
			
			for (int i=0; i<jsonarray.length(); i++) {
				JSONObject element = jsonarray.getJSONObject(i);
				
				MaterialHotWordInfo e = new MaterialHotWordInfo();
				e.i = element.getString("i");
				e.t = element.getString("t");
				e.is_c = element.getString("is_c");
				
				result.hot_words.add(e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same steps as parseMaterialHotWords, with the same result shape.
	 */
	public static MaterialHotWordsResult parseMaterialHotWordsAlt(String jsonStr) {
		MaterialHotWordsResult result = new MaterialHotWordsResult();
		result.setErrorCode(0);
		result.hot_words = new ArrayList<MaterialHotWordInfo>();
		
		try {
			JSONArray jsonarray = new JSONArray(jsonStr);
			
			for (int i=0; i<jsonarray.length(); i++) {
				JSONObject element = jsonarray.getJSONObject(i);
				
				MaterialHotWordInfo e = new MaterialHotWordInfo();
				e.i = element.getString("i");
				e.t = element.getString("t");
				e.is_c = element.getString("is_c");
				
				result.hot_words.add(e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static DishCollectionSyncResult parseDishCollectionSync(String jsonStr) {
		Gson gson = new Gson();

		DishCollectionSyncResult result = gson.fromJson(jsonStr, DishCollectionSyncResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static CollectRecipeResult parseCollectRecipe(String jsonStr) {
		Gson gson = new Gson();
		
		CollectRecipeResult result = gson.fromJson(jsonStr, CollectRecipeResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Hand-parses a sync response in two parts. add_data is a list of entries, each carrying its
	 * dishes in d. del_data holds del_menu, a list of strings, and del_recipe, which maps names to
	 * lists of ids.
	 */
	public static RecipeCollectionSyncResult parseRecipeCollectionSync(String jsonStr) {
		RecipeCollectionSyncResult result = new RecipeCollectionSyncResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			// add_data
			JSONArray addDataArray = rootObj.getJSONArray("add_data");
			result.add_data = new ArrayList<SyncRecipeInfo>();
			for (int i=0; i<addDataArray.length(); i++) {
				JSONObject addItem = addDataArray.getJSONObject(i);
				
				SyncRecipeInfo addRecipeInfo = new SyncRecipeInfo();
				addRecipeInfo.n = addItem.getString("n");
				addRecipeInfo.i = addItem.getString("i");
				addRecipeInfo.is_n = addItem.getString("is_n");
				addRecipeInfo.descr = addItem.getString("descr");
				
				addRecipeInfo.d = new ArrayList<CollectionSyncDishInfo>();
				JSONArray sub_addDataArray = addItem.getJSONArray("d");
				for (int j=0; j<sub_addDataArray.length(); j++) {
					JSONObject addSubItem = sub_addDataArray.getJSONObject(j);
					
					CollectionSyncDishInfo addDishInfo = new CollectionSyncDishInfo();
					addDishInfo.id = addSubItem.getString("id");
					addDishInfo.timesep = addSubItem.getString("timesep");
					addDishInfo.title = addSubItem.getString("title");
					addDishInfo.titlepic = addSubItem.getString("titlepic");
					addDishInfo.gongyi = addSubItem.getString("gongyi");
					addDishInfo.kouwei = addSubItem.getString("kouwei");
					addDishInfo.make_diff = addSubItem.getString("make_diff");
					addDishInfo.make_time = addSubItem.getString("make_time");
					addDishInfo.smalltext = addSubItem.getString("smalltext");
					addDishInfo.step = addSubItem.getString("step");
					addDishInfo.is_recipe = addSubItem.getInt("is_recipe");
					// rate is read as a double and narrowed to float. getDouble also accepts a
					// numeric string such as "4.5".
					addDishInfo.rate = (float) addSubItem.getDouble("rate");
					
					addRecipeInfo.d.add(addDishInfo);
				}
				
				result.add_data.add(addRecipeInfo);
			}
			
			// del_data
			JSONObject delDataObj = rootObj.getJSONObject("del_data");
			
			JSONArray delDataMenu = delDataObj.getJSONArray("del_menu");
			result.del_menu = new ArrayList<String>();
			for (int i=0; i<delDataMenu.length(); i++) {
				result.del_menu.add(delDataMenu.getString(i));
			}
			
			// del_recipe is an object whose keys become the name of one DelDishInRecipeInfo each,
			// with the key's array as ids. For example {"A":["3","8"]} gives name A with ids 3 and
			// 8.
			JSONObject delDataRecipe = delDataObj.getJSONObject("del_recipe");
			result.del_recipe = new ArrayList<DelDishInRecipeInfo>();
			Iterator<String> iterator = delDataRecipe.keys();
			while (iterator.hasNext()) {
				DelDishInRecipeInfo currentItem = new DelDishInRecipeInfo();
				currentItem.name = iterator.next();
				JSONArray currentIdsArray = delDataRecipe.getJSONArray(currentItem.name);
				currentItem.ids  = new ArrayList<String>();
				for (int i=0; i<currentIdsArray.length(); i++) {
					currentItem.ids.add(currentIdsArray.getString(i));
				}

				result.del_recipe.add(currentItem);
			}

		} catch (JSONException e) {
			// A failure anywhere leaves every later part unset. For example, a malformed add_data
			// item means del_menu and del_recipe both stay null.
			e.printStackTrace();
		}
		
		return result;
	}

	public static OfficialRecipeDetailResult parseOfficialRecipeDetail(String jsonStr) {
		Gson gson = new Gson();
		
		OfficialRecipeDetailResult result = gson.fromJson(jsonStr, OfficialRecipeDetailResult.class);
		result.setErrorCode(0);
		
		// When data is present, its is_recipe is set to -1 regardless of what the server sent.
		if (result.data != null) {
			result.data.is_recipe = -1;
		}
		
		return result;
	}

	public static OfficialRecipeDetailListResult parseOfficialRecipeDetailList(String jsonStr) {
		Gson gson = new Gson();
		
		OfficialRecipeDetailListResult result = gson.fromJson(jsonStr, OfficialRecipeDetailListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static SeasonMaterialListResult parseSeasonMaterialList(String jsonStr) {
		Gson gson = new Gson();

		SeasonMaterialListResult result = gson.fromJson(jsonStr, SeasonMaterialListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static HotHomeListResult parseHotHomeList(String jsonStr) {
		Gson gson = new Gson();

		HotHomeListResult result = gson.fromJson(jsonStr, HotHomeListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Reads nav tabs from navs and items from d. The top-level t is copied into every item, so
	 * each item carries its list type.
	 */
	public static HotResult parseHot(String jsonStr) {
		HotResult result = new HotResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			// code and msg are optional, but t, navs and every listed key of each d item are
			// required. A missing one stops parsing and keeps the items read so far.
			if (!rootObj.isNull("code")) {
				result.code = Integer.parseInt(rootObj
						.getString("code"));
			}
			if (!rootObj.isNull("msg")) {
				result.msg = rootObj.getString("msg");
			}
			result.t = rootObj.getInt("t");
			
			// nav
			result.nav = new ArrayList<HotTitleInfo>();
			JSONArray navArray = rootObj.getJSONArray("navs");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				
				HotTitleInfo titleInfo = new HotTitleInfo();
				titleInfo.t = navObj.getInt("t");
				titleInfo.title = navObj.getString("title");
				
				result.nav.add(titleInfo);
			}
			
			// d
			JSONArray dArray = rootObj.getJSONArray("d");
			result.d = new ArrayList<HotInfo>();
			for (int i=0; i<dArray.length(); i++) {
				JSONObject dObj = dArray.getJSONObject(i);
				
				HotInfo hotInfo = new HotInfo();
				hotInfo.t = result.t;
				hotInfo.order = dObj.getString("order");
				hotInfo.id = dObj.getString("id");
				hotInfo.title = dObj.getString("title");
				hotInfo.icon = dObj.getString("titlepic");
				hotInfo.gongyi = dObj.getString("gongyi");
				hotInfo.kouwei = dObj.getString("kouwei");
				hotInfo.cook_time = dObj.getString("mt");
				hotInfo.step = dObj.getString("step");
				hotInfo.is_recipe = dObj.getInt("is_recipe");
				hotInfo.right_w = dObj.getString("right_w");
				// getInt truncates a decimal rate such as 4.5 to 4.
				hotInfo.rate = dObj.getInt("rate");

				result.d.add(hotInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Variant for items that carry a recipes array of image strings instead of a single titlepic.
	 */
	public static HotResult parseHotWithFt(String jsonStr) {
		HotResult result = new HotResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			result.t = rootObj.getInt("t");
			
			// nav
			result.nav = new ArrayList<HotTitleInfo>();
			JSONArray navArray = rootObj.getJSONArray("navs");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				
				HotTitleInfo titleInfo = new HotTitleInfo();
				titleInfo.t = navObj.getInt("t");
				titleInfo.title = navObj.getString("title");
				
				result.nav.add(titleInfo);
			}

			// d
			JSONArray dArray = rootObj.getJSONArray("d");
			result.d = new ArrayList<HotInfo>();
			for (int i=0; i<dArray.length(); i++) {
				JSONObject dObj = dArray.getJSONObject(i);
				
				HotInfo hotInfo = new HotInfo();
				hotInfo.t = result.t;
				hotInfo.order = dObj.getString("order");
				hotInfo.id = dObj.getString("id");
				hotInfo.title = dObj.getString("title");
				
				// ft and bcid are read only when t is 4, and are required then. For other t values
				// they stay unset.
				if (hotInfo.t == 4) {
					hotInfo.ft = dObj.getString("ft");
					hotInfo.bcid = dObj.getString("bcid");
				}
				
				JSONArray iconsArray = dObj.getJSONArray("recipes");
				hotInfo.icons = new ArrayList<String>();
				for (int j=0; j<iconsArray.length(); j++) {
					String icon = iconsArray.getString(j);
					hotInfo.icons.add(icon);
				}
				
				result.d.add(hotInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Variant for keyword lists: w becomes the title and hot becomes right_w. These items have no
	 * id.
	 */
	public static HotResult parseHotSimple(String jsonStr) {
		HotResult result = new HotResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			result.t = rootObj.getInt("t");
			
			// nav
			result.nav = new ArrayList<HotTitleInfo>();
			JSONArray navArray = rootObj.getJSONArray("navs");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				
				HotTitleInfo titleInfo = new HotTitleInfo();
				titleInfo.t = navObj.getInt("t");
				titleInfo.title = navObj.getString("title");
				
				result.nav.add(titleInfo);
			}
			
			// d
			JSONArray dArray = rootObj.getJSONArray("d");
			result.d = new ArrayList<HotInfo>();
			for (int i=0; i<dArray.length(); i++) {
				JSONObject dObj = dArray.getJSONObject(i);
				
				HotInfo hotInfo = new HotInfo();
				hotInfo.t = result.t;
				hotInfo.order = dObj.getString("order");
				hotInfo.title = dObj.getString("w");
				hotInfo.right_w = dObj.getString("hot");
				
				result.d.add(hotInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Variant whose items use name, photo and num, mapped onto title, icon and right_w.
	 */
	public static HotResult parseHotWithIcon(String jsonStr) {
		HotResult result = new HotResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			result.t = rootObj.getInt("t");
			
			// nav
			result.nav = new ArrayList<HotTitleInfo>();
			JSONArray navArray = rootObj.getJSONArray("navs");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				
				HotTitleInfo titleInfo = new HotTitleInfo();
				titleInfo.t = navObj.getInt("t");
				titleInfo.title = navObj.getString("title");
				
				result.nav.add(titleInfo);
			}
			
			// d
			JSONArray dArray = rootObj.getJSONArray("d");
			result.d = new ArrayList<HotInfo>();
			for (int i=0; i<dArray.length(); i++) {
				JSONObject dObj = dArray.getJSONObject(i);
				
				HotInfo hotInfo = new HotInfo();
				hotInfo.t = result.t;
				hotInfo.order = dObj.getString("order");
				hotInfo.id = dObj.getString("id");
				hotInfo.title = dObj.getString("name");
				hotInfo.icon = dObj.getString("photo");
				hotInfo.right_w = dObj.getString("num");
				
				result.d.add(hotInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Variant for items with a recipe image array, type, tj_type and an optional user_info.
	 */
	public static HotResult parseHotWithRecipes(String jsonStr) {
		HotResult result = new HotResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			
			result.t = rootObj.getInt("t");
			
			// nav
			result.nav = new ArrayList<HotTitleInfo>();
			JSONArray navArray = rootObj.getJSONArray("navs");
			for (int i=0; i<navArray.length(); i++) {
				JSONObject navObj = navArray.getJSONObject(i);
				
				HotTitleInfo titleInfo = new HotTitleInfo();
				titleInfo.t = navObj.getInt("t");
				titleInfo.title = navObj.getString("title");
				
				result.nav.add(titleInfo);
			}

			// d
			JSONArray dArray = rootObj.getJSONArray("d");
			result.d = new ArrayList<HotInfo>();
			for (int i=0; i<dArray.length(); i++) {
				JSONObject dObj = dArray.getJSONObject(i);
				
				HotInfo hotInfo = new HotInfo();
				hotInfo.t = result.t;
				hotInfo.order = dObj.getString("order");
				hotInfo.id = dObj.getString("id");
				hotInfo.title = dObj.getString("title");
				hotInfo.right_w = dObj.getString("right_w");
				hotInfo.type = dObj.getInt("type");
				hotInfo.tj_type = dObj.getInt("tj_type");
				
				JSONArray iconsArray = dObj.getJSONArray("recipe");
				hotInfo.icons = new ArrayList<String>();
				for (int j=0; j<iconsArray.length(); j++) {
					String icon = iconsArray.getString(j);
					hotInfo.icons.add(icon);
				}
				// A missing user_info only leaves owner_photo unset. zan_num is still required,
				// and the item is added once it is read.
				try {
					JSONObject attendUserObj = dObj.getJSONObject("user_info");
					hotInfo.owner_photo = attendUserObj.getString("p");
				} catch (Exception e) {
					e.printStackTrace();
				}
				hotInfo.zan_num = dObj.getString("zan_num");
				
				result.d.add(hotInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static MeishiquanResult parseMeishiquan(String jsonStr) {
		Gson gson = new Gson();

		MeishiquanResult result = gson.fromJson(jsonStr, MeishiquanResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Reads the package list and indexes each package by link and, when is_n is 1, also by
	 * update_link, in info_map.
	 */
	public static DataPackageResult parseDataPackage(String jsonStr) {
		DataPackageResult result = new DataPackageResult();
		result.setErrorCode(0);
		
		Gson gson = new Gson();
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			if (!rootObj.isNull("code")) {
				result.code = Integer.parseInt(rootObj.getString("code"));
			}

			result.info_map = new HashMap<String, DownloadingDataPackageInfo>();
			
			// getString also returns an array value as its JSON text, which Gson then maps to the
			// package list. An empty value or the marker 无更新 skips mapping, leaving data null and
			// info_map empty.
			String dataStr = rootObj.getString("data");

			if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("无更新")) {
				// Only JSONException is caught, so a data text that Gson cannot map throws out of
				// this method.
				result.data = gson.fromJson(dataStr, new TypeToken<ArrayList<DownloadingDataPackageInfo>>() {}.getType());
				for (DownloadingDataPackageInfo info : result.data) {
					result.info_map.put(info.link, info);
					// With is_n 1 and an update_link, one object is reachable under two keys: link
					// a and update_link b give two entries for the same info. A later package with
					// the same link replaces the earlier entry.
					if (info.is_n == 1 && info.update_link!=null) {
						result.info_map.put(info.update_link, info);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Flattens groups of apps into one list for a sectioned display: a header with type 1 for each
	 * group title, followed by that group's apps with type 0.
	 */
	public static RecommondSoftListResult parseRecommendSoft(String jsonStr) {
		RecommondSoftListResult result = new RecommondSoftListResult();
		result.setErrorCode(0);
		
		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			// obj is read before code and msg, so a response without obj leaves code, msg and the
			// list all unset.
			JSONArray rootList = rootObj.getJSONArray("obj");
			
			if (!rootObj.isNull("code")) {
				result.code = Integer
					.parseInt(rootObj.getString("code"));
			}
			if (!rootObj.isNull("msg")) {
				result.msg = rootObj.getString("msg");
			}
			
			result.obj = new ArrayList<RecommendSoftInfo>();
			for (int i=0; i<rootList.length(); i++) {
				JSONObject groupItem = rootList.getJSONObject(i);

				RecommendSoftInfo groupRecommendSoftInfo = new RecommendSoftInfo();
				groupRecommendSoftInfo.name = groupItem.getString("title");
				groupRecommendSoftInfo.type = 1;
				// Positions come from static counters on RecommendSoftInfo that this method
				// advances but does not reset, so a second call continues the numbering. Starting
				// from 0 with two groups of two apps, the headers get listPosition 0 and 3, the
				// apps 1, 2, 4 and 5, and the sections 0 and 1.
				groupRecommendSoftInfo.sectionPosition = RecommendSoftInfo.current_sectionPosition;
				groupRecommendSoftInfo.listPosition = RecommendSoftInfo.current_listPosition++;
				result.obj.add(groupRecommendSoftInfo);
				
				JSONArray dataItem = groupItem.getJSONArray("data");
				for (int j=0; j<dataItem.length(); j++) {
					JSONObject item = dataItem.getJSONObject(j);
					
					RecommendSoftInfo info = new RecommendSoftInfo();
					info.id = item.getString("id");
					info.name = item.getString("name");
					info.icon = item.getString("icon");
					info.desc = item.getString("desc");
					info.apk = item.getString("apk");
					info.size = item.getString("size");
					info.type = 0;
					info.sectionPosition = RecommendSoftInfo.current_sectionPosition;
					info.listPosition = RecommendSoftInfo.current_listPosition++;

					result.obj.add(info);
				}
				
				// The section counter advances only after a group is fully read. A group that
				// fails partway keeps its items in obj and its list positions used, but does not
				// advance the section.
				RecommendSoftInfo.current_sectionPosition++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static CheckUpdateResult parseCheckUpdate(String jsonStr) {
		Gson gson = new Gson();

		
		CheckUpdateResult result = gson.fromJson(jsonStr, CheckUpdateResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ModifyUserInfoResult parseModifyUserInfo(String jsonStr) {
		Gson gson = new Gson();

		
		ModifyUserInfoResult result = gson.fromJson(jsonStr, ModifyUserInfoResult.class);
		result.setErrorCode(0);
		
		return result;
	}	

	public static AppUserNumberResult parseAppUserNumber(String jsonStr) {
		Gson gson = new Gson();
		
		AppUserNumberResult result = gson.fromJson(jsonStr, AppUserNumberResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * From here many methods are declared to return BaseResult while mapping a concrete subtype.
	 * Callers cast to that subtype to reach its own fields.
	 */
	public static BaseResult parseDelUserComment(String jsonStr) {
		Gson gson = new Gson();
		
		DelUserCommentResult result = gson.fromJson(jsonStr, DelUserCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseDelUserWorks(String jsonStr) {
		Gson gson = new Gson();
		
		DelUserWorksResult result = gson.fromJson(jsonStr, DelUserWorksResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Maps only the fields BaseResult declares. The lettered variants below do the same, except
	 * that parseBaseResultJ does not set the error code.
	 */
	public static BaseResult parseBaseResult(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultAlt(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Maps the newer register response and stores its obj, re-serialised by Gson, in user_json. A
	 * null obj gives the text null.
	 */
	public static BaseResult parseMsjRegisterV2(String jsonStr) {
		// 返回值未使用
		jsonStr.replaceAll("\"\",", "null,");
		jsonStr.replaceAll("\"\"\\}", "null}");
		
		Gson gson = new Gson();
		
		MsjRegsterResult2 result = gson.fromJson(jsonStr, MsjRegsterResult2.class);
		result.setErrorCode(0);
		
		result.user_json = gson.toJson(result.obj);
		
		return result;
	}
	
	public static BaseResult parseBaseResultB(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}

	public static BaseResult parseBaseResultC(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseTopicInfo(String jsonStr) {
		Gson gson = new Gson();

		TopicInfo result = gson.fromJson(jsonStr, TopicInfo.class);
		result.setErrorCode(0);
		
		// The raw response is kept in topic_cache next to the parsed topic.
		result.topic_cache = jsonStr;
		
		return result;
	}
	
	public static BaseResult parseMoreHotTopic(String jsonStr) {
		Gson gson = new Gson();
		
		MoreHotTopicResult result = gson.fromJson(jsonStr, MoreHotTopicResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseTopicColumn(String jsonStr) {
		Gson gson = new Gson();
	
		TopicColumnNetResult result = gson.fromJson(jsonStr,
				TopicColumnNetResult.class);
		result.setErrorCode(0);
		
		return result;
	}	
	
	public static BaseResult parseMyNews(String jsonStr) {
		Gson gson = new Gson();
		
		MyNewsResult result = gson.fromJson(jsonStr, MyNewsResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseTopicSearch(String jsonStr) {
		Gson gson = new Gson();
		
		TopicSearchResult result = gson.fromJson(jsonStr, TopicSearchResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseTopicDetail(String jsonStr) {
		Gson gson = new Gson();

		TopicDetailNetResult result = gson.fromJson(jsonStr,
				TopicDetailNetResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseHuodongList(String jsonStr) {
		Gson gson = new Gson();
		
		HuodongListResult result = gson.fromJson(jsonStr, HuodongListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseGoodsDetail(String jsonStr) {
		Gson gson = new Gson();
	
		GoodsDetailResult result = gson.fromJson(jsonStr, GoodsDetailResult.class);
		result.setErrorCode(0);
		
		return result;
	}	
	
	public static BaseResult parseReceiveAddressEdit(String jsonStr) {
		Gson gson = new Gson();

		ReceiveAddressEditResult result = gson.fromJson(jsonStr,
				ReceiveAddressEditResult.class);
		result.setErrorCode(0);
		
		return result;
	}	
	
	public static BaseResult parseReceiveAddressList(String jsonStr) {
		Gson gson = new Gson();

		ReceiveAddressListResult result = gson.fromJson(jsonStr,
				ReceiveAddressListResult.class);
		result.setErrorCode(0);
	
		return result;
	}
	
	public static BaseResult parseUserShow(String jsonStr) {
		Gson gson = new Gson();

		UserShowResult result = gson.fromJson(jsonStr, UserShowResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseFlashSale(String jsonStr) {
		Gson gson = new Gson();

		FlashSaleResult result = gson.fromJson(jsonStr, FlashSaleResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseSendQuestion(String jsonStr) {
		Gson gson = new Gson();

		SendQuestionResult result = gson.fromJson(jsonStr, SendQuestionResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseOrderList(String jsonStr) {
		Gson gson = new Gson();
		
		OrderListResult result = gson.fromJson(jsonStr, OrderListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseOrderDetail(String jsonStr) {
		Gson gson = new Gson();
		
		OrderDetailResult result = gson.fromJson(jsonStr, OrderDetailResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * 订单物流详情
	 */
	public static BaseResult parseOrderExpressDetail(String jsonStr) {
		Gson gson = new Gson();
		
		OrderExpressDetail result = gson.fromJson(jsonStr, OrderExpressDetail.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseOrderPre(String jsonStr) {
		// Empty objects followed by a comma or closing their parent become null, so
		// {"a":{},"b":{}} is read as {"a":null,"b":null} and Gson leaves those fields null instead
		// of building empty objects.
		jsonStr = jsonStr.replace(":{},", ":null,");
		jsonStr = jsonStr.replace(":{}}", ":null}");
		
		Gson gson = new Gson();
		
		OrderPreResult result = gson.fromJson(jsonStr, OrderPreResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseSubmitOrder(String jsonStr) {
		Gson gson = new Gson();
		
		SubmitOrderResult result = gson.fromJson(jsonStr, SubmitOrderResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseHuodongWorksList(String jsonStr) {
		Gson gson = new Gson();
		
		HuodongWorksListResult result = gson.fromJson(jsonStr, HuodongWorksListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseHDWorksDetail(String jsonStr) {
		Gson gson = new Gson();
	
		HDWorksDetailResult result = gson.fromJson(jsonStr, HDWorksDetailResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseHuodongTopicsList(String jsonStr) {
		Gson gson = new Gson();
	
		HuodongTopicsListResult result = gson.fromJson(jsonStr, HuodongTopicsListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultD(String jsonStr) {
		Gson gson = new Gson();
	
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultE(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Normalises missing text in two stages: a quoted "null" becomes a real null, then every null
	 * ending a value becomes an empty string. So {"a":"null","b":null} ends as {"a":"","b":""}.
	 * With the stages swapped, a would end as null instead.
	 */
	public static BaseResult parseRecipeFav(String jsonStr) {
		jsonStr = jsonStr.replace(":\"null\",", ":null,");
		jsonStr = jsonStr.replace(":\"null\"}", ":null}");

		jsonStr = jsonStr.replace(":null,", ":\"\",");
		jsonStr = jsonStr.replace(":null}", ":\"\"}");
		
		Gson gson = new Gson();
		
		// Returns the mapped object directly, without setting an error code.
		return gson.fromJson(jsonStr, RecipeFavResult.class);
	}
	
	public static BaseResult parseBaseResultF(String jsonStr) {
		Gson gson = new Gson();

		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultG(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseCommentAndPraise(String jsonStr) {
		Gson gson = new Gson();
		
		CommentAndPraiseResult result = gson.fromJson(jsonStr, CommentAndPraiseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parsePrivateMessage(String jsonStr) {
		Gson gson = new Gson();
		
		PrivateMessageResult result = gson.fromJson(jsonStr, PrivateMessageResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parsePrivateMessageAlt(String jsonStr) {
		Gson gson = new Gson();
		
		PrivateMessageResult result = gson.fromJson(jsonStr, PrivateMessageResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseHuoDong(String jsonStr) {
		// Matches huodongs followed by a colon, exactly one space and {}. That empty object
		// becomes null, and other spacings reach Gson unchanged.
		jsonStr = jsonStr.replace("\"huodongs\": {}", "\"huodongs\":null");
		
		Gson gson = new Gson();
		
		HuoDongResult result = gson.fromJson(jsonStr, HuoDongResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parsePublishedRecipe(String jsonStr) {
		Gson gson = new Gson();
		
		PublishedRecipeResult result = gson.fromJson(jsonStr, PublishedRecipeResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parsePublishedWorks(String jsonStr) {
		Gson gson = new Gson();
		
		PublishedWorksResult result = gson.fromJson(jsonStr, PublishedWorksResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parsePublishedTopic(String jsonStr) {
		Gson gson = new Gson();
		
		PublishedTopicResult result = gson.fromJson(jsonStr, PublishedTopicResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseMySpace(String jsonStr) {
		Gson gson = new Gson();
		
		MySpaceResult result = gson.fromJson(jsonStr, MySpaceResult.class);
		result.setErrorCode(0);
		// The raw body is kept in my_space_cache after mapping.
		result.my_space_cache = jsonStr;
		
		return result;
	}
	
	public static BaseResult parseBaseResultH(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseDiscoveryHome(String jsonStr) {
		Gson gson = new Gson();
		
		DiscoveryHomeResult result = gson.fromJson(jsonStr, DiscoveryHomeResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseOthersHome(String jsonStr) {
		Gson gson = new Gson();
		
		OthersHomeResult result = gson.fromJson(jsonStr, OthersHomeResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseIntegralBill(String jsonStr) {
		Gson gson = new Gson();
		
		IntegralBillResult result = gson.fromJson(jsonStr, IntegralBillResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Returns the Gson mapping directly, without setting an error code.
	 */
	public static BaseResult parseDoZan(String jsonStr) {
		Gson gson = new Gson();
		
		return gson.fromJson(jsonStr, DoZanResult.class);
	}
	
	public static BaseResult parseNewsOperation(String jsonStr) {
		Gson gson = new Gson();
		
		NewsOperationResult result = gson.fromJson(jsonStr, NewsOperationResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Gson runs outside the try, so syntax errors propagate. A null result from an empty body
	 * makes the home_cache assignment throw inside the try, which is printed, and the null is
	 * returned.
	 */
	public static BaseResult parseFragmentHome(String jsonStr) {
		Gson gson = new Gson();
		
		FragmentHomeResult result = gson.fromJson(jsonStr, FragmentHomeResult.class);
		try {
			result.home_cache = jsonStr;
			if (result.obj != null) {
				NewHomeTop2Info top2 = result.obj.top2;
			}
			
			result.setErrorCode(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same handling as parseFragmentHome, for FragmentHomeNewResult, whose top2 is a list.
	 */
	public static BaseResult parseFragmentHomeNew(String jsonStr) {
		Gson gson = new Gson();
		
		FragmentHomeNewResult result = gson.fromJson(jsonStr, FragmentHomeNewResult.class);
		try {
			result.home_cache = jsonStr;
			if (result.obj != null) {
				List<NewHomeTuijianTop2Info> top2 = result.obj.top2;
			}
			
			result.setErrorCode(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Unlike the two methods above, no try surrounds the post-processing and no raw copy is kept.
	 */
	public static BaseResult parseFragmentHomeNew3(String jsonStr) {
		Gson gson = new Gson();
		
		FragmentHomeNewResult3 result = gson.fromJson(jsonStr, FragmentHomeNewResult3.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Parses the cook detail by hand in three stages: string normalisation, the detail object read
	 * field by field, and the rel object mapped with Gson. Most nested parts are read in their own
	 * try, so one bad part leaves just that field empty.
	 */
	public static BaseResult parseNewCookDetail(String jsonStr) {
		// The three pairs run in this order so that empty objects, quoted "null" and bare null
		// values all end as empty strings: {"a":{},"b":"null"} becomes {"a":null,"b":null} and
		// then {"a":"","b":""}. Only values followed by a comma or closing brace are touched, so
		// nulls inside arrays stay.
		jsonStr = jsonStr.replace(":{},", ":null,");
		jsonStr = jsonStr.replace(":{}}", ":null}");

		jsonStr = jsonStr.replace(":\"null\",", ":null,");
		jsonStr = jsonStr.replace(":\"null\"}", ":null}");

		jsonStr = jsonStr.replace(":null,", ":\"\",");
		jsonStr = jsonStr.replace(":null}", ":\"\"}");
		
		NewCookDetailResult result = new NewCookDetailResult();
		
		Gson gson = new Gson();
		try {
			JSONObject objcet = new JSONObject(jsonStr);
			// code must be an integer. A missing code or obj falls through to the final catch, and
			// the method returns null.
			result.code = objcet.getInt("code");
			JSONObject obj_object = objcet.getJSONObject("obj");
			if (obj_object==null) {
				return result;
			}

			// detail
			result.obj = new CookDetailInfo();
			try {
				// detail is fetched with getString, which returns the object as JSON text. An
				// empty detail object was turned into an empty string above, so it is skipped and
				// obj.detail stays null.
				String detail_str = obj_object.getString("detail");
				if (!TextUtils.isEmpty(detail_str)) {
					result.obj.detail = new CookDetailResult();
					JSONObject detailObj = new JSONObject(detail_str);
					// The keys from id through video, plus newsphoto and newsphoto_h, have no try
					// of their own. A missing one jumps to the silent catch after this block,
					// leaving detail partly filled and, if it happens before the ingredient lists
					// are created, those lists null.
					result.obj.detail.dish_id = detailObj.getString("id");
					result.obj.detail.dish_name = detailObj.getString("title");
					result.obj.detail.viewed_count = detailObj.getString("onclick");
					result.obj.detail.href = detailObj.getString("href");
					result.obj.detail.classname = detailObj.getString("classname");
					result.obj.detail.bclassname = detailObj.getString("bclassname");
					result.obj.detail.fclassname = detailObj.getString("fclassname");
					result.obj.detail.kouwei = detailObj.getString("kouwei");
					result.obj.detail.gongyi = detailObj.getString("gongyi");
					result.obj.detail.make_time_num = detailObj.getString("make_time_num");
					result.obj.detail.make_time = detailObj.getString("make_time");
					result.obj.detail.make_pretime = detailObj.getString("make_pretime");
					result.obj.detail.make_diff = detailObj.getString("make_diff");
					result.obj.detail.make_amount = detailObj.getString("make_amount");
					result.obj.detail.step = detailObj.getString("step");
					result.obj.detail.titlepic = detailObj.getString("titlepic");
					result.obj.detail.smalltext = detailObj.getString("smalltext");
					result.obj.detail.classid = detailObj.getString("classid");
					result.obj.detail.is_recipe = detailObj.getString("is_recipe");
					result.obj.detail.rate = detailObj.getString("rate");
					result.obj.detail.lastdotime = detailObj.getString("lastdotime");
					result.obj.detail.video_json_str = detailObj.getString("video");
					try {
						// share_long_img and share_long_img_pre are optional. When the first is
						// missing, neither is set.
						result.obj.detail.share_long_img = detailObj.getString("share_long_img");
						result.obj.detail.share_long_img_pre = detailObj.getString("share_long_img_pre");
					} catch (Exception e) {
					}
					// video is mapped only when its text is non-empty. After the normalisation
					// above, an empty or null video arrives as an empty string and is skipped.
					if (!TextUtils.isEmpty(result.obj.detail.video_json_str)) {
						try {
							result.obj.detail.video = gson.fromJson(result.obj.detail.video_json_str, CookVideoInfo.class);
						} catch (Exception e) {
						}
					}
					
					// author is optional. A failure can leave dishAuthorInfo not created at all,
					// or created with only some fields set.
					try {
						result.obj.detail.author_json_str = detailObj.getString("author");
						JSONObject authorObj = new JSONObject(result.obj.detail.author_json_str);
						result.obj.detail.dishAuthorInfo = new DishAuthorInfo();
						result.obj.detail.dishAuthorInfo.user_id = authorObj.getString("user_id");
						result.obj.detail.dishAuthorInfo.if_v = authorObj.getString("if_v");
						result.obj.detail.dishAuthorInfo.user_name = authorObj.getString("user_name");
						result.obj.detail.dishAuthorInfo.photo_40 = authorObj.getString("avatar");
						result.obj.detail.dishAuthorInfo.author_cooking_level = authorObj.getString("l");
						result.obj.detail.dishAuthorInfo.time = authorObj.getString("t");
					} catch (Exception e) {
					}
					
					result.obj.detail.newsphoto = detailObj.getString("newsphoto");
					result.obj.detail.newsphoto_h = detailObj.getInt("newsphoto_h");

					// The three ingredient lists are created before their try, so they are empty
					// but non-null when liaos is missing or any of list, list_t and list_f fails
					// to map.
					result.obj.detail.zhuliaos = new ArrayList<ZhuliaoInfo>();
					result.obj.detail.tiaoliaos = new ArrayList<FuliaoInfo>();
					result.obj.detail.fuliaos = new ArrayList<FuliaoInfo>();
					try {
						result.obj.detail.liaos_str = detailObj.getString("liaos");
						JSONObject liaosObj = new JSONObject(result.obj.detail.liaos_str);
						
						// 主料
						try {
							// Each list is mapped from its own JSON text and appended. A failure
							// in one of the three does not affect the other two.
							List<ZhuliaoInfo> list = gson.fromJson(liaosObj.getString("list"), new TypeToken<List<ZhuliaoInfo>>(){}.getType());
							result.obj.detail.zhuliaos.addAll(list);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// 调料
						try {
							List<FuliaoInfo> list = gson.fromJson(liaosObj.getString("list_t"), new TypeToken<List<FuliaoInfo>>(){}.getType());
							result.obj.detail.tiaoliaos.addAll(list);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// 辅料
						try {
							List<FuliaoInfo> list = gson.fromJson(liaosObj.getString("list_f"), new TypeToken<List<FuliaoInfo>>(){}.getType());
							result.obj.detail.fuliaos.addAll(list);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						result.obj.detail.zuofa_str = detailObj.getString("zuofa");
						// zuofa is a bare array of steps, wrapped as {"steps": ...} to map onto
						// CookingStepHolder.
						result.obj.detail.zuofa = gson.fromJson("{\"steps\":"+result.obj.detail.zuofa_str+"}", CookingStepHolder.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						result.obj.detail.kitchen_ware_str = detailObj.getString("kitchen_ware");
						result.obj.detail.kitchen_ware = gson.fromJson(result.obj.detail.kitchen_ware_str, new TypeToken<ArrayList<CookKitchenwareInfo>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						result.obj.detail.tips_str = detailObj.getString("tips");
						result.obj.detail.tips = gson.fromJson(result.obj.detail.tips_str, new TypeToken<ArrayList<TipCookDetailInfo>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// c_gongxiao is created before yyxx is read, so it is an empty list when yyxx
					// is missing. yyxx is itself JSON: CLevel, CColor and CNum are kept as
					// strings, and CContent fills c_gongxiao. A failure partway keeps the values
					// already set.
					result.obj.detail.c_gongxiao = new ArrayList<String>();
					try {
						result.obj.detail.yyxx = detailObj.getString("yyxx");
						JSONObject yyxxObj = new JSONObject(result.obj.detail.yyxx);
						result.obj.detail.c_level = yyxxObj.getString("CLevel");
						result.obj.detail.c_color = yyxxObj.getString("CColor");
						result.obj.detail.c_num = yyxxObj.getString("CNum");
						JSONArray CContentArray = yyxxObj.getJSONArray("CContent");
						for (int i=0; i<CContentArray.length(); i++) {
							String CContentStr = CContentArray.getString(i);
							result.obj.detail.c_gongxiao.add(CContentStr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
			}
			
			// rel
			try {
				// rel is required: if it is missing, the method returns null even when detail was
				// read. Its reply_info is nulled in each spelling an empty value can take,
				// including the empty string left by the normalisation above. A Gson syntax error
				// only leaves obj.rel null.
				String rel_str = obj_object.getString("rel");
				rel_str = rel_str.replace("\"reply_info\":[]", "\"reply_info\":null");
				rel_str = rel_str.replace("\"reply_info\":{}", "\"reply_info\":null");
				rel_str = rel_str.replace("\"reply_info\":\"\"", "\"reply_info\":null");
				try {
					result.obj.rel = gson.fromJson(rel_str, DishCookDetailOtherInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only through the outer catch, when code, obj or another step outside the inner
		// tries fails.
		return null;
	}
	
	public static BaseResult parseMsgNum(String jsonStr) {
		Gson gson = new Gson();
		
		MsgNumResult result = gson.fromJson(jsonStr, MsgNumResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseDownWaterMark(String jsonStr) {
		Gson gson = new Gson();
		// No error code is set on this result.
		DownWaterMarkResult result = gson
				.fromJson(jsonStr, DownWaterMarkResult.class);
		return result;
	}
	
	public static BaseResult parseMyWorksComment(String jsonStr) {
		try {
			// replaceAll reads its first argument as a regular expression, which here matches the
			// plain text. Every :"" anywhere in the body becomes :null, not only before a comma or
			// brace, so {"a":"","b":"x"} is read as {"a":null,"b":"x"}.
			jsonStr = jsonStr.replaceAll(":\"\"", ":null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Gson gson = new Gson();
		
		MyWorksCommentResult result = gson.fromJson(jsonStr, MyWorksCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Same empty-string rewrite as parseMyWorksComment, mapped onto MyTopicCommentResult.
	 */
	public static BaseResult parseMyTopicComment(String jsonStr) {
		try {
			jsonStr = jsonStr.replaceAll(":\"\"", ":null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Gson gson = new Gson();
		
		MyTopicCommentResult result = gson.fromJson(jsonStr, MyTopicCommentResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseAssociate(String jsonStr) {
		// Same three reply_info rewrites as the rel part of parseNewCookDetail. The mapped result
		// is returned without setting an error code.
		jsonStr = jsonStr.replace("\"reply_info\":[]", "\"reply_info\":null");
		jsonStr = jsonStr.replace("\"reply_info\":{}", "\"reply_info\":null");
		jsonStr = jsonStr.replace("\"reply_info\":\"\"", "\"reply_info\":null");
		Gson gson = new Gson();

		
		AssociateResult result = gson.fromJson(jsonStr, AssociateResult.class);
		return result;
	}
	
	public static BaseResult parseBaseResultI(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Unlike the other lettered variants, no error code is set here.
	 */
	public static BaseResult parseBaseResultJ(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		
		return result;
	}
	
	/**
	 * Applies parseMyWorksComment's empty-string rewrite and maps onto MyCommentListResult,
	 * without the reply_info rewrite that parseMyCommentList applies.
	 */
	public static BaseResult parseMyCommentListAlt(String jsonStr) {
		try {
			jsonStr = jsonStr.replaceAll(":\"\"", ":null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Gson gson = new Gson();

		MyCommentListResult result = gson.fromJson(jsonStr,
				MyCommentListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultK(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultL(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseAboutUs(String jsonStr) {
		Gson gson = new Gson();
		
		AboutUsResult result = gson.fromJson(jsonStr, AboutUsResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseGoodsList(String jsonStr) {
		Gson gson = new Gson();
		
		GoodsListResult result = gson.fromJson(jsonStr, GoodsListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBuyHome(String jsonStr) {
		Gson gson = new Gson();
		
		BuyHomeResult result = gson.fromJson(jsonStr, BuyHomeResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseGoodsListAlt(String jsonStr) {
		Gson gson = new Gson();
		
		GoodsListResult result = gson.fromJson(jsonStr, GoodsListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseContinuePayPre(String jsonStr) {
		Gson gson = new Gson();
		
		ContinuePayPreResult result = gson.fromJson(jsonStr, ContinuePayPreResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseQa(String jsonStr) {
		Gson gson = new Gson();
		
		QaResult result = gson.fromJson(jsonStr, QaResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseSso(String jsonStr) {
		Gson gson = new Gson();
		
		SSOResult result = gson.fromJson(jsonStr, SSOResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseCreate(String jsonStr) {
		Gson gson = new Gson();
		
		CreateResult result = gson.fromJson(jsonStr, CreateResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ShopCartListResult parseShopCartList(String jsonStr) {
		Gson gson = new Gson();
		
		ShopCartListResult result = gson.fromJson(jsonStr, ShopCartListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static ShopCartPayPreResult parseShopCartPayPre(String jsonStr) {
		Gson gson = new Gson();
		
		ShopCartPayPreResult result = gson.fromJson(jsonStr, ShopCartPayPreResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Joins recognised text from ws, taking one candidate per entry. Entries with candidates a, b
	 * and then c give "ac". On a parse error, the text gathered so far is returned, which is empty
	 * when ws is missing.
	 */
	public static String extractSpeechText(String jsonStr) {
		StringBuffer buff = new StringBuffer();
		
		try {
			JSONTokener tokener = new JSONTokener(jsonStr);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// An empty cw array throws here and ends the loop, keeping only the words appended
				// before it.
				JSONObject obj = items.getJSONObject(0);
				buff.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buff.toString();
	}
	
	/**
	 * Formats recognition output by engine type: cloud lists every candidate with its score, local
	 * joins slot words. Any other engine type returns an empty string.
	 */
	public static String parseSpeechResult(String json, String mEngineType) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");

			if ("cloud".equals(mEngineType)) {

				for (int i = 0; i < words.length(); i++) {
					// 听写结果
					JSONArray items = words.getJSONObject(i)
							.getJSONArray("cw");
					for (int j = 0; j < items.length(); j++) {
						JSONObject obj = items.getJSONObject(j);
						String str = obj.getString("w");
						// A w containing nomatch ends parsing at once. The no-match text is
						// appended after whatever was already built and returned, so earlier lines
						// stay in front of it.
						if (str.contains("nomatch")) {
							ret = ret.append("没有匹配结果.");
							return ret.toString();
						}
						// Each cloud candidate becomes one line: the result label and word, then
						// the confidence label and its sc value, so two candidates give two lines.
						ret.append("【结果】" + str);
						ret.append("【置信度】" + obj.getInt("sc"));
						ret.append("\n");
					}
				}

			} else if ("local".equals(mEngineType)) {

				for (int i = 0; i < words.length(); i++) {
					JSONObject obj = words.getJSONObject(i);
					JSONArray slotWords = obj.getJSONArray("cw");
					// In local mode a <contact> slot joins all its candidates, while any other
					// slot takes only its first candidate. An empty cw for such a slot throws and
					// ends with the no-match text.
					if ("<contact>".equals(obj.getString("slot")))
						for (int j = 0; j < slotWords.length(); j++) {
							JSONObject slotWordsobj = slotWords.getJSONObject(j);
							if (slotWordsobj.getString("w").contains("nomatch")) {
								ret.append("没有匹配结果.");
								return ret.toString();
							}
							ret.append(slotWordsobj.getString("w"));
						}
					else {
						JSONObject slotWordsobj = slotWords.getJSONObject(0);
						if (slotWordsobj.getString("w").contains("nomatch")) {
							ret.append("没有匹配结果.");
							return ret.toString();
						}
						ret.append(slotWordsobj.getString("w"));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing ws, cw or sc, appends the no-match text after
			// whatever was already built.
			e.printStackTrace();
			ret.append("没有匹配结果.");
		}
		return ret.toString();
	}
	
	/**
	 * Local-style slot parsing with a score gate: the text is returned only when the root sc is
	 * above 40. At sc 40 or below, the result is an empty string.
	 */
	public static String parseSpeechResultThreshold(String json, String mEngineType) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");

			for (int i = 0; i < words.length(); i++) {
				JSONObject obj = words.getJSONObject(i);
				JSONArray slotWords = obj.getJSONArray("cw");
				if ("<contact>".equals(obj.getString("slot")))
					for (int j = 0; j < slotWords.length(); j++) {
						JSONObject slotWordsobj = slotWords.getJSONObject(j);
						// A nomatch inside a <contact> slot returns the no-match text, while a
						// nomatch in any other slot returns an empty string.
						if (slotWordsobj.getString("w").contains("nomatch")) {
							ret.append("没有匹配结果.");
							return ret.toString();
						}
						ret.append(slotWordsobj.getString("w"));
					}
				else {
					JSONObject slotWordsobj = slotWords.getJSONObject(0);
					if (slotWordsobj.getString("w").contains("nomatch")) {
						return "";
					}
					ret.append(slotWordsobj.getString("w"));
				}
			}
			
			// sc is read from the root object, not from the candidates. If it is missing, getInt
			// throws and the catch returns the text collected so far.
			int sc = joResult.getInt("sc");
			if (sc > 40) {
				return ret.toString();
			} else {
				return "";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ret.append("");
		}
		return ret.toString();
	}
	
	/**
	 * Produces the same output as the cloud branch of parseSpeechResult, without checking an
	 * engine type.
	 */
	public static String parseSpeechCloudResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");

				for (int i = 0; i < words.length(); i++) {
					// 听写结果
					JSONArray items = words.getJSONObject(i)
							.getJSONArray("cw");
					for (int j = 0; j < items.length(); j++) {
						JSONObject obj = items.getJSONObject(j);
						String str = obj.getString("w");
						if (str.contains("nomatch")) {
							ret = ret.append("没有匹配结果.");
							return ret.toString();
						}
						ret.append("【结果】" + str);
						ret.append("【置信度】" + obj.getInt("sc"));
						ret.append("\n");
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			ret.append("没有匹配结果.");
		}
		return ret.toString();
	}
	
	/**
	 * Returns the Gson mapping directly, without setting an error code.
	 */
	public static BaseResult parseRecipeRelateData(String jsonStr) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, RecipeRelateDataResult.class);
	}

	public static BaseResult parseCreateAlt(String jsonStr) {
		Gson gson = new Gson();
		
		CreateResult result = gson.fromJson(jsonStr, CreateResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseShicai(String jsonStr) {
		Gson gson = new Gson();
		
		ShicaiResult result = gson.fromJson(jsonStr, ShicaiResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseShicaiIndex(String jsonStr) {
		Gson gson = new Gson();
		
		ShicaiIndexResult result = gson.fromJson(jsonStr, ShicaiIndexResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseShicaiList(String jsonStr) {
		Gson gson = new Gson();
		
		ShicaiListResult result = gson.fromJson(jsonStr, ShicaiListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseBaseResultM(String jsonStr) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, BaseResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseNewDishCommentList(String jsonStr) {
		Gson gson = new Gson();
		
		NewDishCommentListResult result = gson.fromJson(jsonStr, NewDishCommentListResult.class);
		result.setErrorCode(0);
		
		return result;
	}
	
	public static BaseResult parseDiscoverSelectCity(String jsonStr) {
		Gson gson = new Gson();
		
		DiscoverSelectCityResult result = gson.fromJson(jsonStr, DiscoverSelectCityResult.class);
		// The raw body is kept in cacheStr only when city_all has at least one city. An empty or
		// missing city list leaves cacheStr unset.
		if (result.city_all!=null && result.city_all.size()>0) {
			result.cacheStr = jsonStr;
		}
		result.setErrorCode(0);
		
		return result;
	}

	/**
	 * Generic form of the one-class methods above: maps onto the given BaseResult subclass, sets
	 * error code 0 and returns that subclass instance. An empty body makes setErrorCode fail on
	 * the null that Gson returns.
	 */
	public static BaseResult parseBaseResultAs(String jsonStr, Class<? extends BaseResult> cls) {
		Gson gson = new Gson();
		
		BaseResult result = gson.fromJson(jsonStr, cls);
		result.setErrorCode(0);
		
		return result;
	}
	
	/**
	 * Looks the class up by its fully qualified name at run time. An unresolved name, a class that
	 * is not a BaseResult subtype, a null mapping or any Gson error each end in a printed stack
	 * trace and a null return.
	 */
	public static BaseResult parseBaseResultByName(String jsonStr, String className) {
		Gson gson = new Gson();
		
		Class<? extends BaseResult> cls;
		try {
			// The cast is unchecked, so a class outside BaseResult passes here. It then fails on
			// assignment to result and is caught by the general catch.
			cls = (Class<? extends BaseResult>) Class.forName(className);
			
			BaseResult result = gson.fromJson(jsonStr, cls);
			result.setErrorCode(0);
			
			return result;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
