/*
 * Handles like and unlike toggles for topics in a list, topic details and comments, and opens the
 * comment editor only after login. Each toggle flips is_ding and ding_num on the item at once and
 * notifies the caller, then posts add or remove to the server. On a null result, a code other than
 * 1, or a network error, it flips both values back and notifies again. A key per item in
 * pendingKeys, guarded by lock, allows only one request per item at a time, and both response
 * paths remove that key in finally. publishComment saves the activity and topic when login is
 * needed, so onActivityResult can continue after the login screen returns.
 */
package com.caltarel.meishi.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.netresponse.TopicDetailNetResult;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.ReleasePinLunActivity;
import com.caltarel.meishi.view.SHListItemView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class TopicFavorHelper {

	/**
	 * Forgets every pending key, so items can be toggled again even while their requests are still
	 * running. A late response then removes a key that is already gone, and List.remove allows
	 * that.
	 */
	public void release() {
		pendingKeys.clear();
	}

	/**
	 * When logged out, this shows a toast, opens the login screen and leaves the item unchanged.
	 * The key is "topicList_" + tid, so tid "42" gives "topicList_42". A second tap on that topic
	 * while its request is running is silently ignored.
	 */
	public void toggleTopicFavor(final Context context, final TopicColumnNetResult.TopicItem item, final SHListItemView.OnItemActionListener listener) {
		if (!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(context, "您尚未登录，需要登录后才能操作哦", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivityV2.class));
			return;
		}
		final TopicColumnNetResult.TopicItem topic = item;
		final String key = "topicList_" + topic.tid;
		boolean pend;
		// The check and the add happen together under the lock, so two calls cannot both start a
		// request for the same key. The lock is released before any network work begins.
		lock.lock();
		if (pendingKeys.contains(key)) {
			pend = true;
		} else {
			pend = false;
			pendingKeys.add(key);
		}
		lock.unlock();
		if (!pend) {
			// Saved as a final value so both callbacks know which way to undo. Example: ding_num
			// 10 and is_ding 0 become 11 and 1 at once, and a reply with code 0 puts them back to
			// 10 and 0.
			final boolean wasDinged = topic.is_ding == 1 ? true : false;
			if (!wasDinged) {
				topic.ding_num++;
				topic.is_ding = 1;
				if (listener != null) {
					listener.onItemAction(1, topic);
				}
			} else {
				topic.ding_num--;
				topic.is_ding = 0;
				if (listener != null) {
					listener.onItemAction(1, topic);
				}
			}
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder
							.encode((UserSession.getInstance().userInfo.email + ":"
									+ UserSession.getInstance().userInfo.password)
									.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// gid is always sent, as String.valueOf(topic.gid). tid is sent only when it is not
			// null.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", String.valueOf(topic.gid));
			if (topic.tid != null) {
				params.put("tid", topic.tid);
			}
			params.put("favor_type", "favor");
			// do_type follows the state before the toggle: a topic that was liked sends "remove".
			if (wasDinged) {
				params.put("do_type", "remove");
			} else {
				params.put("do_type", "add");
			}
			String url = "http://api.cookbook.example/v5/topic_favor_against.php?format=json";
			UILApplication.dataManager.request(url,
					BaseResult.class, null, headers, params,
					new ContextResponseListener(context, "") {
						@Override
						public void onBaseResponse(Object result1) {
							try {
								BaseResult result = (BaseResult) result1;
								if (!wasDinged) {
									if (result == null || result.code != 1) {
										topic.is_ding = 0;
										topic.ding_num--;
										if (listener != null) {
											listener.onItemAction(1, topic);
										}
									}
								} else {
									if (result == null || result.code != 1) {
										topic.is_ding = 1;
										topic.ding_num++;
										if (listener != null) {
											listener.onItemAction(1, topic);
										}
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								if (!wasDinged) {
									topic.ding_num--;
									topic.is_ding = 0;
									if (listener != null) {
										listener.onItemAction(1, topic);
									}
								} else {
									topic.ding_num++;
									topic.is_ding = 1;
									if (listener != null) {
										listener.onItemAction(1, topic);
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					});
		}
	}

	/**
	 * Follows the same protocol as the list toggle, keyed by "topicDetail_" + tid. The gid and tid
	 * sent come from the arguments, not from the item. Because list keys and detail keys differ,
	 * the same topic can have one request pending from each screen.
	 */
	public void toggleDetailFavor(Context context, String gid, String tid,
			final TopicDetailNetResult.DetailInfo item, final FavorCallback callback) {
		if (!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(context, "您尚未登录，需要登录后才能操作哦", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivityV2.class));
			return;
		}
		final TopicDetailNetResult.DetailInfo topic = item;
		final String key = "topicDetail_" + tid;
		boolean pend;
		lock.lock();
		if (pendingKeys.contains(key)) {
			pend = true;
		} else {
			pend = false;
			pendingKeys.add(key);
		}
		lock.unlock();
		if (!pend) {
			final boolean wasDinged = topic.is_ding == 1 ? true : false;
			if (!wasDinged) {
				topic.ding_num++;
				topic.is_ding = 1;
				if (callback != null) {
					callback.onFavorResult(topic);
				}
			} else {
				topic.ding_num--;
				topic.is_ding = 0;
				if (callback != null) {
					callback.onFavorResult(topic);
				}
			}
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder
							.encode((UserSession.getInstance().userInfo.email + ":"
									+ UserSession.getInstance().userInfo.password)
									.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			if (gid != null) {
				params.put("gid", gid);
			}
			if (tid != null) {
				params.put("tid", tid);
			}
			params.put("favor_type", "favor");
			if (wasDinged) {
				params.put("do_type", "remove");
			} else {
				params.put("do_type", "add");
			}
			String url = "http://api.cookbook.example/v5/topic_favor_against.php?format=json";
			UILApplication.dataManager.request(url,
					BaseResult.class, null, headers, params,
					new ContextResponseListener(context, "") {
						@Override
						public void onBaseResponse(Object result1) {
							try {
								BaseResult result = (BaseResult) result1;
								if (!wasDinged) {
									if (result == null || result.code != 1) {
										topic.is_ding = 0;
										topic.ding_num--;
										if (callback != null) {
											callback.onFavorResult(topic);
										}
									}
								} else {
									if (result == null || result.code != 1) {
										topic.is_ding = 1;
										topic.ding_num++;
										if (callback != null) {
											callback.onFavorResult(topic);
										}
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								if (!wasDinged) {
									topic.ding_num--;
									topic.is_ding = 0;
									if (callback != null) {
										callback.onFavorResult(topic);
									}
								} else {
									topic.ding_num++;
									topic.is_ding = 1;
									if (callback != null) {
										callback.onFavorResult(topic);
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					});
		}
	}

	/**
	 * Same protocol again, using a separate comment endpoint and sending comment_id in place of
	 * tid.
	 */
	public void toggleCommentFavor(Context context, String gid,
			TopicDetailNetResult.Comment c, final FavorCallback callback) {
		if (!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(context, "您尚未登录，需要登录后才能操作哦", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivityV2.class));
			return;
		}

		final TopicDetailNetResult.Comment comment = c;
		// A null comment_id gives the key "comments_null", which every such comment shares.
		final String key = "comments_" + comment.comment_id;
		boolean pend;
		lock.lock();
		if (pendingKeys.contains(key)) {
			pend = true;
		} else {
			pend = false;
			pendingKeys.add(key);
		}
		lock.unlock();
		if (!pend) {
			final boolean wasDinged = comment.is_ding == 1 ? true : false;
			if (!wasDinged) {
				comment.ding_num++;
				comment.is_ding = 1;
				if (callback != null) {
					callback.onFavorResult(comment);
				}
			} else {
				comment.ding_num--;
				comment.is_ding = 0;
				if (callback != null) {
					callback.onFavorResult(comment);
				}
			}
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put("Authorization", "Basic "
							+ Base64Encoder
							.encode((UserSession.getInstance().userInfo.email + ":"
									+ UserSession.getInstance().userInfo.password)
									.getBytes("utf-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			if (gid != null) {
				params.put("gid", gid);
			}
			if (comment.comment_id != null) {
				params.put("comment_id", comment.comment_id);
			}
			params.put("favor_type", "favor");
			if (wasDinged) {
				params.put("do_type", "remove");
			} else {
				params.put("do_type", "add");
			}
			String url = "http://api.cookbook.example/v5/topic_comment_favor_against.php?format=json";
			UILApplication.dataManager.request(url,
					BaseResult.class, null, headers, params,
					new ContextResponseListener(context, "") {

						@Override
						public void onBaseResponse(Object result1) {
							try {
								BaseResult result = (BaseResult) result1;
								if (!wasDinged) {
									if (result == null || result.code != 1) {
										comment.is_ding = 0;
										comment.ding_num--;
										if (callback != null) {
											callback.onFavorResult(comment);
										}
									}
								} else {
									if (result == null || result.code != 1) {
										comment.is_ding = 1;
										comment.ding_num++;
										if (callback != null) {
											callback.onFavorResult(comment);
										}
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								if (!wasDinged) {
									comment.ding_num--;
									comment.is_ding = 0;
									if (callback != null) {
										callback.onFavorResult(comment);
									}
								} else {
									comment.ding_num++;
									comment.is_ding = 1;
									if (callback != null) {
										callback.onFavorResult(comment);
									}
								}
							} finally {
								lock.lock();
								pendingKeys.remove(key);
								lock.unlock();
							}
						}
					});
		}

	}

	/**
	 * The publish target saved while the login screen is open, for onActivityResult to continue
	 * with.
	 */
	private Activity activity;
	private TopicColumnNetResult.TopicItem topic;

	/**
	 * Acts only on REQUEST_LOGIN with result code 201 or 101 when the session is now logged in. It
	 * then calls publishComment with the saved activity and topic and returns true. Every other
	 * case returns false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == 201 || resultCode == 101) {
				if (UserSession.getInstance().isLoggedIn()) {
					publishComment(activity, topic);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When logged out, this saves the receiver and topic and starts login for a result. When
	 * logged in, it opens ReleasePinLunActivity with type 22, gid and tid, and clears the saved
	 * target.
	 */
	public void publishComment(Activity receiver,
			TopicColumnNetResult.TopicItem topic) {
		if (!UserSession.getInstance().isLoggedIn()) {
			this.activity = receiver;
			this.topic = topic;
			Toast.makeText(receiver, "您尚未登录，需要登录后才能发布评论哦",
					Toast.LENGTH_SHORT).show();
			receiver.startActivityForResult(new Intent(receiver,
					LoginActivityV2.class), REQUEST_LOGIN);
		} else {
			Intent intent = new Intent(receiver, ReleasePinLunActivity.class);
			intent.putExtra("type", 22);
			intent.putExtra("gid", String.valueOf(topic.gid));
			intent.putExtra("tid", topic.tid);
			receiver.startActivity(intent);
			activity = null;
			this.topic = null;
		}

	}

	/**
	 * Always saves the activity and topic, and does not clear them after opening the editor. Login
	 * is started from the fragment, so its result is delivered through the fragment's
	 * onActivityResult.
	 */
	public void publishComment(Fragment receiver,
			TopicColumnNetResult.TopicItem topic) {
		this.activity = receiver.getActivity();
		this.topic = topic;
		if (!UserSession.getInstance().isLoggedIn()) {
			Toast.makeText(activity, "您尚未登录，需要登录后才能发布评论哦",
					Toast.LENGTH_SHORT).show();
			receiver.startActivityForResult(new Intent(activity,
					LoginActivityV2.class), REQUEST_LOGIN);
		} else {
			Intent intent = new Intent(activity, ReleasePinLunActivity.class);
			intent.putExtra("type", 22);
			intent.putExtra("gid", String.valueOf(topic.gid));
			intent.putExtra("tid", topic.tid);
			activity.startActivity(intent);
		}
	}

	private static final int REQUEST_LOGIN = 12120;

	/**
	 * Guards every read and write of pendingKeys.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * One entry per item whose request is still running. contains is a linear scan over the list.
	 */
	private List<String> pendingKeys = new ArrayList<String>();

	/**
	 * Called with the changed item right after the optimistic flip, and again after any rollback.
	 */
	public interface FavorCallback {
		void onFavorResult(Object item);
	}

}
