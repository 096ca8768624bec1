package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.inner;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.duiba.CreditActivity;
import com.caltarel.meishi.duiba.DuibaLoginUtils;
import com.caltarel.meishi.mode.BindingUserInfo;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.LoginEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mine tab's and settings' smaller screens: points, about us, footprints, phone binding, updates, credit mall, deep links, sharing. */
@RunWith(RobolectricTestRunner.class)
public class AccountExtrasTest {

	@Before
	public void setUp() {
		// Fresh queue, cleared singletons, online and located; the login below depends on
		// UserSession having been reset here.
		Screens.reset();
		Screens.logIn(); // xiaomei (1001), 120 points
		UserSession.getInstance().userInfo.bindingItems = new ArrayList<BindingUserInfo>(); // as her log-in answers: none
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and first requests
	 * are in place on return.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static AppSettings settings() {
		return open(AppSettings.class, intent(AppSettings.class));
	}


	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first view of the type; for a non-ViewGroup the loop condition
	 * fails at once and only the view itself is tested.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The most recently shown AlertDialog anywhere, which is the one the last click opened.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pointsBillListsTheUsersEntriesAndTheRulesPagesLoad() throws Exception {
		IntegralBillActivity bill = open(IntegralBillActivity.class, intent(IntegralBillActivity.class));
		final ListView list = (ListView) bill.findViewById(R.id.xlv_integral_bill);
		waitFor(() -> list.getAdapter() != null && inner(list).getCount() == 3); // 1001's entries only
		View newest = inner(list).getView(0, null, list);
		assertEquals("兑换：厨房计时器", text(newest, R.id.tv_title));
		assertTrue(text(newest, R.id.tv_change).contains("-30"));

		// The rules link reveals the WebView and loads the points rules page into it.
		bill.findViewById(R.id.tv_integral_rule).performClick();
		WebView rules = (WebView) bill.findViewById(R.id.wv_integral_rule);
		assertEquals(View.VISIBLE, rules.getVisibility());
		assertEquals("http://api.cookbook.example/v5/jifen_guize.php", shadowOf(rules).getLastLoadedUrl());

		// the trial screen's "rules" opens the trial rules page
		IntegralRuleActivity trialRules = open(IntegralRuleActivity.class, intent(IntegralRuleActivity.class));
		assertEquals("http://api.cookbook.example/v5/try_rules.php",
				shadowOf((WebView) trialRules.findViewById(R.id.wv_integral_rule)).getLastLoadedUrl());
	}

	@Test
	public void pointsBillShowsTheNextPageBelowTheFirst() throws Exception {
		// Twenty more entries for 1001 on top of the three seeded ones make 23: a first page of 20
		// and a second of 3.
		com.google.gson.JsonArray points = StandInServer.server().store.all("points");
		// A copy of the original entries, taken before the additions, for the restore in finally.
		List<com.google.gson.JsonElement> was = new ArrayList<com.google.gson.JsonElement>(points.asList());
		for (int i = 0; i < 20; i++) { // 23 entries of 1001: a page of 20, then 3
			com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
			entry.addProperty("user_id", "1001");
			entry.addProperty("title", "每日签到");
			entry.addProperty("change", 5);
			entry.addProperty("create_time", "1704300000");
			StandInServer.server().store.add("points", entry);
		}
		try {
			IntegralBillActivity bill = open(IntegralBillActivity.class, intent(IntegralBillActivity.class));
			final com.caltarel.meishi.view.XListView list = (com.caltarel.meishi.view.XListView) bill.findViewById(R.id.xlv_integral_bill);
			// The first page stops at 20, so the three older entries only appear after loading
			// more.
			waitFor(() -> list.getAdapter() != null && inner(list).getCount() == 20);
			list.startLoadMore();
			waitFor(() -> inner(list).getCount() == 23);
			// The ListView's own count includes header and footer rows, so they are subtracted to
			// match the adapter's 23.
			assertEquals(23, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			synchronized (StandInServer.server().store) {
				points.asList().clear();
				points.asList().addAll(was);
			}
		}
	}

	@Test
	public void aboutUsShowsTheContactsAndCallsOrOpensWeixin() throws Exception {
		AppSettings settings = settings();
		settings.findViewById(R.id.ll_about_us).performClick();
		final AboutUsActivity about = open(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity());
		waitFor(() -> "电商客服：400-555-0199".equals(text(about.getWindow().getDecorView(), R.id.textview3)));
		assertEquals("Email：ads@recipes.example", text(about.getWindow().getDecorView(), R.id.textview6));

		about.findViewById(R.id.rl_tel1).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 呼叫
		// Runs the posted work of the dialog button so the call intent has been started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0199", call.getDataString());

		about.findViewById(R.id.rl_wx).performClick();
		AboutUsWeixinActivity weixin = open(AboutUsWeixinActivity.class, shadowOf(about).getNextStartedActivity());
		assertEquals("微信公众号", text(weixin.getWindow().getDecorView(), R.id.tv_title_middle));
		// No request carrying the user's credentials went over plain http while these screens were
		// open.
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void footprintsShowWhatWasViewedAndAreCleared() throws Exception {
		// as the discover tab's footprints button opens it
		UserTrackActivity tracks = open(UserTrackActivity.class, intent(UserTrackActivity.class));
		final ListView list = (ListView) tracks.findViewById(R.id.lv_list);
		waitFor(() -> inner(list).getCount() == 2);
		assertTrue(Screens.shows(inner(list).getView(0, null, list), "麻婆豆腐"));
		find(inner(list).getView(1, null, list), com.caltarel.meishi.view.DishListItemView.class).performClick(); // the dish opens
		Intent dish = shadowOf(tracks).getNextStartedActivity();
		assertEquals(CookDetailActivity.class.getName(), dish.getComponent().getClassName());
		// The second row is the dish with id 3, passed on as dish_id.
		assertEquals("3", dish.getStringExtra("dish_id"));

		tracks.findViewById(R.id.tv_title_right).performClick(); // 清空
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("已成功清空"));
		assertEquals(0, inner(list).getCount());
		assertEquals(1, Screens.received("/v5/recent.php", "act=del_all"));
	}

	@Test
	public void phoneIsBoundWithItsSmsCodeFromAccountBinding() throws Exception {
		AppSettings settings = settings();
		settings.findViewById(R.id.ll_ws_bind_user).performClick();
		Intent bindIntent = shadowOf(settings).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<AccountBindActivity> bindScreen =
				Robolectric.buildActivity(AccountBindActivity.class, bindIntent).setup();
		AccountBindActivity accounts = bindScreen.get();
		assertEquals("未绑定", text(accounts.getWindow().getDecorView(), R.id.tv_bind_phone));
		accounts.findViewById(R.id.tv_bind_sina).performClick(); // no Sina sign-in can be had here: it ends cancelled
		waitFor(() -> ShadowToast.showedToast("授权已取消"));
		assertEquals("未绑定", text(accounts.getWindow().getDecorView(), R.id.tv_bind_sina));
		accounts.findViewById(R.id.tv_bind_phone).performClick();

		final BindPhoneActivity bind = open(BindPhoneActivity.class, shadowOf(accounts).getNextStartedActivity());
		final String phone = "13655554444";
		((LoginEditText) bind.findViewById(R.id.et_phone)).getEditText().setText(phone);
		bind.findViewById(R.id.tv_bind_check_code).performClick();
		waitFor(() -> smsCode(phone) != null);
		((LoginEditText) bind.findViewById(R.id.et_pwd)).getEditText().setText("bind123");
		// Picks a code that cannot be the real one: if the sent code were 000000, 111111 is typed
		// instead.
		String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
		((LoginEditText) bind.findViewById(R.id.et_chcode)).getEditText().setText(wrong);
		bind.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("验证码错误")); // a wrong code binds nothing
		assertFalse(bind.isFinishing());
		((LoginEditText) bind.findViewById(R.id.et_chcode)).getEditText().setText(smsCode(phone));
		bind.findViewById(R.id.tv_ok).performClick();
		waitFor(bind::isFinishing);
		// Both attempts, the wrong code and the right one, reach bind_add; only the second binds.
		assertEquals(2, Screens.received("/v5/bind_add.php", "type=phone", "userId=" + phone, "act=add"));

		// Pausing and resuming makes the bindings screen show the newly bound phone.
		bindScreen.pause().resume(); // back on the bindings
		assertEquals("已绑定", text(accounts.getWindow().getDecorView(), R.id.tv_bind_phone));
	}

	/** The code the stand-in "sent" to the number (its log keeps "SMS mobile code"). */
	private static String smsCode(String mobile) {
		// Scanned newest first, so a resent code wins over an older one for the same number.
		List<String> log = StandInServer.received();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS " + mobile + " ")) {
				// The code is the last space-separated word, e.g. "SMS 13655554444 123456" gives
				// "123456".
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
			}
		}
		return null;
	}

	@Test
	public void updateCheckSaysTheInstalledVersionIsTheLatest() throws Exception {
		AppSettings settings = settings();
		// settings runs the check with the main screen as context
		new com.caltarel.meishi.download.ApkUpdater(settings).checkUpdate(true, false);
		// The toast appears only after the version check's answer arrives, so its text is polled.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("是最新版本"));
		assertEquals(1, Screens.received("/android_version.php"));
	}

	@Test
	public void newerReleaseIsDownloadedAndOfferedForInstall() throws Exception {
		com.google.gson.JsonObject release = StandInServer.server().store.record("app_version");
		String was = release.get("version").getAsString(), wasUrl = release.get("url").getAsString();
		release.addProperty("version", "1.1"); // published since this build (1.0)
		release.addProperty("url", "http://static.example/apk/meishi_1.1.apk");
		try {
			AppSettings settings = settings();
			new com.caltarel.meishi.download.ApkUpdater(settings).checkUpdate(true, false);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().isShowing()); // downloaded, md5 checked
			// The package was fetched once from the address set above.
			assertEquals(1, Screens.received("GET /apk/meishi_1.1.apk"));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 立即更新
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent install = shadowOf(settings).getNextStartedActivity();
			// The install intent carries the package MIME type, and its data points at the
			// downloaded file.
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("stand-in package of version 1.1", new String(java.nio.file.Files.readAllBytes(
					new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
		} finally {
			release.addProperty("version", was);
			release.addProperty("url", wasUrl);
		}
	}

	@Test
	public void creditMallOpensWithTheUsersAutoLogInAddress() throws Exception {
		// as the mine tab's "points mall" entry does
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		// Uses settings only for its social service; the start of the mall is seen on the plain
		// activity passed as context.
		new DuibaLoginUtils(settings().umSocialService).loadAutoLoginUrl(mine, null, null);
		// A one-element array lets the lambda store the intent it finds.
		final Intent[] mall = new Intent[1];
		waitFor(() -> (mall[0] = shadowOf(mine).getNextStartedActivity()) != null);
		assertEquals(CreditActivity.class.getName(), mall[0].getComponent().getClassName());
		String url = mall[0].getStringExtra("url");
		// The auto-login address carries the user's id and the 120 points she holds.
		assertEquals("http://mall.example/autoLogin?uid=1001&credits=120", url);
		CreditActivity credit = open(CreditActivity.class, mall[0]);
		assertEquals(url, shadowOf(webView(credit)).getLastLoadedUrl());
	}

	private static WebView webView(Activity a) {
		// The credit screen's WebView is the first child of its content frame.
		return (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void deepLinkOpensTheLinkedRecipeAndAStaleLinkTheApp() throws Exception {
		// The deep-link screen is granted phone-state permission before it is opened.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// a browser's link reaches the screen by its filter alone
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("meishibaidu://open?recipe=2")).addCategory(Intent.CATEGORY_BROWSABLE);
		List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
		// Only the intent filter decides: exactly one activity answers the browsable link.
		assertEquals(1, found.size());
		assertEquals(UriBaiduActivity.class.getName(), found.get(0).activityInfo.name);
		final UriBaiduActivity link = open(UriBaiduActivity.class, view.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
		waitFor(link::isFinishing);
		com.caltarel.meishi.mode.ClickInfo jump = (com.caltarel.meishi.mode.ClickInfo)
				ShopTestSupport.started(link, TempActivity2.class).getSerializableExtra("jump");
		// The link is turned into a jump to the recipe detail screen with dish_id 2.
		assertEquals("com.caltarel.meishi.ui.CookDetailActivity", jump.class_name);
		assertEquals("2", jump.property.get("dish_id"));

		final UriBaiduActivity stale = open(UriBaiduActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("meishibaidu://open?recipe=999")).setClass(RuntimeEnvironment.getApplication(), UriBaiduActivity.class));
		waitFor(stale::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());

		Screens.setOnline(false); // offline the link opens the app without asking
		UriBaiduActivity offline = open(UriBaiduActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("meishibaidu://open?recipe=2")).setClass(RuntimeEnvironment.getApplication(), UriBaiduActivity.class));
		// Finishes without waiting, since offline no request is made.
		assertTrue(offline.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		// A single sso request with recipe=2 means the offline open sent none.
		assertEquals(1, Screens.received("/v5/sso.php", "recipe=2"));
	}

	@Test
	public void appLinkOpensItsRecipeAndALinkWithoutOneClosesQuietly() {
		UriActivity link = open(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("meishi://recipe/2")).setClass(RuntimeEnvironment.getApplication(), UriActivity.class));
		// The recipe id from the path is passed on as dish_id.
		assertEquals("2", shadowOf(link).getNextStartedActivity().getStringExtra("dish_id"));
		UriActivity bare = open(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("meishi://open")).setClass(RuntimeEnvironment.getApplication(), UriActivity.class));
		// With no recipe in the link the screen finishes without starting anything.
		assertTrue(bare.isFinishing());
	}

	@Test
	public void headPhotoPickedFromTheGalleryIsUploadedAndShown() throws Exception {
		UserSettings settings = open(UserSettings.class, intent(UserSettings.class)); // as the mine tab opens it
		settings.findViewById(R.id.iv_head).performClick();
		// The gallery provider serves this photo for the picked content address.
		ImgSelectActivityTest.Gallery.photos = new String[] { DishReleaseTest.photo("head.jpg") };
		Robolectric.setupContentProvider(ImgSelectActivityTest.Gallery.class, android.provider.MediaStore.AUTHORITY);
		// Hands the head screen the picked photo as the result of the gallery intent it started.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The expected upload address is built from user id 1001 and the photo's size in bytes.
		String uploaded = "http://static.example/img/user_1001_" + new java.io.File(ImgSelectActivityTest.Gallery.photos[0]).length() + ".jpg";
		// The new photo address is stored on the session's user once the upload answer arrives.
		waitFor(() -> uploaded.equals(UserSession.getInstance().userInfo.photo));
	}

	@Test
	public void customShareShowsTheTextAndEndsWithoutSuccessWhenTheShareIsCancelled() throws Exception {
		// as a recipe's "share to Sina" does
		ShareCustomAcitivity.socialService = settings().umSocialService;
		// A Sina share with text, so the screen shows both its target and the content.
		Intent intent = intent(ShareCustomAcitivity.class);
		intent.putExtra("share_type", ShareCustomAcitivity.SHARE_TYPE_SINA);
		intent.putExtra("share_content", "番茄炒蛋看起来超级好吃");
		final ShareCustomAcitivity share = open(ShareCustomAcitivity.class, intent);
		assertEquals("分享到新浪微博", text(share.getWindow().getDecorView(), R.id.tv_share_to));
		assertEquals("番茄炒蛋看起来超级好吃", text(share.getWindow().getDecorView(), R.id.et_share_content));
		share.findViewById(R.id.tv_share).performClick();
		waitFor(share::isFinishing);
		// The share ends cancelled, so the screen finishes without the success toast.
		assertFalse(ShadowToast.showedToast("分享成功"));

		Intent wrong = intent(ShareCustomAcitivity.class); // no share type
		ShareCustomAcitivity refused = open(ShareCustomAcitivity.class, wrong);
		assertTrue(refused.isFinishing());
		// Without a share type the screen refuses at once with an error toast.
		assertTrue(ShadowToast.showedToast("参数错误！"));
	}

	/** Turned (as Android recreates it), the share screen still shares through the service its caller gave. */
	@Test
	public void customShareSharesAfterTheScreenIsTurned() throws Exception {
		ShareCustomAcitivity.socialService = settings().umSocialService;
		Intent intent = intent(ShareCustomAcitivity.class);
		intent.putExtra("share_type", ShareCustomAcitivity.SHARE_TYPE_SINA);
		// The social service is a static field, so the recreated screen still finds it.
		ShareCustomAcitivity share = Robolectric.buildActivity(ShareCustomAcitivity.class, intent).setup().recreate().get();
		share.findViewById(R.id.tv_share).performClick();
		waitFor(share::isFinishing);
	}

	/** Closed by Android while a share pends: its progress goes with it. */
	@Test
	public void customShareClosedWhileSharingDropsItsProgress() throws Exception {
		ShareCustomAcitivity.socialService = settings().umSocialService;
		Intent intent = intent(ShareCustomAcitivity.class);
		intent.putExtra("share_type", ShareCustomAcitivity.SHARE_TYPE_SINA);
		org.robolectric.android.controller.ActivityController<ShareCustomAcitivity> share =
				Robolectric.buildActivity(ShareCustomAcitivity.class, intent).setup();
		share.get().findViewById(R.id.tv_share).performClick();
		// The share click shows a progress dialog while the share is pending.
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		share.pause().stop().destroy();
		// Destroying the screen dismisses the progress dialog it showed.
		assertFalse(progress.isShowing());
	}
}
