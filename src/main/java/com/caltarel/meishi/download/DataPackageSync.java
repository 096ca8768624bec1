/*
 * Reports the state of locally stored data packages to the server and records whether the server
 * announces an update. start2 runs collectLocalPackages on a background thread. That method reads
 * each package's progress from the data_package preferences and turns it into an entry made of the
 * value stored under the same key in data_package_dvs plus a status suffix. The entries are joined
 * with semicolons. requestPackageList sends that string with the device flag parameters. When the
 * reply is a DataPackageResult with code 2, it sets has_data_package_update in the config
 * preferences and broadcasts a message-count change.
 */
package com.caltarel.meishi.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DataPackageResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DeviceHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 汇报本地数据包状态，并获取可下载数据包列表
 */
public class DataPackageSync {
    Context context;
    SharedPreferences dataPrefs;
    SharedPreferences configPrefs;
    /**
     * Uses the same keys (package URLs) as dataPrefs and holds the identifier sent for each
     * package; a package with no entry here is never reported.
     */
    SharedPreferences dataPackageDvsPrefs;
    /**
     * Last DataPackageResult received; stays null until a reply of that type arrives.
     */
    DataPackageResult result;

    /**
     * Opens the three preference files once. The context is kept for version and device info and
     * for broadcasts from the response callback.
     */
    public DataPackageSync(Context context) {
        this.context = context;
        dataPrefs = context.getSharedPreferences("data_package", Context.MODE_PRIVATE);
        configPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        dataPackageDvsPrefs=context.getSharedPreferences("data_package_dvs",Context.MODE_PRIVATE);
    }

    public void start2() {
        new Thread() {
            @Override
            public void run() {
                // Gives this thread a Looper; loop() is never called here, so the thread ends once
                // collectLocalPackages returns.
                Looper.prepare();
                collectLocalPackages();
            }
        }.start();
    }

    private void requestPackageList(String packageStates) {
        // For example "Version:meishij" followed by the version name, then ";udid:" and the device
        // id.
        String userAgent = "Version:meishij" + CommonUtils.getVersionName(context) + ";udid:" + DeviceHelper.getDeviceId2(context);
        Map<String, String> mReqMap = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                String authenStr = "" + UserSession.getInstance().userInfo.email
                        + ":" + UserSession.getInstance().userInfo.password;
                mReqMap.put("Authorization",	"Basic " + Base64Encoder.encode(authenStr.getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The status string, for example "a:4;b:3", is passed to buildDeviceFlagParams with "1".
        // An empty string is sent when no package qualifies.
        UILApplication.dataManager.request("http://api.example/v5/packlist.php", String.class, userAgent, ApiRequestParams.buildDeviceFlagParams(packageStates, "1"), new ContextResponseListener(context, "") {
            @Override
            public void onBaseResponse(Object result) {
                if (result != null && result instanceof DataPackageResult) {
                    DataPackageSync.this.result = (DataPackageResult) result;
                    if (DataPackageSync.this.result != null) {
                        // Only code 2 sets the update flag. Any other code leaves config as it
                        // was, including a flag set earlier.
                        if (DataPackageSync.this.result.code == 2) {
                            SharedPreferences.Editor editor = configPrefs.edit();
                            editor.putString("has_data_package_update", "true");
                            // commit writes synchronously, so the flag is stored before the
                            // broadcast below goes out.
                            editor.commit();
                            //通知数量变化
                            Intent intent = new Intent("com.caltarel.meishi.action.msg_num");
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    // Errors are ignored: no flag is set, nothing is broadcast and result keeps
                    // its previous value.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void collectLocalPackages() {//汇报本地数据包状态
        String dvsValue;
        String entry;
        StringBuilder sb = new StringBuilder();
        // getAll returns every stored key. The cast below expects every value to be an Integer,
        // matching the putInt writes in DownloadService.
        Map<String, ?> packages = dataPrefs.getAll();
        for (String key2:packages.keySet()) {
            int value = (Integer) packages.get(key2);
            // A value of 100 is reported with suffix 4, but only while the file named by the URL's
            // name parameter still exists under Temp/down.
            if (value == 100) {//下载完成
                if (key2 != null) {
                    // 获取文件名参数
                    String fileName = CommonUtils.parseNameParam(key2);
                    //下载的文件存在才上传
                    if (new File(AppConstants.externalMeishijDir + "Temp/down/"+fileName).exists()) {
                        dvsValue=dataPackageDvsPrefs.getString(key2, null);
                        if (dvsValue != null) {
                            entry = dvsValue + ":4";
                            sb.append(entry);
                            sb.append(";");
                        }
                    }
                }
            }
            else if (value == -100) {
                // A stored -100 is reported with suffix 5 without checking the file on disk.
                if (key2 != null) {
                    dvsValue=dataPackageDvsPrefs.getString(key2, null);
                    if (dvsValue != null) {
                        entry = dvsValue + ":5";
                        sb.append(entry);
                        sb.append(";");
                    }
                }
            }
            else if (value > 0 && value < 100) {
                // Values 1 to 99 are reported with suffix 3, except for the URL DownloadService is
                // fetching right now. A value of 0 or any other negative value is never reported.
                if (key2 != null && !key2.equals(DownloadService.currentUrl)) {//跳过正在下载的数据包
                    dvsValue=dataPackageDvsPrefs.getString(key2, null);
                    if (dvsValue != null) {
                        entry = dvsValue + ":3";
                        sb.append(entry);
                        sb.append(";");
                    }
                }
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing separator, so "x:4;y:3;" becomes "x:4;y:3".
            sb.deleteCharAt(sb.length() - 1);
        }
        requestPackageList(sb.toString());
    }

}
