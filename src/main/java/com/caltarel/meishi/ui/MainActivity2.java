package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.codec.MainTabController;
import com.caltarel.meishi.discover.DiscoverFragment;
import com.caltarel.meishi.download.DataPackageSync;
import com.caltarel.meishi.discover.HomeFragment;
import com.caltarel.meishi.discover.MallFragment;
import com.caltarel.meishi.discover.MySpaceFragment;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * The tabbed main screen that the splash opens: the tabs' fragments switch through
 * MainTabController.
 */
public class MainActivity2 extends BaseActivity {

	public static MainActivity2 instance;
	/** Set when the user leaves with the home key; BaseActivity.onResume reads and clears it. */
	public static boolean homeKeyPressed;
	/** Height of the tab bar in pixels, which lists keep free at their bottom. */
	public static int sessionCounter;

	public ImageLoaderHelper loadingDrawable = imageLoader;
	TabHost tabHost;
	MainTabController tabController;

	public static MainActivity2 getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main2);
		setSwipeBackEnable(false);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabController = new MainTabController(this, tabHost, R.id.realtabcontent);
		addTab("caipu", "推荐", HomeFragment.class);
		addTab("faxian", "发现", DiscoverFragment.class);
		addTab("taolun", "商城", MallFragment.class);
		addTab("wode", "我的", MySpaceFragment.class);
		sessionCounter = DensityUtils.dip2px(this, 50);
		new DataPackageSync(this).start2();
		// a jump to the mall opens its tab; the start ad's link opens over the tabs
		if ("shangou".equals(getIntent().getStringExtra("backpage"))) {
			selectShangouTab();
		}
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			Intent web = new Intent(this, MyWebView.class);
			web.putExtra("url", url);
			web.putExtra("pre_title", "返回");
			startActivity(web);
		}
	}

	private void addTab(String tag, String name, Class<?> fragment) {
		TextView indicator = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		indicator.setText(name);
		tabController.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
	}

	public void selectShangouTab() {
		tabHost.setCurrentTabByTag("taolun");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		homeKeyPressed = true;
	}

	/** Tells once that the app is on mobile data; mobile_count 2 means the user has been told. */
	public void promptMobileDataOnce(Activity activity) {
		SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
		Toast.makeText(activity, "当前使用的是移动网络", Toast.LENGTH_SHORT).show();
		config.edit().putInt("mobile_count", 2).commit();
	}

	/** Posts a published work's text to Sina Weibo, then drops its local files. */
	public void shareToSina(final SendResponseMode mode) {
		umSocialService.a(mode.content != null ? mode.content : mode.title);
		umSocialService.b(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				PublishManager.getInstance().deleteLocalFiles(mode);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
