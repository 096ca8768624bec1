/*
 * Static helpers that start the app's detail screens. Each one checks its key input, fills the
 * extras the target activity reads, and calls startActivity on the given context. Most of them
 * replace an empty preTitle with 返回 for the back label. openTopicItem delegates to
 * ClickInfoListener, and openFeedback opens the feedback SDK screen and clears a stored flag.
 */
package com.caltarel.meishi.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ListShicaiInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.OthersSpaceActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.NetStateCache;

/**
 * 页面跳转工具
 */
public class Navigator {

	public static void openOthersSpace(Context context, String userId, String preTitle, String title) {
		// An empty id or the id 0 opens nothing; without a network, a toast is shown instead.
		if (!TextUtils.isEmpty(userId)&&!userId.equals("0")) {
			boolean isNetWorkConnected = NetStateCache.isNetworkConnected(context);
			if (isNetWorkConnected) { 
					
				UserInfo user = UserSession.getInstance().userInfo;
				
        		// The viewer's own id and any other id build the same OthersSpaceActivity intent,
        		// so both branches open the same screen.
        		if (user != null && user.user_id != null && user.user_id.equals(userId)) {


                    Intent intent = new Intent(context, OthersSpaceActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("pre_title", preTitle);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                    
        		} else {
					Intent intent = new Intent(context, OthersSpaceActivity.class);
					intent.putExtra("user_id", userId);
					intent.putExtra("pre_title", preTitle);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			} else {
				Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens a recipe by dish_id; an empty cookId does nothing, and fromHomeLike is forwarded as
	 * from_home_like.
	 */
	public static void openCookDetail(Context context, String cookId, String fromHomeLike, String preTitle) {
		if (!TextUtils.isEmpty(cookId)) {

			Intent i = new Intent(context, CookDetailActivity.class);
			i.putExtra("dish_id", cookId);
			i.putExtra("pre_title", TextUtils.isEmpty(preTitle)?"返回":preTitle);
			i.putExtra("from_home_like", fromHomeLike);
			context.startActivity(i);
		}
	}

	/**
	 * Uses the same dish_id key as openCookDetail, so ArticleDetailActivity reads the article id
	 * under that name.
	 */
	public static void openArticleDetail(Context context, String articleId, String fromHomeLike, String preTitle) {
		if (!TextUtils.isEmpty(articleId)) {
			String backTitle = TextUtils.isEmpty(preTitle)?"返回": preTitle;
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("dish_id", articleId);
			intent.putExtra("pre_title", backTitle);
			intent.putExtra("from_home_like", fromHomeLike);
			context.startActivity(intent);
		}
	}

	/**
	 * Passes id, sourceContent and goodsSource through unchanged; only an empty id stops the
	 * launch.
	 */
	public static void openGoodsDetail(Context context, String id, String sourceContent,String goodsSource, String preTitle) {
		if (!TextUtils.isEmpty(id)) {
			String backTitle = TextUtils.isEmpty(preTitle)?"返回": preTitle;
			Intent intent = new Intent(context, GoodsDetailActivity.class);
			intent.putExtra("pre_title", backTitle);
			intent.putExtra("sourceContent", sourceContent);
			intent.putExtra("id", id);
			intent.putExtra("goodsSource", goodsSource);
			context.startActivity(intent);
		}
	}

	/**
	 * A non-empty url wins and opens MyWebView; otherwise cid opens OfficialRecipeDetailActivity
	 * even if cid is null or empty.
	 */
	public static void openWebOrOfficialRecipe(Context context, String url, String cid, String preTitle){
		String backTitle = TextUtils.isEmpty(preTitle)?"返回": preTitle;
		if (url != null && !"".equals(url)) {
			Intent intent = new Intent(context, MyWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("pre_title", backTitle);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, OfficialRecipeDetailActivity.class);
			intent.putExtra("recipe_id", cid);
			intent.putExtra("pre_title", backTitle);
			context.startActivity(intent);
		}

	}

	/**
	 * info.title is sent as both title and keywords, with filter_type fixed at 5; a null info
	 * opens nothing.
	 */
	public static void openMaterialDetail(Context context, ListShicaiInfo info, String preTitle) {
		String backTitle = TextUtils.isEmpty(preTitle) ? "返回" : preTitle;
		if (info != null) {
			Intent intent = new Intent(context, MaterialDetailActivity.class);
			intent.putExtra("title", info.title);
			intent.putExtra("id", info.id);
			intent.putExtra("keywords", info.title);
			intent.putExtra("pre_title", backTitle);
			intent.putExtra("filter_type", 5);
			context.startActivity(intent);
		}
	}

	public static void openTopicItem(Context context, TopicColumnNetResult.TopicItem item, String preTitle, String eventId, String eventSource){
		if (item != null) {
			String backTitle = TextUtils.isEmpty(preTitle)?"返回": preTitle;
			// sourceType "1" sends item.jump through ClickInfoListener, which does its own
			// tracking and logging. Otherwise, a non-empty tid opens the topic, with gid converted
			// to a String.
			if (item.sourceType != null && item.sourceType.equals("1") ) {
				ClickInfoListener infoListener = new ClickInfoListener(context, backTitle, item.jump, eventId, eventSource,item.click_trackingURL);
				infoListener.onClick(null);
			}else if(!TextUtils.isEmpty(item.tid)){
				// Only logEvent runs here, whereas the ClickInfoListener path also calls
				// logTongjiEvent.
				StatisticsHelper.logEvent(context, eventId, eventSource);
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("gid", String.valueOf(item.gid));
				intent.putExtra("tid", item.tid);
				intent.putExtra("pre_title", backTitle);
				context.startActivity(intent);
			}
		}
	}

	public static void openTopicDetail(Context context, String gid, String tid, String preTitle, String eventId, String eventSource){
		// Unlike openTopicItem, this checks nothing: the event is logged and preTitle is passed as
		// given, even when empty.
		StatisticsHelper.logEvent(context, eventId, eventSource);
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("tid", tid);
		intent.putExtra("pre_title", preTitle);
		context.startActivity(intent);
	}

	public static void openHuodongWorkDetail(Context context, String cid, String preTitle) {
		String backTitle = TextUtils.isEmpty(preTitle)?"返回": preTitle;
		Intent intent = new Intent(context, HuodongWorkDetailActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("pre_title", backTitle);
		context.startActivity(intent);
	}

	public static void openFeedback(Context context) {
		// When offline, only a toast is shown and the SDK is not touched.
		boolean isNetWorkConnected = NetStateCache.isNetworkConnected(context);
		if (isNetWorkConnected) {
			try {
				// Initialization errors are printed and swallowed, so opening the feedback screen
				// is still attempted.
				FeedbackAPI.initAnnoy(UILApplication.getInstance(), "YOUR_FEEDBACK_APP_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-empty return is shown as a toast. An empty one clears has_feedback with a
			// synchronous commit and then broadcasts the msg_num action.
			String errorMsg = FeedbackAPI.openFeedbackActivity(context);
			if (!TextUtils.isEmpty(errorMsg)) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}else {
				SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("has_feedback", "false");
				editor.commit();
				Intent intent = new Intent("com.caltarel.meishi.action.msg_num");
				context.sendBroadcast(intent);
			}

		} else {
			Toast.makeText(context, "未检测到可用网络", Toast.LENGTH_SHORT).show();
		}
	}
}
