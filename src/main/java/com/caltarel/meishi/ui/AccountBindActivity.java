/*
 * Shows and changes which outside accounts the signed-in user has linked. Binding state is read
 * only from the session's bindingItems, matched by site_name, and redrawn on every resume. Tapping
 * an unbound row either opens phone binding or runs platform authorization, whose uid and
 * access_token go to the bind endpoint; a successful answer appends its bindingItem to the session
 * and redraws. Bound rows ignore taps.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.BindingUserInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BindAccountResult;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号绑定：列出新浪、微信、QQ、手机的绑定状态；手机走 BindPhoneActivity，三方账号授权后绑定。
 */
public class AccountBindActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * SITES and VIEWS are parallel arrays: index i pairs a site name with its row, so both must
	 * change together and keep the same length.
	 */
	private static final String[] SITES = { "sina", "weixin", "qq", "phone" };
	private static final int[] VIEWS = { R.id.tv_bind_sina, R.id.tv_bind_weixin, R.id.tv_bind_qq, R.id.tv_bind_phone };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		for (int id : VIEWS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn here rather than in onCreate, so a binding made in BindPhoneActivity shows on
		// return.
		showBindings();
	}

	private void showBindings() {
		for (int i = 0; i < SITES.length; i++) {
			((TextView) findViewById(VIEWS[i])).setText(isBound(SITES[i]) ? "已绑定" : "未绑定");
		}
	}

	/**
	 * A site counts as bound when any entry's site_name equals it; a missing user or list means
	 * unbound.
	 */
	private static boolean isBound(String site) {
		UserInfo user = UserSession.getInstance().userInfo;
		if (user != null && user.bindingItems != null) {
			for (BindingUserInfo info : user.bindingItems) {
				if (site.equals(info.site_name)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_title_back) {
			finish();
			return;
		}
		for (int i = 0; i < SITES.length; i++) {
			// Tapping an already bound row does nothing; this screen offers no unbinding.
			if (v.getId() == VIEWS[i] && !isBound(SITES[i])) {
				if ("phone".equals(SITES[i])) {
					startActivity(new Intent(this, BindPhoneActivity.class));
				} else {
					// The platform comes from upper-casing the site, e.g. qq to QQ, so SITES
					// entries must match SHARE_MEDIA constant names.
					authorize(SHARE_MEDIA.valueOf(SITES[i].toUpperCase()), SITES[i]);
				}
			}
		}
	}

	private void authorize(SHARE_MEDIA platform, final String site) {
		umSocialService.a(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void b(SHARE_MEDIA platform) {
			}

			@Override
			public void a(Bundle value, SHARE_MEDIA platform) {
				// A bundle with a non-empty uid leads to binding; a null bundle or empty uid is
				// reported as failed authorization.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					bind(site, value.getString("uid"), value.getString("access_token"));
				} else {
					Toast.makeText(AccountBindActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void a(com.umeng.socialize.a.a_2 error, SHARE_MEDIA platform) {
				Toast.makeText(AccountBindActivity.this, "授权出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void a(SHARE_MEDIA platform) {
				Toast.makeText(AccountBindActivity.this, "授权已取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void bind(String site, String uid, String token) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", site));
		params.add(new BasicNameValuePair("userId", uid));
		params.add(new BasicNameValuePair("token", token));
		// Precondition: a signed-in user, since userInfo is dereferenced directly.
		params.add(new BasicNameValuePair("user_id", UserSession.getInstance().userInfo.user_id));
		params.add(new BasicNameValuePair("act", "add"));
		showLoading();
		UILApplication.dataManager.request("https://api.cookbook.example/v5/bind_add.php", BindAccountResult.class, params,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						closeLoading();
						BindAccountResult result = (BindAccountResult) response;
						// Only code 1 with a bindingItem updates the session; the list is created
						// on the first bind.
						if (result != null && result.code == 1 && result.bindingItem != null) {
							UserInfo user = UserSession.getInstance().userInfo;
							if (user.bindingItems == null) {
								user.bindingItems = new ArrayList<BindingUserInfo>();
							}
							user.bindingItems.add(result.bindingItem);
							showBindings();
						}
						// Shown on success and failure alike: the server's msg when present,
						// otherwise a generic failure text.
						Toast.makeText(AccountBindActivity.this, result == null || TextUtils.isEmpty(result.msg) ? "绑定失败，稍后再试吧" : result.msg, Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// closeLoading runs on both paths, so the loading view is removed whatever
						// the outcome.
						closeLoading();
						Toast.makeText(AccountBindActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
