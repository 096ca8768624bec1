/*
 * Signs a user in with account and password, or through a third-party authorization whose uid and
 * token are exchanged at the vendor callback endpoint. Both paths, and the SMS registration
 * screen, end in the static onLoggedIn, which is the one place the signed-in user is recorded and
 * the screen closes with its result. The register and find-password screens are opened for result.
 * onActivityResult passes a successful registration straight back to this screen's caller and
 * fills the account field after a password reset. Loading is shown before each request and closed
 * in its callbacks.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.FavoriteSyncManager;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.AuthorizeLoginResult;
import com.caltarel.meishi.netresponse.MsjLoginResult;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 登录页：账号密码登录或第三方登录。成功后用户存入 UserSession 和 config 里的 "user"，
 * 以 101 和 login=success 回到调用页；注册成功以 201 和 register=success 回到调用页。
 */
public class LoginActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Public so that callers can compare the result. Both sign-in paths pass it to onLoggedIn.
	 */
	public static final int RESULT_LOGIN = 101;
	/**
	 * The SMS screen finishes with this code through onLoggedIn, and onActivityResult here
	 * forwards it unchanged to this screen's own caller.
	 */
	public static final int RESULT_REGISTER = 201;
	/**
	 * Request codes for the screens opened for result. onActivityResult acts only when both the
	 * request code and its expected result code match.
	 */
	private static final int REQUEST_REGISTER = 200;
	private static final int REQUEST_FIND_PWD = 400;

	private EditText nameEdit;
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_v2);
		nameEdit = (EditText) findViewById(R.id.et_name);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_find_pwd).setOnClickListener(this);
		findViewById(R.id.iv_login_sina).setOnClickListener(this);
		findViewById(R.id.iv_login_qq).setOnClickListener(this);
		findViewById(R.id.iv_login_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.btn_login:
			// The account is trimmed but the password is sent exactly as typed, so leading or
			// trailing spaces stay part of it.
			login(nameEdit.getText().toString().trim(), pwdEdit.getText().toString());
			break;
		case R.id.tv_register:
			Intent register = new Intent(this, SMSRegisterActivity.class);
			register.putExtra("title", "注册");
			register.putExtra("pre_title", "登录");
			startActivityForResult(register, REQUEST_REGISTER);
			break;
		case R.id.tv_find_pwd:
			startActivityForResult(new Intent(this, FindPwdActivity.class), REQUEST_FIND_PWD);
			break;
		case R.id.iv_login_sina:
			loginBy(SHARE_MEDIA.SINA);
			break;
		case R.id.iv_login_qq:
			loginBy(SHARE_MEDIA.QQ);
			break;
		case R.id.iv_login_weixin:
			loginBy(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	private void login(String name, final String password) {
		// The empty checks run before any request, so a blank field only shows a toast and nothing
		// is sent.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The header is Basic followed by the Base64 of name:password in UTF-8; for name a and
			// password b the encoded text is a:b. UTF-8 is always present on Android, so the catch
			// only satisfies the checked exception. If it were reached, the request would go
			// without this header.
			headers.put("Authorization", "Basic " + Base64Encoder.encode((name + ":" + password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same credentials also travel as form fields, with the account under the key email
		// whatever its form.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", name);
		params.put("password", password);
		// Loading is shown here and closed in whichever callback runs.
		showLoading();
		UILApplication.dataManager.request("http://api104.recipes.example/v5/login.php", MsjLoginResult.class, headers, params, new ContextResponseListener(this, "") {
			@Override
			public void onBaseResponse(Object response) {
				closeLoading();
				MsjLoginResult result = (MsjLoginResult) response;
				// A null result, a missing user or a user without an email all count as a failed
				// sign-in.
				if (result != null && result.user != null && !TextUtils.isEmpty(result.user.email)) {
					// When the server returns no password, the typed one is kept in the user, so
					// the copy written to config carries it.
					if (TextUtils.isEmpty(result.user.password)) {
						result.user.password = password;
					}
					onLoggedIn(LoginActivityV2.this, result.user, RESULT_LOGIN, "login");
				} else {
					Toast.makeText(LoginActivityV2.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// is_active is checked so that the dialog and toast are skipped once the screen is
				// no longer active.
				if (is_active) {
					closeLoading();
					Toast.makeText(LoginActivityV2.this, "登录失败，请检查账号和密码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 第三方授权后以其 uid 和 token 换取本站用户。 */
	private void loginBy(final SHARE_MEDIA platform) {
		// The listener's a(Bundle, platform) receives the authorization values. The other a
		// callbacks only report their outcome with a toast, and b does nothing.
		umSocialService.a(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void b(SHARE_MEDIA platform) {
			}

			@Override
			public void a(Bundle value, SHARE_MEDIA platform) {
				// Without a uid there is nothing to exchange, so no request is sent.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					Toast.makeText(LoginActivityV2.this, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				// site_name is the platform's enum name in lower case; for example, SHARE_MEDIA.QQ
				// gives qq.
				params.put("site_name", platform.name().toLowerCase());
				params.put("uid", value.getString("uid"));
				params.put("access_token", value.getString("access_token"));
				showLoading();
				// The exchange uses the request overload without headers. The reply carries the
				// user as a JSON string in user_json, which is decoded below.
				UILApplication.dataManager.request("http://api.recipes.example/v5/vendor_callback.php", AuthorizeLoginResult.class, params, new ContextResponseListener(LoginActivityV2.this, "") {
					@Override
					public void onBaseResponse(Object response) {
						closeLoading();
						AuthorizeLoginResult result = (AuthorizeLoginResult) response;
						// A null result or a missing user_json yields a null user, which falls
						// into the failure toast. Malformed JSON would make Gson throw.
						UserInfo user = result == null || result.user_json == null ? null : new Gson().fromJson(result.user_json, UserInfo.class);
						if (user != null && !TextUtils.isEmpty(user.email)) {
							onLoggedIn(LoginActivityV2.this, user, RESULT_LOGIN, "login");
						} else {
							Toast.makeText(LoginActivityV2.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoading();
						Toast.makeText(LoginActivityV2.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void a(com.umeng.socialize.a.a_2 error, SHARE_MEDIA platform) {
				Toast.makeText(LoginActivityV2.this, "授权出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void a(SHARE_MEDIA platform) {
				Toast.makeText(LoginActivityV2.this, "授权已取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Keeps the user in the session and in config's "user" (as the restore on start reads it), starts
	 * the favourites syncs, tells the listening screens and returns resultCode with key=success.
	 */
	static void onLoggedIn(BaseActivity activity, UserInfo user, int resultCode, String key) {
		// The session is set first, so screens that react to the broadcast below already see the
		// user.
		UserSession.getInstance().userInfo = user;
		SharedPreferences.Editor editor = activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		// The whole UserInfo, including a password filled in by the callers, is stored as JSON.
		// commit writes it synchronously before the syncs start.
		editor.putString("user", new Gson().toJson(user));
		editor.commit();
		// Both syncs get the same activity and user, and they start before the activity finishes.
		FavoriteSyncManager.getInstance().startCollectionSync(activity, user);
		FavoriteSyncManager.getInstance().startRecipeSync(activity, user);
		// Screens listening for this action learn of the sign-in. It is sent for registrations
		// too, since SMSRegisterActivity calls this method.
		activity.sendBroadcast(new Intent("com.caltarel.meishi.action.login"));
		Intent data = new Intent();
		data.putExtra(key, "success");
		// setResult comes before finish so that the caller receives resultCode and the key=success
		// extra.
		activity.setResult(resultCode, data);
		activity.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is first offered to the handler that umSocialService.c().a returns for this
		// request code, if there is one, before this screen's own checks.
		e ssoHandler = umSocialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		// A successful registration has already stored the user, so its code and data are passed
		// on and this screen closes. The caller then sees RESULT_REGISTER with register=success.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_REGISTER) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == REQUEST_FIND_PWD && resultCode == 401 && data != null) {
			// After a password reset (result 401), the account field gets the phone_resetpw extra
			// and the password field is cleared for the new password.
			nameEdit.setText(data.getStringExtra("phone_resetpw"));
			pwdEdit.setText("");
		}
	}
}
