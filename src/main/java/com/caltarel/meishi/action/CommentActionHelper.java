/*
 * Sends like/unlike and reply requests for dish comments through the application's shared data
 * manager, and reports the results to a caller-supplied CommentActionListener. toggleZan changes
 * the comment model and notifies the listener before the request is sent, then reverts both if the
 * server does not confirm. A lock-guarded list of comment ids keeps a second toggle on the same
 * comment from starting while one is pending. submitReply builds a reply model from the session
 * user and hands it to the listener with the outcome.
 */
package com.caltarel.meishi.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CommentActionHelper {
	/**
	 * Guards zanInProgressIds, which is read and changed both when a toggle starts and when its
	 * response or error arrives.
	 */
	private ReentrantLock lock = new ReentrantLock();
	// Comment ids whose like request is still pending.
	private List<String> zanInProgressIds = new ArrayList<>();

	public CommentActionHelper() {
		super();
	}

	/**
	 * Forgets every pending id, so a comment whose request is still running can be toggled again.
	 */
	public void release() {
		zanInProgressIds.clear();
	}

	public interface CommentActionListener {
		void onZanChanged(boolean isZan, int zanNum);

		void onReplyResult(DishCommentReplyModel commentReplyModel,
				boolean success);
	}

	/**
	 * A second call for the same comment_id returns without effect until the first request's
	 * success or error callback removes the id.
	 */
	public void toggleZan(Context ctx, final DishCommentModel dish,
			final CommentActionListener actionListener) {
		boolean inProgress = false;
		// The check and the add happen under one lock, so two callers cannot both find the id
		// absent and both send a request.
		lock.lock();
		if (zanInProgressIds.contains(dish.comment_id)) {
			inProgress = true;
		} else {
			zanInProgressIds.add(dish.comment_id);
		}
		lock.unlock();
		if (inProgress) {
			return;
		}

		// The direction is captured before is_zan is flipped below, so the callbacks know which
		// change to undo.
		final boolean toZan;
		if (dish.is_zan == 0) {
			toZan = true;
		} else {
			toZan = false;
		}
		// The local state is updated at once and reverted if the request fails.
		if (dish.is_zan == 0) {
			dish.zan_num = dish.zan_num + 1;
			dish.is_zan = 1;
			if (actionListener != null) {
				actionListener.onZanChanged(true, dish.zan_num);
			}
		} else {
			dish.zan_num = dish.zan_num - 1;
			dish.is_zan = 0;
			if (actionListener != null) {
				actionListener.onZanChanged(false, dish.zan_num);
			}
		}
		// When a session user exists, the header is "Basic " plus the Base64 of email:password as
		// UTF-8 bytes; with no user the request goes without it.
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode(
										(UserSession.getInstance().userInfo.email
												+ ":" + UserSession
												.getInstance().userInfo.password)
												.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The server is told the target state through "zan" ("1" to like, "0" to unlike), not
		// asked to toggle.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("news_id", dish.recipe_id);
		params.put("cid", dish.comment_id);
		if (toZan) {
			params.put("zan", "1");
		} else {
			params.put("zan", "0");
		}
		UILApplication.dataManager.request(
				"http://api.cookbook.example/v5/news_comment_zan.php",
				BaseResult.class, "", headers, params,
				new ContextResponseListener(ctx, "") {

					@Override
					public void onBaseResponse(Object data) {
						// The finally clears the pending id even if the response handling throws,
						// so the comment is not left blocked.
						try {
							BaseResult baseResult = (BaseResult) data;
							if (toZan) {
								// Only code 1 keeps the local change; for example, liking moves
								// zan_num 5 to 6, and a null result or any other code brings it
								// back to 5 with is_zan 0.
								if (baseResult != null
										&& baseResult.code == 1) {

								} else {
									dish.zan_num = dish.zan_num - 1;
									dish.is_zan = 0;
									if (actionListener != null) {
										actionListener.onZanChanged(false,
												dish.zan_num);
									}
								}
							} else {
								if (baseResult != null
										&& baseResult.code == 1) {
								} else {
									dish.zan_num = dish.zan_num + 1;
									dish.is_zan = 1;
									if (actionListener != null) {
										actionListener.onZanChanged(true,
												dish.zan_num);
									}
								}
							}
						} finally {
							lock.lock();
							zanInProgressIds.remove(dish.comment_id);
							lock.unlock();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error undoes the optimistic change the same way as a rejected
						// response.
						if (toZan) {
							dish.zan_num = dish.zan_num - 1;
							dish.is_zan = 0;
							if (actionListener != null) {
								actionListener.onZanChanged(false, dish.zan_num);
							}
						} else {
							dish.zan_num = dish.zan_num + 1;
							dish.is_zan = 1;
							if (actionListener != null) {
								actionListener.onZanChanged(true, dish.zan_num);
							}
						}
						lock.lock();
						zanInProgressIds.remove(dish.comment_id);
						lock.unlock();
					}
				});
	}

	/**
	 * Each of the comment id, reply_pl_id and text is sent only when non-null, so a null argument
	 * drops that parameter.
	 */
	public void submitReply(final Context context, String commentId,
			String id2, String reply,
			final CommentActionListener actionListener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode(
										(UserSession.getInstance().userInfo.email
												+ ":" + UserSession
												.getInstance().userInfo.password)
												.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		if (commentId != null) {
			params.put("id", commentId);
		}

		if (id2 != null) {
			params.put("reply_pl_id", id2);
		}

		if (reply != null) {
			params.put("saytext", reply);
		}

		// The reply model is filled locally from the session user and the current time, not from
		// the server, so its user fields stay unset when no one is logged in.
		final DishCommentReplyModel commentReplyModel = new DishCommentReplyModel();
		if (UserSession.getInstance().userInfo != null) {

			UserInfo userInfo = UserSession.getInstance().userInfo;
			commentReplyModel.user_info = new UserInfo();
			commentReplyModel.user_info.user_id = userInfo.user_id;
			commentReplyModel.user_info.user_name = userInfo.user_name;
			commentReplyModel.user_info.avatar = userInfo.photo_40;
			commentReplyModel.user_name = userInfo.user_name;
		}
		commentReplyModel.create_time = CommonUtils.formatDate(System
				.currentTimeMillis());
		commentReplyModel.content = reply;

		UILApplication.dataManager.request(
				"http://api.cookbook.example/v5/pub_pl_new.php",
				BaseResult.class, "", headers, params,
				new ContextResponseListener(context, "") {

					@Override
					public void onBaseResponse(Object data) {
						BaseResult baseResult = (BaseResult) data;
						// Any positive code counts as success.
						boolean success = false;
						if (baseResult != null && baseResult.code > 0) {
							success = true;
						}
						// Code 10 is reported as success with no toast; otherwise a non-empty
						// server msg is shown first, then a fixed success text for other positive
						// codes, then a fixed failure text.
						if (baseResult == null || baseResult.code != 10) {
							if (baseResult != null
									&& !TextUtils.isEmpty(baseResult.msg)) {
								Toast.makeText(context, baseResult.msg,
										Toast.LENGTH_SHORT).show();
							} else if (baseResult != null
									&& baseResult.code > 0) {
								Toast.makeText(context, "回复成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "吃得太撑，稍后再试吧",
										Toast.LENGTH_SHORT).show();
							}
						}
						if (actionListener != null) {
							actionListener.onReplyResult(commentReplyModel,
									success);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the listener is told the reply failed and the fixed
						// failure text is shown.
						if (actionListener != null) {
							actionListener.onReplyResult(commentReplyModel,
									false);
						}
						Toast.makeText(context, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
