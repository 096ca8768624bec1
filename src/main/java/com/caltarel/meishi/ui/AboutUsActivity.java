/*
 * About-us screen showing the app version, contact rows and a back bar leading to settings.
 * onCreate binds the views and calls loadAboutUs, which requests contact details, with Basic
 * authentication when a user is logged in, and fills four text views if the response arrives while
 * isActive is still true. ContactClickListener handles the rows: phone rows open a confirm dialog
 * that places the call, email rows open a mail chooser, the WeChat row opens AboutUsWeixinActivity
 * and the Weibo row runs an authorization flow when the network is up. The stored aboutUsResult
 * supplies numbers and addresses on click, with built-in defaults until it is loaded or when a
 * field is empty.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.AboutUsResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.UserSession;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.o;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AboutUsActivity extends BaseActivity {

	/**
	 * Compared with TopGroundAdManager's status text in onResume to decide whether the top ad
	 * belongs on this page.
	 */
	private static final String PAGE_NAME = "guanyuwomen";// 顶部广告用的页面名称
	private RelativeLayout wbLayout, wxLayout, tel1Layout, tel2Layout,
			emailEditLayout, emailLayout;
	private TextView versionText;
	private View aboutBar;
	private ImageView backButton;
	private TextView backText, titleText;
	private TextView customerServiceText, businessPhoneText,
			contentCooperationText, emailAdText;
	/**
	 * Set in onCreate and cleared in onDestroy so a late network response never touches views of a
	 * destroyed activity.
	 */
	private boolean isActive = false;

	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Null until loadAboutUs's response arrives; every click handler checks it and its obj before
	 * use.
	 */
	private AboutUsResult aboutUsResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		this.isActive = true;
		versionText = (TextView) this.findViewById(R.id.tv_version);
		wbLayout = (RelativeLayout) this.findViewById(R.id.rl_wb);
		wxLayout = (RelativeLayout) this.findViewById(R.id.rl_wx);
		tel1Layout = (RelativeLayout) this.findViewById(R.id.rl_tel1);
		tel2Layout = (RelativeLayout) this.findViewById(R.id.rl_tel2);
		emailEditLayout = (RelativeLayout) this.findViewById(R.id.rl_email_edit);
		emailLayout = (RelativeLayout) this.findViewById(R.id.rl_email);
		versionText.setText("版本V" + CommonUtils.getVersionName(this));
		// Each row gets its own ContactClickListener; the listener holds no state and dispatches
		// on the clicked view's id.
		wbLayout.setOnClickListener(new ContactClickListener());
		wxLayout.setOnClickListener(new ContactClickListener());
		tel1Layout.setOnClickListener(new ContactClickListener());
		tel2Layout.setOnClickListener(new ContactClickListener());
		emailEditLayout.setOnClickListener(new ContactClickListener());
		emailLayout.setOnClickListener(new ContactClickListener());
		
		aboutBar = this.findViewById(R.id.in_about);
		backButton = (ImageView) aboutBar.findViewById(R.id.iv_back);
		backText = (TextView) aboutBar.findViewById(R.id.tv_back);
		titleText = (TextView) aboutBar.findViewById(R.id.tv_title);
		backText.setText("设置");
		titleText.setText("关于我们");
		backButton.setOnClickListener(backClickListener);
		backText.setOnClickListener(backClickListener);
		
		
		customerServiceText = (TextView) this.findViewById(R.id.textview3);
		businessPhoneText = (TextView) this.findViewById(R.id.textview4);
		contentCooperationText = (TextView) this.findViewById(R.id.textview5);
		emailAdText = (TextView) this.findViewById(R.id.textview6);
		
		loadAboutUs();
	}

	protected void callPhone(final String phoneNumber) {
		// Because setCancelable(false) is set, the dialog closes only through the call or cancel
		// button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(phoneNumber).setCancelable(false)
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// ACTION_CALL dials at once without showing the dialer, which requires the
						// CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Cleared before the request is cancelled so a response delivered during teardown is
		// ignored.
		this.isActive = false;
		// The request is cancelled by the same URL passed to request in loadAboutUs; the two
		// strings must stay identical.
		UILApplication.dataManager
				.cancelRequest("http://api.recipes.example/v5/aboutus.php");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("aboutUsPage");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("aboutUsPage");
		StatisticsHelper.endSession(this, "aboutUsPage");
		super.onResume();
		// 顶部广告
		if (PAGE_NAME
				.equals(TopGroundAdManager.getInstance().getStatusText())) {
			// The ad shows only when the status text names this page and allowShow is also set.
			if (TopGroundAdManager.getInstance().allowShow) {
				TopGroundAdManager.getInstance().show(this,
						"aboutUsPage");
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 微博分享用
		e ssoHandler = umSocialService
				.c().a(requestCode);
		// When a handler exists for this request code, the result is passed on so the Weibo
		// authorization started from the rl_wb row can finish.
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	public class ContactClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_wb:// 微博
				// Without a network only a toast is shown; the statistics event below is logged
				// either way.
				if(isNetWork(AboutUsActivity.this)){
					umSocialService.c()
							.a(SHARE_MEDIA.SINA, "YOUR_SINA_APP_KEY");
					
					umSocialService.a(AboutUsActivity.this,
							new SocializeListeners.FetchUserListener() {
	
								@Override
								public void a() {
	
								}
	
								@Override
								public void a(int arg, o arg1) {
	
									// 打开sina
									com.umeng.socialize.sso.c_2 sinaSsoHandler = new com.umeng.socialize.sso.c_2();
									umSocialService.c()
											.a(sinaSsoHandler);
	
									umSocialService.a(
											AboutUsActivity.this, SHARE_MEDIA.SINA,
											new SocializeListeners.UMAuthListener() {
	
												@Override
												public void a(com.umeng.socialize.a.a_2 arg0, SHARE_MEDIA arg1) {
													
												}
	
												@Override
												public void a(Bundle arg0, SHARE_MEDIA arg1) {
													// Authorization counts as successful only when the
													// returned bundle holds a non-empty uid.
													if (arg0 != null
															&& !TextUtils.isEmpty(arg0
																	.getString("uid"))) {
														Toast.makeText(
																AboutUsActivity.this,
																"关注成功", 0)
																.show();
													} else {
														Toast.makeText(
																AboutUsActivity.this,
																"授权失败", Toast.LENGTH_SHORT)
																.show();
													}
												}
	
												@Override
												public void a(SHARE_MEDIA arg0) {
													
												}
	
												@Override
												public void b(SHARE_MEDIA arg0) {
													
												}
	
											});
								}
	
							});
				}else{
					Toast.makeText(AboutUsActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", "sinaoAuth");
				break;
			case R.id.rl_wx:// 微信
				Intent wechatIntent = new Intent(AboutUsActivity.this,
						AboutUsWeixinActivity.class);
				AboutUsActivity.this.startActivity(wechatIntent);
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", "weixinCode");
				break;
			case R.id.rl_tel1:
				// Default used when the server result is missing or its tel field is empty; tel2
				// and both email rows follow the same fallback pattern.
				String tel1 = "400-555-0100";
				if(aboutUsResult != null && aboutUsResult.obj != null && !TextUtils.isEmpty(aboutUsResult.obj.tel)){
					tel1 =  aboutUsResult.obj.tel;
				}
				callPhone(tel1);
				// The chosen number itself is the event label, so the logged value changes with
				// server data.
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", tel1);
				break;
			case R.id.rl_tel2:
				String tel2 = "010-55501000-100";
				if(aboutUsResult != null && aboutUsResult.obj != null && !TextUtils.isEmpty(aboutUsResult.obj.tel_bd)){
					tel2 =  aboutUsResult.obj.tel_bd;
				}
				callPhone(tel2);
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", tel2);
				break;
			case R.id.rl_email_edit:
				String emailEditStr = "edit@recipes.example";
				if(aboutUsResult != null && aboutUsResult.obj != null && !TextUtils.isEmpty(aboutUsResult.obj.email)){
					emailEditStr =  aboutUsResult.obj.email;
				}
				// A mailto URI with ACTION_SENDTO limits the chooser to email apps; subject and
				// body are prefilled.
				Uri uri = Uri.parse("mailto:" + emailEditStr);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(Intent.EXTRA_SUBJECT, "主题");
				it.putExtra(Intent.EXTRA_TEXT, "正文");
				AboutUsActivity.this.startActivity(Intent.createChooser(it,
						"请选择邮件类应用"));
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", "emailEdit");
				break;
			case R.id.rl_email:
				String emailAds = "ads@recipes.example";
				if(aboutUsResult != null && aboutUsResult.obj != null && !TextUtils.isEmpty(aboutUsResult.obj.email_ad)){
					emailAds =  aboutUsResult.obj.email_ad;
				}
				Uri uri2 = Uri.parse("mailto:" + emailAds);
				Intent it2 = new Intent(Intent.ACTION_SENDTO, uri2);
				it2.putExtra(Intent.EXTRA_SUBJECT, "主题");
				it2.putExtra(Intent.EXTRA_TEXT, "正文");
				AboutUsActivity.this.startActivity(Intent.createChooser(it2,
						"请选择邮件类应用"));
				StatisticsHelper.logEvent(AboutUsActivity.this,
						"aboutUsPage", "emailAds");
				break;
			}
		}
	}
	
	private void loadAboutUs(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		// The user agent string combines the app version name with deviceId.
		String ua = "Version:recipesapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> headerParams = new HashMap<String, String>();
		try {
			// The header is added only for a logged-in user: email and password joined by a colon,
			// encoded as UTF-8 bytes, Base64 encoded and prefixed with "Basic ".
			if(UserSession.getInstance().userInfo!=null){
				String userNamePass = UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password;
				String auth = "Basic " + Base64Encoder.encode(userNamePass.getBytes("utf-8"));
				headerParams.put("Authorization", auth);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(
				"http://api.recipes.example/v5/aboutus.php", AboutUsResult.class, ua, headerParams, params, new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						// The response is applied only while the activity is active; a null
						// response leaves the default texts in place.
						if (isActive && response != null) {
							aboutUsResult = (AboutUsResult) response;
							// Each label is replaced only when its field is non-empty, so the
							// layout's texts stay for missing fields.
							if (aboutUsResult != null && aboutUsResult.obj != null) {
								// 初始化各组件
								if(!TextUtils.isEmpty(aboutUsResult.obj.tel)){
									customerServiceText.setText("电商客服："+aboutUsResult.obj.tel);
								}
								if(!TextUtils.isEmpty(aboutUsResult.obj.tel_bd)){
									businessPhoneText.setText("招商电话："+aboutUsResult.obj.tel_bd);
								}
								if(!TextUtils.isEmpty(aboutUsResult.obj.email)){
									contentCooperationText.setText("内容合作："+aboutUsResult.obj.email);
								}
								if(!TextUtils.isEmpty(aboutUsResult.obj.email_ad)){
									emailAdText.setText("Email："+aboutUsResult.obj.email_ad);
								}
							}
						}
					}
				}, null);
	}
	
}
