/*
 * Hosts four fragment tabs. On creation it starts a data package sync, fetches the ad
 * configuration and handles the backpage and url extras. The ad reply is stored in config and in
 * AdConfigManager on the main thread, while its start images are downloaded on a new thread and
 * recorded as keys that the splash reads at the next start. The static instance lets other screens
 * reach this activity, for example to switch to the mall tab or to share a published work to Sina.
 * It is null before onCreate and after onDestroy.
 */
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

import com.android.volley.Response;
import com.google.gson.Gson;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.codec.MainTabController;
import com.caltarel.meishi.discover.DiscoverFragment;
import com.caltarel.meishi.download.DataPackageSync;
import com.caltarel.meishi.discover.HomeFragment;
import com.caltarel.meishi.discover.MallFragment;
import com.caltarel.meishi.discover.MySpaceFragment;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.mode.NewADResult;
import com.caltarel.meishi.mode.NextImg;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;

/**
 * The tabbed main screen that the splash opens: the tabs' fragments switch through
 * MainTabController.
 */
public class MainActivity2 extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
	 * older instance's destroy never clears a newer one.
	 */
	public static MainActivity2 instance;
	/** Set when the user leaves with the home key; BaseActivity.onResume reads and clears it. */
	public static boolean homeKeyPressed;
	/** Height of the tab bar in pixels, which lists keep free at their bottom. */
	public static int sessionCounter;

	/**
	 * Initialised at construction from the inherited imageLoader field, so it holds whatever that
	 * field referenced at that moment.
	 */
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
		// Tabs are added in display order. The tag, not the label, identifies each tab, and the
		// mall tab's tag is taolun, which selectShangouTab relies on.
		addTab("caipu", "推荐", HomeFragment.class);
		addTab("faxian", "发现", DiscoverFragment.class);
		addTab("taolun", "商城", MallFragment.class);
		addTab("wode", "我的", MySpaceFragment.class);
		// 50dp converted to pixels for this screen's density.
		sessionCounter = DensityUtils.dip2px(this, 50);
		new DataPackageSync(this).start2();
		loadAdConfig();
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

	/** Fetches the ad configuration for the screens that read it and readies the next start's images. */
	private void loadAdConfig() {
		final Context context = getApplicationContext();
		// The parameter map is empty and the error listener is null, so a failed request leaves
		// the previously stored ad data in place.
		UILApplication.dataManager.request("http://api.recipes.example/v5/show.php", NewADResult.class,
				new HashMap<String, String>(), new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						final NewADResult result = (NewADResult) response;
						// A reply without obj is ignored, so nothing stored earlier is
						// overwritten.
						if (result == null || result.obj == null) {
							return;
						}
						// getInstance is called with the application context before the static
						// save, and its return value is unused.
						AdConfigManager.getInstance(context);
						AdConfigManager.saveAdResult(result, new Gson().toJson(result));
						// the search screen's voice switch and the topic columns to pick from
						context.getSharedPreferences("config", MODE_PRIVATE).edit()
								.putInt(AppConstants.showVoiceKey, result.obj.show_voice)
								.putString(AppConstants.topicAreaKey, result.obj.str_groups_json).commit();
						// The downloads run on a plain thread because downloadImage returns only
						// with its outcome. The config writes above were already committed on the
						// main thread.
						new Thread() {
							public void run() {
								saveStartImages(context, result.obj);
							};
						}.start();
					}
				}, null);
	}

	/** Downloads the start images and writes the keys the splash shows them by at the next start. */
	private static void saveStartImages(Context context, NewADResult.ObjectInfo info) {
		SharedPreferences.Editor editor = context.getSharedPreferences("config", MODE_PRIVATE).edit();
		ImageCache imageCache = new ImageCache(context);
		// Each next image gets two keys once its download succeeds: the image string itself mapped
		// to true, and start_image_next plus that string mapped to image@@tracking. For image X
		// with tracking T, X is true and start_image_nextX is X@@T.
		if (info.start_image_next != null) {
			for (NextImg nextImage : info.start_image_next) {
				if (imageCache.downloadImage(nextImage.image)) {
					editor.putString(nextImage.image, "true");
					editor.putString("start_image_next" + nextImage.image, nextImage.image + "@@" + nextImage.pv_trackingURL);
				}
			}
			// The full list is saved as JSON even when some downloads failed. The per-image true
			// keys tell which images are on disk.
			editor.putString("start_image_next_json", new Gson().toJson(info.start_image_next));
		}
		// The current start image's keys are replaced only after a successful download, so a
		// failed one leaves the previous values in config.
		if (!TextUtils.isEmpty(info.start_image) && imageCache.downloadImage(info.start_image)) {
			editor.putString(info.start_image, "true");
			editor.putString("start_image", info.start_image + "@@" + info.start_image_pv_trackingURL);
			editor.putString("start_image_href", info.start_image_href);
			editor.putString("start_image_click", info.start_image_click_trackingURL);
			editor.putString("start_image_click_time", info.start_image_show_time);
		}
		// All keys go out in one commit at the end, so the splash sees either none or all of this
		// run's writes.
		editor.commit();
	}

	private void addTab(String tag, String name, Class<?> fragment) {
		// Inflated without a parent, so the layout's root is the indicator itself and must be a
		// TextView.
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
		// The text set is the content, or the title when the content is null.
		umSocialService.a(mode.content != null ? mode.content : mode.title);
		umSocialService.b(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// The local files are dropped whenever the post completes, whatever eCode it
				// reports.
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
