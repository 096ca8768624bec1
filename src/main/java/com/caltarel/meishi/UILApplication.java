/*
 * Sets up process-wide state once when the app starts. onCreate stores the instance for
 * getInstance, reads screen size, configures the font, speech, Baidu location and image loader
 * libraries, and on the first run in the process also seeds defaults in the "config" preferences.
 * Static fields (appConfig, dataManager, the detail caches) and the LocationInfo values written by
 * the location listener are shared app-wide. getInstance returns null until onCreate has run, so
 * the static helpers such as isWeChatInstalled depend on that order.
 */
package com.caltarel.meishi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.iflytek.cloud.SpeechUtility;
import com.caltarel.meishi.adapter.TopicListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.net.ApiClient;
import com.caltarel.meishi.net.RequestManager;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.DishCookDetailOtherInfoResult;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.LocationInfo;
import com.caltarel.meishi.util.NetStateCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UILApplication extends Application
{

	/**
	 * Does a linear scan of all installed packages and returns true on the first exact name match.
	 * It returns false for a null or empty name or a null package list.
	 */
	public boolean isPackageInstalled(String packagename)
	{
		if (TextUtils.isEmpty(packagename)) return false;

		PackageManager mPackageManager = getPackageManager();
		List<PackageInfo> pList = mPackageManager.getInstalledPackages(0);
		List<String> installedlist = new ArrayList<String>();
		if (pList == null )
		{
			return false;
		}
		for (int i = 0; i < pList.size(); i++) {
			PackageInfo packageInfo = pList.get(i);
			String pkgName = packageInfo.packageName;
			if ((null != pkgName) && pkgName.equals(packagename)) {
				return true;

			}
			installedlist.add(pkgName);
		}
		return false;

	}

	public static boolean isWeChatInstalled()
	{
		return getInstance().isPackageInstalled("com.tencent.mm");
	}

	public static boolean isQqInstalled()
	{
		// True if either package name is installed. When the first one is absent, the installed
		// list is fetched and scanned a second time.
		return getInstance().isPackageInstalled("com.qzone") || getInstance().isPackageInstalled("com.tencent.mobileqq");
	}


	public LocationClient locationClient;
	public LocationListener locationListener;


    SharedPreferences preferences;

    public static UILApplication getInstance() {
        return instance;
    }

    /**
     * Assigned when the object is constructed, before onCreate runs.
     */
    public PublishManager requestManager = PublishManager.getInstance();

    //获取屏幕的大小
    public int screenWidth;
    public int screenHeight;

    private final String fontPath = "fonts/FZXiHei-YS01.ttf";

    /**
     * Must run after screenWidth is read in onCreate, otherwise TopicListAdapter.totalWidth would
     * be 0. The dp values become pixels, for example 6dp at 3x density gives 18px.
     */
    private void initDisplayDimens(Context context)
    {
        TopicListAdapter.totalWidth = screenWidth;
        TopicListAdapter.padding = DensityUtils.dip2px(context, 80.0F);
        TopicListAdapter.gap = DensityUtils.dip2px(context, 6.0F);
        TopicListAdapter.maxImageWidth = DensityUtils.dip2px(context, 200.0F);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code later in onCreate that calls getInstance, such as initSpeech, gets a
        // non-null result.
        instance = this;

        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);


        c.a.a.a.b.a(new c.a.a.a.b.a()
                .a(fontPath)
                .a(R.attr.fontPath)
                .c());

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        initDisplayDimens(this);

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();


        // appConfig is built before dataManager because ApiClient.create takes it as its argument.
        appConfig = RequestManager.getInstance(getApplicationContext());
        dataManager = ApiClient.create(appConfig);

        initSpeech();

        initLocation();

        StatisticsHelper.disableStats(this);

		initImageLoader();


        // The static flag keeps this block to a single run while the class stays loaded.
        if (!initialized) {
            initialized = true;
            CrashHandler.getInstance().init(this);
            AdConfigManager.getInstance(this);
            NetStateCache.refreshNetState(this);
            SharedPreferences.Editor editor = preferences.edit();

            // Overwritten on every first run from the connectivity state at launch, so it reflects
            // startup and does not follow later changes.
            if (NetStateCache.isNetworkConnected(this)) {
                editor.putString("access_mode", "network");
                editor.commit();
            } else {
                editor.putString("access_mode", "local");
                editor.commit();
            }
            // Seeded only when missing or empty, so a value the user has already set is kept.
            if ("".equals(preferences.getString("auto_switch_to_local", ""))) {
                editor.putString("auto_switch_to_local", "true");
                editor.commit();
            }
            if ("".equals(preferences.getString("load_image_in_moblie", ""))) {
                editor.putString("load_image_in_moblie", "true");
                editor.commit();
            }

            UserSession.getInstance().restoreUser(this);


            String user_number = preferences.getString("app_user_number", null);
            // A missing or empty user number is replaced with the default "10000000".
            if (user_number == null || "".equals(user_number)) {
                editor.putString("app_user_number", "10000000");
                editor.commit();
            }
            // Stores the pixel width, height and densityDpi of the default display in the
            // AppConstants fields.
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            AppConstants.netRetryCount = outMetrics.widthPixels;
            AppConstants.syncRetryCount = outMetrics.heightPixels;
            AppConstants.downloadRetryCount = outMetrics.densityDpi;


            // 获取图片宽度
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the dimensions are decoded and no bitmap is allocated, so outWidth is the
            // drawable's pixel width at this device's density.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.quot_left,
                    options);
            AppConstants.loadRetryCount = options.outWidth;
        }
        // Outside the guard, so it runs on every onCreate.
        CityRepository.getInstance();

        // Initializes the feedback API with the app context and the given key.
        FeedbackAPI.initAnnoy(this, "YOUR_FEEDBACK_APP_KEY");

    }

    public String deviceId;
    public static RequestManager appConfig;
    public static ApiClient dataManager;

    /**
     * Builds a comma-separated key=value parameter string, "appid=...,engine_mode=msc", for
     * SpeechUtility.
     */
    private void initSpeech() {
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_SPEECH_APP_ID");
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(UILApplication.getInstance(),
                param.toString());
    }



    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Records only the first fix and then stops the client. Coordinates are stored as
            // strings by concatenation, for example 31.23 becomes "31.23", and are cached in
            // preferences under "lat" and "lon".
            if (locationClient.isStarted()) {
                locationClient.stop();
                double latitude = location.getLatitude();
                double lontitude = location.getLongitude();
                LocationInfo.latitude = "" + latitude;
                LocationInfo.longitude = "" + lontitude;
                locationInfo = "Latitude:" + latitude + "  Longitude:" + lontitude;

                // 存储或者更改位置缓存
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lat", latitude + "");
                editor.putString("lon", lontitude + "");
                editor.commit();
            } else {
                // A callback that arrives after the client has stopped records a failure message
                // and stores no coordinates.
                locationInfo = "Can't access your location";
                locationClient.stop();
            }

        }

        /**
         * Holds the text of the last location result. It stays null until the first callback
         * arrives.
         */
        public String locationInfo;

    }

    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationListener();
        // The listener is registered before start so the first location result reaches it.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    class ImageKeyGenerator implements FileNameGenerator {
        @Override
        public String generate(String imageUri) {
            // The cache file name is the helper's extensionless name for the URI plus ".0", so
            // URIs that map to the same name share one disk file.
            return ImageLoaderHelper.getFileNameWithoutExtension(imageUri) + ".0";
        }
    }

    private void initImageLoader() {
        // Uses 3 loader threads and LIFO ordering, so the most recently requested images load
        // first. It keeps one size per URI in memory, decodes images to at most 640x800 for the
        // memory cache, and pairs an unbounded disk cache in cacheDir with a weak-reference memory
        // cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
                .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(640, 800)
                .diskCache(new UnlimitedDiskCache(ImageCacheHelper.cacheDir))
                .memoryCache(new WeakMemoryCache())
                .build();
        // Must run before any ImageLoader display or load call elsewhere in the app.
        ImageLoader.getInstance().init(config);
    }

    private static UILApplication instance;
    public static boolean initialized;
    /**
     * Process-wide caches keyed by String. They are plain HashMaps with no synchronization and
     * live as long as the process.
     */
    public static HashMap<String, DishCookDetailOtherInfoResult> dishDetailMap =
            new HashMap<String, DishCookDetailOtherInfoResult>();
    public static HashMap<String, CookDetailResult> cookDetailMap =
            new HashMap<String, CookDetailResult>();

}
