/*
 * Backs a friend-finding list of address-book or weibo matches, choosing one of three row layouts
 * per item from the platform string and each match's is_msjuser flag. getView hands each row to a
 * bind method for its type. Each bind method reuses convertView when given, resets every widget to
 * a default, fills it from the match and wires click handlers. Phone contacts who are not users
 * get an SMS invitation, while users get a follow button. followUser sends the follow request and
 * writes the returned state back into the same MatchInfo, then redraws.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.netresponse.AddressbookResult;
import com.caltarel.meishi.netresponse.AddressbookResult.MatchInfo;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.ViewFinder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请注册
 */
public class AddFriendsAdapter2 extends BaseAdapter {
	/**
	 * View types must stay within 0 to getViewTypeCount() - 1, because ListView uses them to index
	 * its pools of recycled views.
	 */
	private static final int TYPE_PHONE_INVITE = 0;
	private static final int TYPE_PHONE_USER = 1;
	private static final int TYPE_WEIBO = 2;
	
	/**
	 * Owned by the adapter and never null: the constructor and setMatches copy the caller's
	 * elements into it, though the MatchInfo objects themselves are shared with the caller.
	 */
	private List<MatchInfo> matches;
	private BaseActivity activity;
	private ImageLoaderHelper imageLoader;
	/**
	 * "phone" or "weibo" decides how rows are typed; any other value makes every row the invite
	 * type.
	 */
	private String platform;
	/**
	 * Page name passed to StatisticsHelper.logEvent with every click event.
	 */
	private String statPage;

	public AddFriendsAdapter2(BaseActivity activity, List<MatchInfo> matches,String platform,String statPage) {
		this.statPage = statPage;
		this.activity = activity;
		imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
		// A null or empty input leaves this list empty, so getCount returns 0.
		this.matches = new ArrayList<AddressbookResult.MatchInfo>();
		if (matches != null && matches.size() > 0) {
			this.matches.addAll(matches);
		}
		this.platform = platform;
	}

	/**
	 * Refills the existing list in place and then notifies, so the list redraws; passing null
	 * clears every row.
	 */
	public void setMatches(List<MatchInfo> matches) {
		this.matches.clear();
		if (matches != null && matches.size() > 0) {
			this.matches.addAll(matches);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a match after setMatches reorders the
		// data.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Phone rows with is_msjuser 1 become user rows and 0 become invite rows; any other value,
		// or a null match, falls through to invite. Weibo rows are always TYPE_WEIBO, and
		// bindWeiboView branches on is_msjuser itself.
		MatchInfo info = matches.get(position);
		if (info != null && "phone".equals(platform)) {
			if (info.is_msjuser == 1) {
				return TYPE_PHONE_USER;
			} else if (info.is_msjuser == 0) {
				return TYPE_PHONE_INVITE;
			}
		} else if (info != null && "weibo".equals(platform)) {
			return TYPE_WEIBO;
		}
		return TYPE_PHONE_INVITE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of type constants above, or ListView could not hold recycled views
		// of type 2.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only passes back a convertView of the same type, so each bind method can assume
		// the recycled view has its own layout.
		int viewtype = getItemViewType(position);

		if (viewtype == TYPE_PHONE_INVITE) {
			convertView = bindInviteView(convertView, position);
		} else if(TYPE_PHONE_USER == viewtype){
			convertView = bindPhoneUserView(convertView, position);
		} else if (TYPE_WEIBO == viewtype) {
			convertView = bindWeiboView(convertView, position);
		}

		return convertView;
	}
	
	private View bindInviteView(View convertView, final int position) {
		View view;
		if (null == convertView) {
			view = View.inflate(activity, R.layout.item_add_friends_list_phone0, null);
		} else {
			view = convertView;
		}
		
		TextView tv_user_name = (TextView) ViewFinder.findCachedView(view, R.id.tv_user_name);
		final ImageView iv_gz = (ImageView) ViewFinder.findCachedView(view, R.id.iv_gz);
		
		// Reset first, so a recycled view never keeps the text of the row it showed before.
		tv_user_name.setText("");
		iv_gz.setImageResource(R.drawable.add_friends_yq0);
		
		final MatchInfo match = matches.get(position);
		if (match != null) {
			tv_user_name.setText(match.binding_name);
			iv_gz.setImageResource(R.drawable.add_friends_yq0);
		}
		
		// The listener is set again on every bind so it captures this row's match, not the match
		// the recycled view showed last.
		iv_gz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (match != null) {
					// With nobody logged in the click does nothing, since the message embeds the
					// current user's user_name; binding_id is used as the recipient number.
					if (UserSession.getInstance().userInfo != null) {
						String content = String.format("全国各地的美食都在这里，和我一起来享受制作美食的乐趣吧！厨艺家－食话－关注好友里搜“%s”就能找到我。下载地址>>http://dl.cookapp.example", UserSession.getInstance().userInfo.user_name);
						sendSms(activity, match.binding_id, content);
						StatisticsHelper.logEvent(activity, statPage, "itemClick_yaoqing_phone");
					}
				}
			}
		});
		
		return view;
	}
		
	/**
	 * Opens the system SMS composer addressed to phone with the body filled in; the user still
	 * sends the message.
	 */
	public void sendSms(Context context,String phone, String msgContent) {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + phone));
		smsIntent.putExtra("sms_body", msgContent);
		context.startActivity(smsIntent);
	}
	
	private View bindPhoneUserView(View convertView, final int position) {
		View view;
		if (null == convertView) {
			view = View.inflate(activity, R.layout.item_add_friends_list_phone1, null);
		} else {
			view = convertView;
		}
		
		TextView tv_user_name = (TextView) ViewFinder.findCachedView(view, R.id.tv_user_name);
		final ImageView iv_gz = (ImageView) ViewFinder.findCachedView(view, R.id.iv_gz);
		ImageView iv_user_head = (ImageView) ViewFinder.findCachedView(view, R.id.iv_user_head);
		TextView tv_phone_name = (TextView) ViewFinder.findCachedView(view, R.id.tv_phone_name);
		
		// Avatar placeholder, verified flag, button and texts are cleared first, so a recycled row
		// never shows the previous user while the new avatar loads.
		tv_user_name.setText("");
		iv_gz.setImageResource(R.drawable.add_friends_gz0);
		iv_user_head.setImageResource(R.drawable.loading_common_img);
		BitmapUtils.setUserVerifiedFlag(iv_user_head, "");
		tv_phone_name.setText("");
		
		final MatchInfo match = matches.get(position);
		if (match != null){
			tv_user_name.setText(match.user_name);
			
			// is_follow "0", "1" and "2" pick one of three button images; any other value keeps
			// the gz0 image set above.
			if ("0".equals(match.is_follow)) {
				iv_gz.setImageResource(R.drawable.add_friends_gz0);
			} else if ("1".equals(match.is_follow)){
				iv_gz.setImageResource(R.drawable.add_friends_gz1);
			} else if ("2".equals(match.is_follow)){
				iv_gz.setImageResource(R.drawable.add_friends_gz2);
			}
			
			imageLoader.loadImage(match.avatar, iv_user_head);
			BitmapUtils.setUserVerifiedFlag(iv_user_head, match.if_v);
			
			// binding_name is shown as the contact's phone label under the user name.
			tv_phone_name.setText("手机：" + match.binding_name);
		}
		
		iv_gz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (match != null) {
					followUser(match);
					StatisticsHelper.logEvent(activity, statPage, "itemClick_guanzhu_phone");
				}
			}
		});
		
		iv_user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (match != null) {
					Navigator.openOthersSpace(activity, match.user_id, "", match.user_name);
					StatisticsHelper.logEvent(activity, statPage, "itemClick_userHead_phone");
				}
			}
		});
		
		return view;
	}

	/**
	 * Returns without a request for non-users or a missing user_id, so the loading indicator only
	 * appears when a request actually goes out.
	 */
	private void followUser(final MatchInfo info) {
		if (info.is_msjuser == 0) {
			return;
		}

		if (info.user_id == null) {
			return;
		}

		// Closed again by whichever listener answers, success or error.
		activity.showLoading();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", info.user_id);

		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				// When logged in, the request carries a Basic Authorization header: the session's
				// email and password joined by ":", UTF-8 encoded, then Base64. With no session it
				// goes without this header.
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://api.cookapp.example/v2/add_follow.php";
		// Sends format=json and the target uid; the response is parsed into FollowResult.
		UILApplication.dataManager.request(url, FollowResult.class, null, headers,
				params, new ContextResponseListener(activity, "") {

					@Override
					public void onBaseResponse(Object response) {
						// Both callbacks skip UI work once the activity is finishing.
						if (!activity.isFinishing()) {
							activity.closeLoading();

							FollowResult result = (FollowResult) response;
							if (result != null) {
								// Codes 0, 1 and 2 are stored as the same strings the bind methods
								// map to button images. For example, code 1 sets is_follow "1",
								// which shows add_friends_gz1 after the redraw. Any other code
								// leaves is_follow unchanged but still redraws.
								switch (result.code) {
									case 0:
										info.is_follow = "0";
										break;
									case 1:
										info.is_follow = "1";
										break;
									case 2:
										info.is_follow = "2";
										break;
									default:
										break;
								}

								notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!activity.isFinishing()) {
							activity.closeLoading();
							// On error is_follow is untouched, so the button keeps its previous
							// image.
							Toast.makeText(activity, "吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Both kinds of weibo row show binding_name, the avatar and the verified flag. Users get a
	 * follow button that reflects is_follow, and non-users get the invite image.
	 */
	private View bindWeiboView(View convertView, final int position) {
		View view;
		if (null == convertView) {
			view = View.inflate(activity, R.layout.item_add_friends_list_phone2, null);
		} else {
			view = convertView;
		}
		
		ImageView iv_user_head = (ImageView) ViewFinder.findCachedView(view, R.id.iv_user_head);
		TextView tv_user_name = (TextView) ViewFinder.findCachedView(view, R.id.tv_user_name);
		final ImageView iv_gz = (ImageView) ViewFinder.findCachedView(view, R.id.iv_gz);
		
		iv_user_head.setImageResource(R.drawable.loading_common_img);
		BitmapUtils.setUserVerifiedFlag(iv_user_head, "");
		tv_user_name.setText("");
		iv_gz.setImageResource(R.drawable.add_friends_yq0);
		
		final MatchInfo match = matches.get(position);
		if (match != null) {
			if (match.is_msjuser == 1) {
				tv_user_name.setText(match.binding_name);
				if ("0".equals(match.is_follow)) {
					iv_gz.setImageResource(R.drawable.add_friends_gz0);
				} else if ("1".equals(match.is_follow)){
					iv_gz.setImageResource(R.drawable.add_friends_gz1);
				} else if ("2".equals(match.is_follow)){
					iv_gz.setImageResource(R.drawable.add_friends_gz2);
				}
			} else {
				tv_user_name.setText(match.binding_name);
				iv_gz.setImageResource(R.drawable.add_friends_yq0);
			}
			
			imageLoader.loadImage(match.avatar, iv_user_head);
			BitmapUtils.setUserVerifiedFlag(iv_user_head, match.if_v);
		}
		
		iv_gz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (match != null) {
					// For a non-user, the tap only logs the event; no invitation is sent.
					if (match.is_msjuser == 1) {
						followUser(match);
					}
					StatisticsHelper.logEvent(activity, statPage, "itemClick_guanzhu_sina");
				}
			}
		});
		
		iv_user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (match != null) {
					Navigator.openOthersSpace(activity, match.user_id, "", match.user_name);
					StatisticsHelper.logEvent(activity, statPage, "itemClick_userHead_sina");
				}
			}
		});
		
		return view;
	}
	
}
