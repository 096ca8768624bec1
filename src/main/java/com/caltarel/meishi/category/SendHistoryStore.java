package com.caltarel.meishi.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 未发送成功的话题（草稿箱 sp_draftbox，键为发布时间，值为 SendResponseMode 的 json）
 */
public class SendHistoryStore {

	private static final String DRAFT_PREFS = "sp_draftbox";

	private static SharedPreferences prefs() {
		return UILApplication.getInstance().getSharedPreferences(DRAFT_PREFS,
				Context.MODE_PRIVATE);
	}

	/** 该小组里当前用户最近一条未发送成功的话题，没有时返回 null */
	public static SendResponseMode getLatest(int groupId) {
		Gson jsonParser = new Gson();
		UserInfo user = UserSession.getInstance().userInfo;
		SendResponseMode latest = null;
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (!(entry.getValue() instanceof String))
				continue;
			SendResponseMode mode = jsonParser.fromJson((String) entry.getValue(),
					SendResponseMode.class);
			if (mode == null || mode.type != SendResponseMode.create_topic
					|| mode.time == null || !String.valueOf(groupId).equals(mode.gid))
				continue;
			if (user != null && mode.user_email != null
					&& !mode.user_email.equals(user.email))
				continue;
			if (latest == null || timeOf(mode) > timeOf(latest))
				latest = mode;
		}
		return latest;
	}

	/** 本地删除一条未发送成功的话题 */
	public static void remove(SendResponseMode mode) {
		if (mode == null || mode.time == null)
			return;
		prefs().edit().remove(mode.time).commit();
	}

	private static long timeOf(SendResponseMode mode) {
		try {
			return Long.parseLong(mode.time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
