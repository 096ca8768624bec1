/*
 * Runs the settings screen. onCreate loads the "config" and "data_package" preferences, enables
 * push registration and registers a receiver for the message-count broadcast; initViews then binds
 * each row to a preference, a dialog or another activity. Most switch listeners write their new
 * value straight back to "config", while the SINA switch goes through network checks and
 * umSocialService callbacks that can flip it back. A background thread sums the image cache into
 * cacheSize, and the clear-cache action reads cacheSize, isCalculatingCache and isClearing before
 * deleting files on a second thread. pageActive, cleared in onDestroy, lets the size thread stop
 * early and skip its UI update.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.download.ApkUpdater;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.BindingUserInfo;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DeviceHelper;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.WiperSwitch;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.k;

import java.io.File;
import java.util.Set;

public class AppSettings extends BaseActivity implements View.OnClickListener {

    ScrollView scrollView;
    View titleBar;
    View networkSettingTitle;
    View extraItem;
    WiperSwitch sinaAuthSwitch;
    View recommendSoftItem;
    View feedbackItem;
    View checkUpdateItem;
    View clearCacheItem;
    TextView cacheSizeText;
    View aboutUsItem;
    View logoutButton;
    View rateItem;
    View spareItem;
    View reservedItem;
    View feedbackBadge;
    /**
     * Registered in onCreate and unregistered in onDestroy, so feedbackBadge follows the
     * "has_feedback" preference only while this screen exists.
     */
    MessageReceiver messageReceiver;

    /**
     * configPrefs holds the GPS and image switch states, the push token, the login user and the
     * feedback flag; every key in dataPackagePrefs is reset to 0 when the cache is cleared.
     */
    SharedPreferences configPrefs, dataPackagePrefs;
    WiperSwitch gpsSwitch;
    WiperSwitch loadPicSwitch;
    ImageView phoneBindIcon, sinaBindIcon, weixinBindIcon, qqBindIcon;

    Handler handler = new Handler();
    /**
     * Compared in onResume with TopGroundAdManager's status text to decide whether this page shows
     * the floating ad.
     */
    private static final String PAGE_TAG = "shezhi";

    private LinearLayout titleBack;
    private TextView titleText;

    /**
     * Set true in onCreate and false in onDestroy; the cache-size thread reads it to stop its loop
     * and to skip posting a UI update once the page is gone.
     */
    boolean pageActive;
    /**
     * True while the cache-size thread runs; a clear confirmed in that window only shows the
     * finished toast and deletes nothing.
     */
    boolean isCalculatingCache;
    /**
     * Written by background threads and read on the UI thread. It stays 0 until the size thread
     * finishes and is set back to 0 after a clear, so any later confirm in the same screen
     * short-circuits to the toast.
     */
    long cacheSize;

    /**
     * Static, so a clear started from one instance of this screen still blocks a clear from a
     * newly opened instance until its thread ends.
     */
    static boolean isClearing;

    /**
     * Passed to PushAgent.enable in onCreate; the registration id it receives is kept in
     * configPrefs under "umeng_push_device_token", which works because configPrefs is assigned
     * before enable is called.
     */
    public IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            configPrefs.edit().putString("umeng_push_device_token", registrationId).commit();
        }
    };

    ProgressDialog progressDialog;

    public IUmengUnregisterCallback unregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String response) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsettings);
        // Both preference objects must exist before initViews, which reads "NoPrompt" and
        // "load_image_in_moblie" straight away to set the initial switch states.
        this.configPrefs = getSharedPreferences("config", MODE_PRIVATE);
        this.dataPackagePrefs = getSharedPreferences("data_package",
                Context.MODE_PRIVATE);
        pageActive = true;
        // Looked up before initViews; onResume and MessageReceiver both null-check it before
        // changing its visibility.
        feedbackBadge = findViewById(R.id.iv_has_feedback_notification);
        initViews();
        PushAgent.getInstance(this).enable(registerCallback);

        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caltarel.meishi.action.msg_num");
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(messageReceiver, intentFilter);

    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_parent);
        titleBar = findViewById(R.id.ll_title);
        DensityUtils.adjustForStatusBar(titleBar);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("设置");
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        titleBack.setOnClickListener(this);
        LinearLayout v_gps_open = (LinearLayout) findViewById(R.id.ll_ws_gps_open);
        gpsSwitch = (WiperSwitch) findViewById(R.id.ws_gps_open);

        // "NoPrompt" holds the inverse of the GPS switch. Its default of false means a fresh
        // install shows the switch as on.
        boolean b_ns = configPrefs.getBoolean("NoPrompt", false);
        gpsSwitch.setChecked(!b_ns);

        gpsSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                SharedPreferences.Editor ctrl = configPrefs.edit();
                // Written inverted: turning the switch on stores NoPrompt=false, and turning it
                // off stores true.
                ctrl.putBoolean("NoPrompt", !checkState);
                ctrl.commit();
            }
        });

        findViewById(R.id.ll_ws_access_push).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppSettings.this, MessageNotifySettingActivity.class);
                startActivity(intent);
            }
        });

        // Tapping anywhere on the row flips the switch, not only tapping the switch itself.
        v_gps_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gpsSwitch.setChecked(!gpsSwitch.isChecked());
            }
        });
        networkSettingTitle = findViewById(R.id.ll_title_network_setting);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) networkSettingTitle
                .getLayoutParams();
        // The network-settings title gets a top margin equal to the title bar's measured height at
        // this point.
        final int h = titleBar.getMeasuredHeight();
        final int margin = h;
        lp.setMargins(0, margin, 0, 0);
        sinaAuthSwitch = (WiperSwitch) findViewById(R.id.ws_sina_authorize);
        // The initial switch position mirrors the boolean returned by k.a(this, SHARE_MEDIA.SINA).
        if (!k.a(this, SHARE_MEDIA.SINA)) {
            sinaAuthSwitch.setChecked(false);
        } else {
            sinaAuthSwitch.setChecked(true);
        }
        sinaAuthSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch,
                    boolean checked) {
                // Turning on needs a network connection; without one, a toast is shown and the
                // switch is pushed back to off.
                if (checked) {
                    if (isNetWork(AppSettings.this)) {
                        boolean isAuthorized = k.a(AppSettings.this,
                                SHARE_MEDIA.SINA);
                        // When k.a returns false, the switch is set back to off right away. It
                        // only turns on again inside the auth callback, so an abandoned or failed
                        // authorization leaves it off.
                        if (!isAuthorized) {
                            sinaAuthSwitch.setChecked(false);
                            // 添加新浪SSO授权支持，如果不需要使用新浪SSO可忽略该步骤
                            umSocialService.c().a(
                                    new SinaSsoHandler());
                            umSocialService.a(AppSettings.this, SHARE_MEDIA.SINA,
                                    new SocializeListeners.UMAuthListener() {
                                        @Override
                                        public void b(SHARE_MEDIA media) {
                                        }

                                        @Override
                                        public void a(Bundle value,
                                                SHARE_MEDIA platform) {

                                            // Success requires a non-null Bundle whose "uid"
                                            // string is non-empty; any other result leaves the
                                            // switch off and logs nothing.
                                            if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                                                sinaAuthSwitch.setChecked(true);
                                                sinaAuthSwitch.invalidate();
                                                StatisticsHelper.logEvent(AppSettings.this,
                                                        "msj4_SettingPage",
                                                        "oAuthSina");
                                            }
                                        }

                                        @Override
                                        public void a(com.umeng.socialize.a.a_2 error, SHARE_MEDIA platform) {

                                        }

                                        @Override
                                        public void a(SHARE_MEDIA platform) {

                                        }
                                    });
                        }
                    } else {
                        Toast.makeText(AppSettings.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                .show();
                        sinaAuthSwitch.setChecked(false);
                        sinaAuthSwitch.invalidate();
                    }
                } else {
                    // Turning off with network: when k.a returns true, the user must confirm in a
                    // dialog. When it returns false, no dialog appears and the switch simply stays
                    // off.
                    if (isNetWork(AppSettings.this)) {
                        boolean isAuthorized = k.a(AppSettings.this,
                                SHARE_MEDIA.SINA);
                        if (isAuthorized) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AppSettings.this);
                            builder.setTitle("提示")
                                    .setMessage("解除新浪微博授权？")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // On confirm, k.g runs first and then
                                                    // umSocialService.a is called with a client
                                                    // listener. A status of exactly 200 shows a toast
                                                    // and logs the cancel event; any other status turns
                                                    // the switch back on.
                                                    k.g(AppSettings.this,
                                                            SHARE_MEDIA.SINA);
                                                    umSocialService.a(AppSettings.this, SHARE_MEDIA.SINA,
                                                            new SocializeListeners.SocializeClientListener() {
                                                                @Override
                                                                public void a() {
                                                                }

                                                                @Override
                                                                public void a(int status,
                                                                        SocializeEntity entity) {
                                                                    if (status == 200) {
                                                                        Toast.makeText(
                                                                                AppSettings.this,
                                                                                "解除新浪微博授权",
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                                        StatisticsHelper
                                                                                .logEvent(AppSettings.this,
                                                                                        "msj4_SettingPage",
                                                                                        "oAuthSina_cancel");
                                                                    } else {
                                                                        sinaAuthSwitch.setChecked(true);
                                                                        sinaAuthSwitch.invalidate();
                                                                    }
                                                                }
                                                            });

                                                }
                                            }).setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    // Cancelling the dialog restores the on position,
                                                    // because the user had already flipped the switch
                                                    // off before the dialog appeared.
                                                    sinaAuthSwitch.setChecked(true);
                                                    sinaAuthSwitch.invalidate();
                                                    dialog.cancel();
                                                }
                                            })
                                    .create();
                            builder.show();
                        }
                    } else {
                        // Turning off without network is refused the same way: a toast is shown
                        // and the switch goes back to on.
                        Toast.makeText(AppSettings.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                .show();
                        sinaAuthSwitch.setChecked(true);
                        sinaAuthSwitch.invalidate();
                    }
                }
            }
        });
        // The recommend row and the feedback row are hidden but still get a listener; onClick has
        // cases for both ids.
        recommendSoftItem = findViewById(R.id.ll_recommend_soft);
        recommendSoftItem.setVisibility(View.GONE);
        recommendSoftItem.setOnClickListener(this);
        // The bind-user row goes through onClick, which asks checkLogin before opening the binding
        // screen.
        findViewById(R.id.ll_ws_bind_user).setOnClickListener(this);
        phoneBindIcon = (ImageView) findViewById(R.id.iv_appsetting_phone);
        sinaBindIcon = (ImageView) findViewById(R.id.iv_appsetting_sina);
        weixinBindIcon = (ImageView) findViewById(R.id.iv_appsetting_weixin);
        qqBindIcon = (ImageView) findViewById(R.id.iv_appsetting_qq);

        feedbackItem = findViewById(R.id.ll_feedback);
        feedbackItem.setVisibility(View.GONE);
        feedbackItem.setOnClickListener(this);
        checkUpdateItem = findViewById(R.id.ll_check_update);
        checkUpdateItem.setOnClickListener(this);
        clearCacheItem = findViewById(R.id.ll_clear_cache);
        clearCacheItem.setOnClickListener(this);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        // The label is filled at once from ImageCacheHelper.cacheDir.length(). The thread below
        // replaces it with the summed length of the files, but only when that sum is above zero.
        long length = ImageCacheHelper.cacheDir.length();
        cacheSizeText.setText(CommonUtils.formatFileSize(length));
        new Thread() {
            @Override
            public void run() {
                isCalculatingCache = true;
                long len = 0;
                try {
                    if (null != ImageCacheHelper.cacheDir) {
                        // A file named "journal" is skipped here and in the clear loop, so the
                        // measured size matches what a clear removes.
                        for (File file : ImageCacheHelper.cacheDir.listFiles()) {

                            // 忽略掉内部文件
                            if (!"journal".equals(file.getName())) {
                                len += file.length();
                                if (!pageActive) // 防止页面关闭，还一直计算大小
                                    break;
                            }
                        }
                    } else {
                        // With no cache directory the thread returns without setting cacheSize,
                        // which keeps it at 0. The finally block still resets isCalculatingCache.
                        return;
                    }

                    // If the loop broke early because the page closed, this stores a partial sum;
                    // no UI update follows because pageActive is already false.
                    cacheSize = len;
                    if (pageActive) { // 只有页面存在，才刷新页面
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Files of 1000 and 2000 bytes plus a journal file give 3000,
                                // which is formatted into the label. A sum of 0 leaves the earlier
                                // text unchanged.
                                if (cacheSize > 0) {
                                    cacheSizeText.setText(CommonUtils.formatFileSize(cacheSize));
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isCalculatingCache = false;
                }
            }
        }.start();

        aboutUsItem = findViewById(R.id.ll_about_us);
        aboutUsItem.setOnClickListener(this);
        logoutButton = findViewById(R.id.tv_logout);
        logoutButton.setOnClickListener(this);
        // The logout button is visible only while UserSession holds a userInfo. The logout dialog
        // depends on this, because it copies userInfo without a null check.
        if (UserSession.getInstance().userInfo == null) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
        rateItem = findViewById(R.id.ll_pingfen);
        rateItem.setOnClickListener(this);
        loadPicSwitch = (WiperSwitch) findViewById(R.id.ws_load_pic_in_mobile);
        LinearLayout load_item = (LinearLayout) findViewById(R.id.ll_load_pic_in_mobile);
        load_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPicSwitch.setChecked(!loadPicSwitch.isChecked());

            }
        });

        // The value is stored as the string "true" or "false", not as a boolean. Any other value,
        // including the missing-key default "", reads as off.
        if ("true".equals(configPrefs.getString("load_image_in_moblie", ""))) {

            loadPicSwitch.setChecked(true);
        } else {
            loadPicSwitch.setChecked(false);
        }

        loadPicSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checked) {
                SharedPreferences.Editor edit = configPrefs.edit();
                if (checked) {

                    edit.putString("load_image_in_moblie", "true");
                    edit.commit();
                    StatisticsHelper.logEvent(AppSettings.this, "msj4_SettingPage", "imagemode_1");
                } else {

                    edit.putString("load_image_in_moblie", "false");
                    edit.commit();
                    StatisticsHelper.logEvent(AppSettings.this, "msj4_SettingPage", "imagemode_0");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the cache-size thread can see it as early as possible.
        pageActive = false;
        super.onDestroy();
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("msj4_SettingPage");
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs whenever the window regains focus, for example after returning from another screen.
        // If there is no user or no binding, the icons are left as they are.
        if (hasFocus) {
            if (UserSession.getInstance().userInfo != null
                    && UserSession.getInstance().userInfo.bindingItems != null
                    && UserSession.getInstance().userInfo.bindingItems.size() > 0) {
                // All four icons are first set to their _2 drawables, and each matching site_name
                // then switches one back to its plain drawable. For example, bindings for qq and
                // phone give plain qq and phone icons and _2 sina and weixin icons. Unknown site
                // names are ignored.
                sinaBindIcon.setImageResource(R.drawable.bind_sina_2);
                weixinBindIcon.setImageResource(R.drawable.bind_weixin_2);
                qqBindIcon.setImageResource(R.drawable.bind_qq_2);
                phoneBindIcon.setImageResource(R.drawable.bind_phone_2);

                for (BindingUserInfo info : UserSession.getInstance().userInfo.bindingItems) {
                    if ("sina".equals(info.site_name)) {
                        sinaBindIcon.setImageResource(R.drawable.bind_sina);
                    } else if ("weixin".equals(info.site_name)) {

                        weixinBindIcon.setImageResource(R.drawable.bind_weixin);
                    } else if ("qq".equals(info.site_name)) {
                        qqBindIcon.setImageResource(R.drawable.bind_qq);
                    } else if ("phone".equals(info.site_name)) {
                        phoneBindIcon.setImageResource(R.drawable.bind_phone);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent("msj4_SettingPage");
        StatisticsHelper.endSession(this, "msj4_SettingPage");
        super.onResume();
        // 在这个对应页面启用一个浮窗
        if (PAGE_TAG.equals(TopGroundAdManager.getInstance().getStatusText())) {
            if (TopGroundAdManager.getInstance().allowShow) {
                TopGroundAdManager.getInstance().show(this, "msj4_SettingPage");
            }
        }

        // The badge is visible only when "has_feedback" is the exact string "true".
        // MessageReceiver repeats this check when a broadcast arrives.
        if (feedbackBadge != null) {
            String tag = configPrefs.getString("has_feedback", "");
            if (tag != null && "true".equals(tag)) {
                feedbackBadge.setVisibility(View.VISIBLE);
            } else {
                feedbackBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ws_bind_user:
                // checkLogin gates the event log and the navigation; nothing happens here when it
                // returns false.
                if (checkLogin()) {
                    StatisticsHelper.logEvent(this, "msj4_SettingPage", "bindUser");
                    startActivity(new Intent(this, AccountBindActivity.class));
                }
                break;
            case R.id.ll_recommend_soft:
                StatisticsHelper.logEvent(this, "msj4_SettingPage", "SoftTj");
                if (isNetWork(this)) {
                    Intent ss = new Intent(this, RecommendSoftActivity.class);
                    startActivity(ss);
                } else {
                    Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_pingfen:
                StatisticsHelper.logEvent(this, "msj4_SettingPage", "softpingfen");
                if (isNetWork(this)) {
                    try {

                        // The market URI is tried first. Any exception from startActivity, such as
                        // no app handling that URI, falls back to MyWebView with a fixed url and a
                        // "pre_title" extra.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent home = new Intent(
                                this,
                                MyWebView.class);
                        home.putExtra("url", "http://as.baidu.com/a/item?docid=5238181&pre=web_am_se");
                        home.putExtra("pre_title", "设置");
                        startActivity(home);
                    }
                } else {
                    Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_feedback:
                StatisticsHelper.logEvent(this, "msj4_SettingPage", "Feedback");
                Navigator.openFeedback(this);
                break;
            case R.id.ll_check_update:
                StatisticsHelper.logEvent(this, "msj4_SettingPage", "checkupdate");
                if (isNetWork(this)) {
                    // The updater is built with MainActivity2.instance rather than with this
                    // activity.
                    new ApkUpdater(MainActivity2.instance).checkUpdate(true, false);
                } else {
                    Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_clear_cache: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示")
                        .setMessage("确认清除缓存？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is deleted while the size thread runs, while another
                                // clear is in progress, or when cacheSize is 0; the user only sees
                                // the finished toast. A cache measured as empty is therefore never
                                // cleared.
                                if (isCalculatingCache || isClearing || cacheSize <= 0) {
                                    Toast.makeText(AppSettings.this, "清理完毕", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }

                                StatisticsHelper
                                        .logEvent(AppSettings.this, "msj4_SettingPage", "ClearCache");
                                // Every key in data_package is overwritten with the int 0 whatever
                                // its earlier value. The two static flags on
                                // DownloadDataPackageActivity are reset next.
                                Set<String> keySet = dataPackagePrefs.getAll().keySet();
                                SharedPreferences.Editor edit = dataPackagePrefs.edit();
                                for (String key : keySet) {
                                    edit.putInt(key, 0);
                                }
                                edit.commit();
                                DownloadDataPackageActivity.allDownloaded = false;
                                DownloadDataPackageActivity.syncing = false;

                                // The loading indicator is shown here and closed by the UI
                                // runnable posted after the files are deleted.
                                showLoading();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isClearing = true;

                                        ImageLoaderHelper helper = new ImageLoaderHelper();
                                        // Image loading is paused before any cache file is
                                        // deleted.
                                        helper.pauseLoading();

                                        File[] files = null != ImageCacheHelper.cacheDir
                                                ? ImageCacheHelper.cacheDir.listFiles() : null;
                                        if (files != null) {
                                            for (File file : files) {
                                                // 忽略掉内部文件
                                                if (!"journal".equals(file.getName())) {
                                                    file.delete();
                                                }
                                            }
                                        }

                                        // Zeroing cacheSize makes any later confirm on this screen
                                        // take the early-toast path.
                                        cacheSize = 0;

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The size label is emptied rather than set to a
                                                // formatted zero.
                                                cacheSizeText.setText("");
                                                closeLoading();
                                                Toast.makeText(AppSettings.this, "清理完毕",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });

                                        // Reset right after the UI runnable is posted, not after
                                        // that runnable has run.
                                        isClearing = false;
                                    }
                                }.start();
                            }
                        }).show();
            }
                break;
            case R.id.ll_about_us:
                StatisticsHelper.logEvent(this, "msj4_SettingPage", "aboutUs");
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tv_logout: {

                // Confirming logout clears the stored "user" and UserSession's userInfo, the
                // "privatemessage" preferences and the unread badges. It then broadcasts a logout
                // action and leaves the screen through onBackPressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this);
                builder.setTitle("提示");
                builder.setMessage("是否要退出");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsHelper.logEvent(AppSettings.this, "msj4_SettingPage", "Logout");
                        SharedPreferences.Editor ctrl = configPrefs.edit();
                        ctrl.putString("user", "");
                        ctrl.commit();
                        // The copy is taken before userInfo is set to null because the later
                        // logout2 broadcasts carry it as "user_info".
                        final UserInfo loginUserInfo = UserSession.getInstance().userInfo.copy();
                        UserSession.getInstance().userInfo = null;
                        SharedPreferences recordSP = getSharedPreferences(
                                "privatemessage",
                                Context.MODE_PRIVATE);
                        recordSP.edit().clear().commit();
                        logoutButton.setVisibility(View.GONE);
                        UnreadBadge.reset();
                        // When online, logout2 is sent with the copied user info straight away.
                        // When offline, a second dialog asks the user to choose: yes sends logout2
                        // with the user info, and no sends logout3 with no extras.
                        if (isNetWork(AppSettings.this)) {
                            Intent i = new Intent("com.caltarel.meishi.action.logout2");
                            i.putExtra("user_info", loginUserInfo);
                            AppSettings.this.sendBroadcast(i);
                            dialog.dismiss();

                            recordSP = getSharedPreferences(
                                    "privatemessage",
                                    Context.MODE_PRIVATE);
                            recordSP.edit().clear().commit();
                            logoutButton.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "您已退出登录", Toast.LENGTH_SHORT)
                                    .show();
                            onBackPressed();
                        } else {
                            dialog.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this);
                            builder.setTitle("提示");
                            builder.setMessage("是否清空本地收藏");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent("com.caltarel.meishi.action.logout2");
                                    i.putExtra("user_info", loginUserInfo);
                                    AppSettings.this.sendBroadcast(i);
                                    dialog.dismiss();

                                    Toast.makeText(getApplicationContext(), "您已退出登录",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    onBackPressed();

                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent("com.caltarel.meishi.action.logout3");
                                    AppSettings.this.sendBroadcast(i);
                                    dialog.dismiss();

                                    Toast.makeText(getApplicationContext(), "您已退出登录",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    onBackPressed();
                                }
                            });
                            AlertDialog ad2 = builder.create();
                            ad2.show();
                        }

                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ad = builder.create();
                // A touch outside the dialog does not dismiss it, so the user has to pick yes or
                // no.
                ad.setCanceledOnTouchOutside(false);
                ad.show();
                // The push token upload starts as soon as the dialog is shown, before the user
                // answers it.
                DeviceHelper.uploadPushToken(getApplicationContext());
            }
                break;

            case R.id.ll_title_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Listens only for the msg_num action registered in onCreate and re-reads "has_feedback" from
     * configPrefs each time, so the badge follows the stored flag rather than anything carried in
     * the intent.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.caltarel.meishi.action.msg_num".equals(intent.getAction()) && feedbackBadge != null) {
                String tag = configPrefs.getString("has_feedback", "");
                if (tag != null && "true".equals(tag)) {
                    feedbackBadge.setVisibility(View.VISIBLE);
                } else {
                    feedbackBadge.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = umSocialService
                .c().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity, and the event is still passed on to super
            // afterwards.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
