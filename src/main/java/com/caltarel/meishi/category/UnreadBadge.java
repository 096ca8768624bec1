package com.caltarel.meishi.category;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.net.BaseErrorListener;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.MsgNumResult;

import java.util.HashMap;

/**
 * The user's unread counts (messages, order and data-package notices) from msg_num.php; each change
 * is told to the badges by the "com.caltarel.meishi.action.msg_num" broadcast.
 */
public class UnreadBadge {

	public static final String ACTION_MSG_NUM = "com.caltarel.meishi.action.msg_num";
	private static final String URL = "http://api.recipes.example/v5/msg_num.php";

	public static int orderNum;
	public static int packNum;
	private static int unreadCount;
	private static boolean loading;

	public static int getUnreadCount() {
		return unreadCount;
	}

	/** "1" when the feedback service has an unread answer; the feedback stand-in never has one. */
	public static String getFeedbackFlag() {
		return "0";
	}

	/** A tab that becomes visible asks for fresh counts. */
	public static void setActive(boolean active) {
		if (active) {
			refresh(false);
		}
	}

	/**
	 * Asks the server for the counts; without force, a request already under way is not repeated.
	 * Without a logged-in user the counts are zero.
	 */
	public static void refresh(boolean force) {
		if (UserSession.getInstance().userInfo == null) {
			reset();
			return;
		}
		if (loading && !force) {
			return;
		}
		loading = true;
		UILApplication.dataManager.request(URL, MsgNumResult.class, new HashMap<String, String>(),
				new ContextResponseListener<Object>(UILApplication.getInstance(), "") {
					@Override
					public void onBaseResponse(Object response) {
						loading = false;
						if (response instanceof MsgNumResult) {
							MsgNumResult result = (MsgNumResult) response;
							unreadCount = parse(result.msg_num);
							packNum = parse(result.packlist_num);
							orderNum = parse(result.order);
							notifyBadges();
						}
					}
				}, new BaseErrorListener() {
					@Override
					public void handleError(VolleyError error) {
						loading = false;
					}
				});
	}

	/** Takes messages the user has just read off the count. */
	public static void decrementAndNotify(int count) {
		unreadCount = Math.max(0, unreadCount - count);
		notifyBadges();
	}

	/** Clears every count, as on log-out. */
	public static void reset() {
		unreadCount = 0;
		orderNum = 0;
		packNum = 0;
		notifyBadges();
	}

	/** Shows the count in the number view, or the red dot for an unread feedback answer. */
	public static void updateBadge(TextView numView, View redDot) {
		if (numView == null || redDot == null) {
			return;
		}
		if (unreadCount > 0) {
			numView.setVisibility(View.VISIBLE);
			numView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
			redDot.setVisibility(View.GONE);
		} else {
			numView.setVisibility(View.GONE);
			redDot.setVisibility("1".equals(getFeedbackFlag()) ? View.VISIBLE : View.GONE);
		}
	}

	private static void notifyBadges() {
		UILApplication.getInstance().sendBroadcast(new Intent(ACTION_MSG_NUM));
	}

	private static int parse(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
