/*
 * Hosts a recipe-site page in a WebView that can be locked to portrait or landscape, with back,
 * forward, refresh and title-back controls. onCreate reads the intent, appends the signed-in
 * user's email and password as un/pw query parameters for recipes.example hosts, then builds the
 * WebViewHelper and loads the page through it. isAppend records whether that suffix is already on
 * url, so onResume adds it only once, for a user who became signed in after onCreate. Page script
 * calls show_srdz to open a bottom-sheet dialog built from the cached "PersonTailorJson"
 * preference, and its submit callback loads a save URL into the same WebView.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.PersonTailorPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.netresponse.PersonTailorResult;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.FilterPanel;
import com.caltarel.meishi.util.WebViewHelper;
import com.caltarel.meishi.view.CustomWebView;
import com.caltarel.meishi.view.NoScrollViewpager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URLEncoder;
import java.util.Locale;

public class MyWebView extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag shared by every statistics call here and passed to both the WebViewHelper and the dialog
	 * adapter.
	 */
	private static final String pageTag = "msj4_msjWeb";
	private CustomWebView webView;
	private ProgressBar progressBar;
	private ImageButton return_btn, back, go, refresh;
	private TextView tv_title_back;
	/**
	 * Used when the intent has no "url" extra; after onCreate it may also carry the appended un/pw
	 * parameters.
	 */
	private String url = "http://www.recipes.example";
	AlertDialog dialog;
	private WebViewHelper jsBridge;
	private Gson gson = new Gson();
	/**
	 * True once the un/pw suffix has been added to url; onResume checks it so the suffix is never
	 * appended twice.
	 */
	boolean isAppend;
	private boolean isLandscape;
	private ShareDialog shareDialogHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		// Boolean.parseBoolean gives true only for "true" in any case, so a missing extra or any
		// other text means portrait.
		String isLandStr = getIntent().getStringExtra("isLandscape");
		try {
			isLandscape = Boolean.parseBoolean(isLandStr);
		} catch (Exception e) {
			isLandscape = false;
		}
		if (isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Swipe-back is turned off for this page, whichever orientation was chosen.
		setSwipeBackEnable(false);

		if (getIntent().getStringExtra("url") != null) {
			url = getIntent().getStringExtra("url").trim();
		}
		// Only URLs whose host passes isSiteUrl receive the signed-in user's email (URL-encoded)
		// and password.
		if(UserSession.getInstance().userInfo!=null && isSiteUrl(url)){
				isAppend  = true;
				if(url.contains("?")){
					url = url + "&un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
							+ UserSession.getInstance().userInfo.password;
				}else{
					url = url + "?un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
							+ UserSession.getInstance().userInfo.password;
				}
		}else{
			isAppend = false;
		}

	     
		// initViews must run first because the helper is built around webView, and
		// bindClickListeners uses the buttons it finds; setupWebView runs before the first
		// loadUrl.
		initViews();
		jsBridge = new WebViewHelper(this, webView, umSocialService, pageTag,"");
		bindClickListeners();
	     jsBridge.setupWebView(progressBar);
		jsBridge.loadUrl(url);
		// The prefix test still matches after the query suffix is added, so the customization data
		// is prefetched whenever the user page is opened while signed in.
		if(UserSession.getInstance().userInfo!=null && url.startsWith("http://m.recipes.example/bigdata/user.php")){
			fetchPersonTailorIfMissing();
		}
	}

	/**
	 * Entry point for page script; the whole action string is handed to the helper unchanged.
	 */
	@JavascriptInterface
	public void nativeMethod(String modal) {
		jsBridge.handleWebAction(modal);
	}

	/**
	 * Hosts match case-insensitively, either exactly or as a subdomain: "M.Recipes.Example" is
	 * lowercased and passes, but "notrecipes.example" fails because the leading dot is required.
	 */
	private static boolean isSiteUrl(String link) {
		String host = Uri.parse(link).getHost();
		// A relative or malformed link has no host and is never treated as the site.
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("recipes.example") || host.endsWith(".recipes.example");
	}

	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.myweb);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		View ll_title_back = findViewById(R.id.ll_title_back);
		// The title-back row is optional in the layout, unlike the four image buttons, which are
		// used without a null check.
		if(ll_title_back!=null){
			ll_title_back.setOnClickListener(this);
		}
		
		// The title bar is hidden in landscape so the page fills the screen.
		if(isLandscape){
			View title_layout  = findViewById(R.id.title_layout);
			if(title_layout!=null)title_layout.setVisibility(View.GONE);
		}
		
		tv_title_back = (TextView) findViewById(R.id.tv_back);

		tv_title_back.setText(CommonUtils.getFourSpaces(getIntent()));

		return_btn = (ImageButton) findViewById(R.id.fanhui);
		back = (ImageButton) findViewById(R.id.btn_back);
		go = (ImageButton) findViewById(R.id.btn_go);
		refresh = (ImageButton) findViewById(R.id.btn_refresh);
	}

	private void bindClickListeners() {
		back.setOnClickListener(this);
		go.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the inherited umeng field equals "umeng", Back always closes the activity, even if
		// the page has history.
		if (keyCode == KeyEvent.KEYCODE_BACK && "umeng".equals(umeng)) {
			this.finish();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			jsBridge.goBackOrFinish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Reached only when Back called finish() or for other keys; the base class still handles
		// the event.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// The helper releases the WebView before the base class finishes destroying the activity.
		jsBridge.destroyWebView();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;

		case R.id.btn_refresh:
			jsBridge.reload();
			break;

		case R.id.btn_go:
			jsBridge.goForward();
			break;
		case R.id.btn_back:
			jsBridge.goBackOrFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageTag);
		super.onPause();
		// webView can still be null if onCreate failed before initViews ran.
		if (webView != null) {
			webView.pause();
		}
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageTag);
		super.onResume();
		StatisticsHelper.endSession(this, pageTag);
		if (webView != null) {
			webView.resume();

		}
		// Handles a user who signed in after onCreate: the suffix is appended now and the page
		// reloads; isAppend keeps this from repeating on later resumes.
		if(UserSession.getInstance().userInfo!=null && !isAppend && isSiteUrl(url)){
			isAppend  = true;
			if(url.contains("?")){
				url = url + "&un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
						+ UserSession.getInstance().userInfo.password;
			}else{
				url = url + "?un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
						+ UserSession.getInstance().userInfo.password;
			}
			jsBridge.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.umeng.socialize.sso.e ssoHandler = umSocialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		// The base class receives the result whether or not the request-code lookup returns a
		// handler.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取量体(个人定制)数据
	private void fetchPersonTailorIfMissing() {
		// A request is made only when no cached JSON exists; the false flag separates this silent
		// prefetch from the dialog path, which passes true.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String personTailorJson = sp.getString("PersonTailorJson", "");
		if (TextUtils.isEmpty(personTailorJson)) {
			FilterPanel.requestPersonTailor(this, sp,false);
		}
	}

	@JavascriptInterface
	public void show_srdz() {
		if (UserSession.getInstance().userInfo != null) {
			// WebView calls JavascriptInterface methods on a background thread, so the dialog work
			// is posted to the UI thread; isModify is true when the user already has an
			// attributeid.
			runOnUiThread(new Runnable() {
				public void run() {
					if (!TextUtils.isEmpty(UserSession.getInstance().userInfo.attributeid)) {
						customDailog(true);
					} else {
						customDailog(false);
					}
				}
			});
		}
	}

	// 弹出定制类别( 量体(个人定制) )
	public void customDailog(boolean isModify) {
		// Skips all work once the activity is no longer active, since a dialog cannot be shown
		// there; the check is repeated after parsing for the same reason.
		if (is_active) { // 当前页面还存活才处理数据
			SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			String str = sp.getString("PersonTailorJson", "");
			// With no cached JSON, the else branch shows a loading indicator and requests the data
			// instead of opening the dialog.
			if (!CommonUtils.isBlank(str)) {
				try {
					// Malformed JSON throws JsonSyntaxException, which is caught below, so no
					// dialog is opened in that case.
					PersonTailorResult personTailorResult = gson.fromJson(str, PersonTailorResult.class);
					if (is_active) {
						dialog = new AlertDialog.Builder(this).create();
						dialog.show();
						// Leaves room above the sheet: if displayHeight is 1920, 90dp converts to
						// 270 px and the status bar is 72 px, the dialog is 1578 px tall.
						int height = displayHeight - DensityUtils.dipToPx(this, 90) - DensityUtils.getStatusBarHeight(this);
						Window window = dialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = height;
						// Bottom gravity plus full width makes the dialog appear as a sheet rising
						// from the bottom of the screen.
						lp.gravity = Gravity.BOTTOM;
						window.setAttributes(lp);

						window.setContentView(R.layout.dialog_list_custom);
						window.setWindowAnimations(R.style.mystyle); // 添加动画
						dialog.setCanceledOnTouchOutside(true);

						NoScrollViewpager nv_context = (NoScrollViewpager) window.findViewById(R.id.nvp_context);

						// The adapter fills the pager with the parsed obj data and reports the
						// user's choices back through onSubmit and onClose.
						PersonTailorPagerAdapter adapter = new PersonTailorPagerAdapter(this, pageTag,
								personTailorResult.obj, nv_context,isModify, new PersonTailorPagerAdapter.SubmitCallback() {
									@Override
									public void onSubmit(String region, String material, String taste, String craft) {
										// The chosen values are appended exactly as the adapter
										// passes them, without URL encoding.
										StringBuffer buf = new StringBuffer("http://m.recipes.example/bigdata/user.php" + "?uid="
												+ UserSession.getInstance().userInfo.user_id);
										buf.append("&act=save");
										buf.append("&region=" + region);
										buf.append("&material=" + material);
										buf.append("&kouwei=" + taste);
										buf.append("&gongyi=" + craft);
										// This local url hides the field, so the saved page is
										// loaded but the field, and any reload on configuration
										// change, keeps the original address.
										String url = buf.toString();
										if(UserSession.getInstance().userInfo!=null){
											// The save URL always contains "?" from the uid
											// parameter, so this branch always takes the "&un="
											// form.
											if(url.contains("?")){
												url = url + "&un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
														+ UserSession.getInstance().userInfo.password;
											}else{
												url = url + "?un=" + URLEncoder.encode(UserSession.getInstance().userInfo.email) + "&pw="
														+ UserSession.getInstance().userInfo.password;
											}
										}
										// The save request goes through the same WebView, so its
										// response replaces the current page.
										jsBridge.loadUrl(url.toString());
									}

									@Override
									public void onClose() {
										customDailogDissmiss();
									}
								});
						nv_context.setAdapter(adapter);
					}
				} catch (JsonSyntaxException e) {

				}
			} else {
				// 正在请求数据 显示loading
				showLoading();
				// True marks this request as coming from the dialog path, after the loading
				// indicator is shown.
				FilterPanel.requestPersonTailor(this, sp,true);
			}
		}
	}

	public void customDailogDissmiss() {
		// dialog holds only the most recently created sheet and is null until one has been shown.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads from the url field, so after a configuration change the page returns to the
		// opening address with its suffix, not to any page navigated to since.
		jsBridge.loadUrl(url);
	}

}
