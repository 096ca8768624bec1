/*
 * A common base for the app's screens, built on SwipeBackActivity. onCreate normalises the "umeng"
 * and "url_link" extras, fills the static device id, pushes the activity onto ActivityStack and
 * caches the screen metrics. When auto switching is on, it also writes an access mode to the
 * "config" preferences based on the current connection. onResume resets the resource configuration
 * and may ask MainActivity2 to show a mobile-data prompt. onDestroy dismisses the loading dialog
 * and hands the activity back to ActivityStack. finish() starts MainActivity2 in some cases before
 * closing, and subclasses use the loading-dialog, network and login helpers.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import c.a.a.a.c_2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caltarel.meishi.ActivityStack;
import com.caltarel.meishi.LoadingDialogHolder;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.DeviceIdProvider;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.NetStateCache;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.UMSocialService;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 基础类
 */
public class BaseActivity extends SwipeBackActivity {
    /**
     * Static, so one value is shared by all activities. It is empty until the first onCreate calls
     * initDeviceId, which overwrites it on every creation.
     */
    public static String deviceId = "";
    public static boolean HAS_COLLECT = false;
    public static boolean HAS_CANCEL_COLLECT = false;
    public static boolean HAS_COLLECT_OTHER = false;
    public static boolean HAS_CANCEL_COLLECT_OTHER = false;

    /**
     * 宽度高度
     */
    public int displayWidth;
    public int displayHeight;
    public int density;
    /**
     * Created lazily by showLoading or closeLoading and dismissed in onDestroy, so a dialog does
     * not outlive its activity.
     */
    public LoadingDialogHolder helper;

    /**
     * 图片加载对象
     */
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(
            R.drawable.loading_common_img);

    /**
     * umeng第三方集成分享服务
     */
    public UMSocialService umSocialService = com.umeng.socialize.controller.a_2.a("meishi", g.SOCIAL);

    /**
     * 入口类
     */
    protected String umeng = "";
    /**
     * activity是否已创建且未销毁
     */
    protected boolean is_active = false;

    protected boolean dialogShowing;

    /**
     * 入口连接
     */
    public String url;

    protected WindowManager mWindowManager;

    private int countDestroyDialogKeycodeBack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_active = true;
        umeng = getIntent().getStringExtra("umeng");
        url = getIntent().getStringExtra("url_link");
        // A missing extra becomes "" so that the later equals and isEmpty checks, including those
        // in finish(), treat null and empty the same way.
        if (umeng == null) {
            umeng = "";
        }
        if ("umeng".equals(umeng)) {
            setSwipeBackEnable(false);
        }
        BaseActivity.initDeviceId(this);

        // Any non-empty umeng value ends the "pushopen" session, not only the value "umeng".
        if (!TextUtils.isEmpty(umeng)) {
            StatisticsHelper.endSession(this, "pushopen");
        }

        ImageLoader.getInstance().resume();
        ActivityStack.getInstance().push(this);

        //获取屏幕宽、高
        mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        // densityDpi holds the dots-per-inch bucket, such as 480, not a scale factor such as 3.0.
        density = metrics.densityDpi;
        umSocialService.c().p();

        /**
         * 自动切换数据连接
         */
        SharedPreferences config = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // The flag is stored as the string "true", not as a boolean. The resulting access_mode is
        // either "network" or "local".
        String autoswitchToLocal = config.getString("auto_switch_to_local", "");
        if ("true".equals(autoswitchToLocal)) {
            SharedPreferences.Editor editor = config.edit();
            if (NetStateCache.isNetworkConnected(this)) {
                editor.putString("access_mode", "network");
                editor.commit();
            } else {
                editor.putString("access_mode", "local");
                editor.commit();
            }
        }

    }

    public static void initDeviceId(Context context) {
        deviceId = ((TelephonyManager) context
                .getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        // getDeviceId can return null. A UUID from DeviceIdProvider is then used instead, so
        // deviceId is never null after this method.
        if (deviceId == null) {
            deviceId = new DeviceIdProvider(context).getDeviceUuid().toString();
        }

    }

    @Override
    protected void onDestroy() {
        is_active = false;
        if (helper != null) {
            helper.dismiss();
        }
        ActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.pauseStats(this);
    }

    @Override
    protected void onResume() {
        // setToDefaults sets fontScale to 1 and the other fields to defaults. This is applied
        // before super.onResume, so text is laid out without the system font-size scaling.
        Resources res = getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());

        super.onResume();

        /**
         * 显示流量提醒
         */
        SharedPreferences config = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        int mobileCount = config.getInt("mobile_count", 0);
        // The prompt needs four things: the home key was pressed, mobile_count is not 2, the
        // device is connected, and the connection is not Wi‑Fi. homeKeyPressed is cleared
        // afterwards, so only the first screen resumed after returning from home can show it.
        if (MainActivity2.homeKeyPressed && mobileCount != 2
                && !NetStateCache.isWifi(this)
                && NetStateCache.isNetworkConnected(this)) {
            MainActivity2.getInstance().promptMobileDataOnce(this);
        }
        StatisticsHelper.resumeStats(this);
        MainActivity2.homeKeyPressed = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 查看是否联网
     */
    public boolean isNetWork(Context context) {
        // The result is true only when an active network exists and reports itself available. It
        // is false when there is no manager or no active network.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null
                && connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 查看wifi是否激活
     */
    public boolean isWifiActive(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }

        // All networks are scanned for one whose type name is "WIFI" and that is connected. An
        // active mobile connection alone gives false.
        NetworkInfo[] info = connManager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getTypeName().equals("WIFI")
                        && info[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否允许数据连接
     */
    public boolean isAccessNetInMobile(Context context) {
        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        String accessNet = preferences.getString("access_network_mode_in_mobile",
                "");
        // The setting is stored as the string "true". A missing key gives "" and therefore false.
        if ("true".equals(accessNet)) {
            return true;
        }
        return false;
    }

    /**
     * 显示数据请求的弹出框
     */
    public void showLoading() {
        if (helper == null) {
            helper = new LoadingDialogHolder(this);
        }
        // The holder is reused across calls, and dismiss runs before show so each call starts from
        // a dismissed state.
        helper.dismiss();
        helper.show();
    }

    /**
     * 关闭数据请求对应的弹出层
     */
    public void closeLoading() {
        // If no holder exists yet, one is created just so dismiss can be called on it; this keeps
        // the method from failing when closeLoading comes first.
        if (helper == null) {
            helper = new LoadingDialogHolder(this);
        }
        helper.dismiss();
    }


    /**
     * 获得状态栏的高度
     */
    public int getStatusHeight(Activity activity) {
        // frame.top can be 0 before the window is laid out. In that case the height is read
        // through reflection from the internal status_bar_height dimension. Any failure there
        // leaves the result at 0.
        int statusHeight = 0;
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        statusHeight = frame.top;
        if (0 == statusHeight) {
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int statusBarResId = Integer.parseInt(dimenClass
                        .getField("status_bar_height").get(dimen)
                        .toString());
                statusHeight = activity.getResources()
                        .getDimensionPixelSize(statusBarResId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(c_2.a(newBase));
    }

    @Override
    public void finish() {

        // When the screen was opened with umeng "umeng" and MainActivity2 has no instance,
        // MainActivity2 is started with the same extra before this screen closes.
        if ("umeng".equals(umeng)) {
            if (MainActivity2.instance == null) {
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity2.class);
                intent.putExtra("umeng", "umeng");
                startActivity(intent);
            }
        }

        // Otherwise, when MainActivity2 has no instance it is started plainly. When it has an
        // instance, it is started again only if the url extra equals the literal "url_link".
        if (MainActivity2.instance == null && !"umeng".equals(umeng)) {
            startActivity(new Intent(getApplicationContext(), MainActivity2.class));
        } else {
            if (MainActivity2.instance != null && "url_link".equals(url)) {
                startActivity(new Intent(getApplicationContext(),
                        MainActivity2.class));
            }
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When no user is logged in, this shows a toast, opens LoginActivityV2 and returns false, so
     * callers should stop their action on false.
     */
    public boolean checkLogin() {
        if(!UserSession.getInstance().isLoggedIn()) {
            Toast.makeText(this, "您尚未登录，需要登录后才能进行操作哦", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivityV2.class));
            return false;
        }
        return true;
    }
}
