/*
 * Checks a remote endpoint for a newer app version, downloads the APK in resumable chunks over
 * Wi-Fi, verifies it by MD5 and offers to install it; when no update exists it can instead offer
 * to import offline data packages. checkUpdate drives the flow: a higher version leads to
 * showUpdateDialog if a matching file is already on disk, otherwise to downloadInBackground, whose
 * worker thread runs downloadFile. Worker threads never touch views directly; they send messages
 * or post runnables to messageHandler, which runs on the thread that built the updater. The resume
 * offset lives in the "Down_Size" preferences, and static flags keep update checks and imports
 * from overlapping.
 */
package com.caltarel.meishi.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.CheckUpdateResult;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DeviceHelper;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.StorageUtils;
import com.caltarel.meishi.view.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUpdater {

    /**
     * Used for preferences, toasts, dialogs and starting the installer; dialogs are shown only
     * when it is an Activity.
     */
    Context context;

    private Toast toast;

    /**
     * Read between downloaded chunks and before verification; when true the copy loop stops and
     * the MD5 check and completion message are skipped.
     */
    boolean cancelled;

    /**
     * Holds the key "apk_size", the number of APK bytes already written, which is the resume
     * offset for the next download attempt.
     */
    private SharedPreferences downloadPrefs;

    /**
     * Filled on the import thread; maps each offline package key to an int status, where 100 means
     * pending and -100 means imported.
     */
    SharedPreferences packagePrefs;

    /**
     * Maps the same package keys to display names shown in the import dialog.
     */
    SharedPreferences nameMapPrefs;

    /**
     * Status value stored in packagePrefs for a package that has been downloaded but not yet
     * imported.
     */
    final int STATUS_PENDING = 100;
    final int MSG_DOWNLOAD_DONE = 101;

    /**
     * arg1 carries the current progress and arg2 the maximum, so the bar's range can change per
     * package.
     */
    final int MSG_PROGRESS = 200;
    final int MSG_PACKAGE_NAME = 300;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the ApkUpdater; worker threads use it to reach that thread for dialogs and view
     * updates.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_DONE:
                    File file = (File) msg.obj;
                    showUpdateDialog(file);
                    break;
                case MSG_PROGRESS:
                    if (progressBar != null) {
                        int progress = msg.arg1;
                        progressBar.setMax(msg.arg2);
                        progressBar.setProgress(progress);
                    }
                    break;
                case MSG_PACKAGE_NAME:
                    String str = (String) msg.obj;
                    if (str != null) {
                        // For "2/5@@Soups" the count label shows "2/5" and the name label "Soups";
                        // a string without "@@" only sets the count.
                        String[] s = str.split("@@");
                        if (s.length > 0)
                            countView.setText(s[0]);
                        if (s.length > 1)
                            packageNameView.setText(s[1]);
                    }
                    // Clears the bar so each package starts from zero.
                    progressBar.setProgress(0);
                    break;
                default:
                    break;
            }
        }

    };

    boolean pendingUpdate = false;

    public ApkUpdater(Context context) {
        this.context = context;
        downloadPrefs = UILApplication.getInstance().getSharedPreferences("Down_Size",
                Context.MODE_PRIVATE);
    }

    /**
     * A null url is ignored; each call starts a fresh thread, and because downloadFile is
     * synchronized, overlapping calls on the same instance run one after another.
     */
    private void downloadInBackground(final String url, final String md5) {
        if (url != null) {
            new Thread() {
                public void run() {
                    // Each thread is new, so Looper.prepare runs exactly once on it and cannot
                    // throw for a second preparation.
                    Looper.prepare();
                    downloadFile(url, md5);
                }
            }.start();
        }
    }

    /**
     * True only while downloadFile is running; the finally block resets it on every exit path.
     */
    boolean downloading;

    /** Resumable download of the APK; the saved byte count is kept in "apk_size". */
    private synchronized void downloadFile(final String url, final String md5) {

        // Resumes from the saved byte count, appends to the file named after the URL's last path
        // segment, then verifies the whole file against the expected MD5 and sends
        // MSG_DOWNLOAD_DONE on a match.
        downloading = true;

        File dir = new File(AppConstants.externalDataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // For a URL ending in "/app-2.apk" the file is "app-2.apk"; with no slash lastIndexOf
        // gives -1, index becomes 0 and the whole string is used.
        int index = url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);

        File file = new File(dir, fileName);

        try {
            // A new or empty file cannot hold resumed bytes, so the offset is forced back to zero
            // before the request is built.
            if (!file.exists()) {
                Editor editor = downloadPrefs.edit();
                editor.putLong("apk_size", 0);
                editor.commit();
                file.createNewFile();
            } else if (file.length() == 0){
                Editor editor = downloadPrefs.edit();
                editor.putLong("apk_size", 0);
                editor.commit();
            }

            URL uriOrigin = new URL(url);
            long firstLength = downloadPrefs.getLong("apk_size", 0);
            HttpURLConnection conn = (HttpURLConnection) uriOrigin
                    .openConnection();
            conn.setAllowUserInteraction(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Asks the server for only the bytes after those already saved, so an interrupted
            // download continues where it stopped.
            conn.setRequestProperty("Range", "bytes=" + firstLength + "-");
            // Total size is the remaining length plus the saved offset: with 1000 bytes saved and
            // 4000 remaining, length is 5000. An unknown length of -1 makes length smaller than
            // the offset, which leads to the discard branch.
            long length = conn.getContentLength() + firstLength;

            // Only fetches when bytes remain; otherwise the saved state no longer matches the
            // server.
            if (firstLength < length) {
                InputStream is = conn.getInputStream();

                RandomAccessFile oss = new RandomAccessFile(file, "rw");
                // Writes continue at the saved offset, so earlier bytes of the file are kept.
                oss.seek(firstLength);

                byte[] buffer = new byte[1024 * 5];
                int len;
                StringBuilder sb = new StringBuilder();
                conn.connect();
                double progress_count;
                // Bytes are copied only on Wi-Fi; on another network the streams are closed and
                // the partial file is left for a later attempt.
                if (!cancelled && NetStateCache.isWifi(context)) {
                    while ((len = is.read(buffer)) > 0 && !cancelled) {
                        sb.delete(0, sb.length());
                        oss.write(buffer, 0, len);
                        firstLength += len;
                        // The offset is committed after every chunk, so a crash or cancel loses at
                        // most the chunk being written.
                        Editor editor = downloadPrefs.edit();
                        editor.putLong("apk_size", firstLength);
                        progress_count = (double) firstLength / (double) length;
                        progress_count *= 100;
                        sb.append("length:");
                        sb.append((int) progress_count);
                        editor.commit();
                    }
                }
                oss.close();
                is.close();
            } else {
                // Discards the file and offset when the saved count is at or beyond the server's
                // total.
                file.delete();
                Editor editor = downloadPrefs.edit();
                editor.putLong("apk_size", 0);
                editor.commit();
                // Restarts once from zero; the recursive call sees an offset of 0, so it cannot
                // take this branch again for the same reason.
                if (firstLength > 0) downloadFile(url,md5);
            }

            // Verification also runs after a partial copy; an incomplete file simply fails the
            // comparison.
            if (!cancelled) {
                String _md5File = computeMd5(file);
                if (_md5File != null && _md5File.equals(md5)) {
                    Message msg = Message.obtain();
                    msg.obj = file;
                    msg.what = MSG_DOWNLOAD_DONE;
                    messageHandler.sendMessage(msg);
                } else {
                    // A mismatch on a partial file keeps it for resuming, while a complete file
                    // that fails the check is deleted so the next attempt starts over.
                    if (firstLength >= length) {
                        file.delete();
                        Editor editor = downloadPrefs.edit();
                        editor.putLong("apk_size", 0);
                        editor.commit();
                    }
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL leaves the file and offset untouched and only shows a toast on the
            // handler's thread.
            e.printStackTrace();
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, "下载地址有误", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (IOException e) {
            // Any I/O failure deletes the partial file and resets the offset, so the next attempt
            // downloads from the beginning.
            file.delete();
            Editor editor = downloadPrefs.edit();
            editor.putLong("apk_size", 0);
            editor.commit();
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, "网络很差，请重试。", Toast.LENGTH_SHORT).show();

                }
            });
            e.printStackTrace();
        } finally {
            downloading = false;
        }

    }

    /**
     * Last version response; its description and URL feed the install dialog and download.
     */
    CheckUpdateResult updateResult;
    String updateDescription = "";

    private void showUpdateDialog(final File file) {
        // Nothing is shown when the context is not an Activity or the Activity is finishing, since
        // a dialog needs a live window.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {

            new AlertDialog.Builder(context)
                    .setTitle("发现版本更新，是否安装更新？")
                    .setMessage(updateDescription)
                    .setPositiveButton("立即更新",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Starting the installer leaves the file in place; it is
                                    // deleted only by a later failed download.
                                    installApk(file);
                                }
                            })
                    .setNegativeButton("以后再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }

    }

    /**
     * Opens the system package installer on a file URI; FLAG_ACTIVITY_NEW_TASK lets the call work
     * even when context is not an Activity.
     */
    private void installApk(File file) {
        Intent intent2 = new Intent();
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.setAction(Intent.ACTION_VIEW);
        intent2.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent2);
    }

    /**
     * Static, so it blocks a second check from any instance while a request is in flight.
     */
    static boolean checkingUpdate = false;

    static Handler handler = new Handler();

    /**
     *
     * @param isShowToast
     *            是否显示已是最新版的提示
     */
    public void checkUpdate(final boolean isShowToast, final boolean isCheckOfflinePack) {

        // A call made while a check is running returns without doing anything, including no toast.
        if (!checkingUpdate) {

            checkingUpdate = true;
            // Built from the installed version name and a device id and passed to the request
            // together with the channel parameters.
            String s = "Version:cookio"
                    + CommonUtils.getVersionName(context) + ";" + "udid:"
                    + DeviceHelper.getDeviceId2(context);

            Map<String, String> headers = new HashMap<>();
            try {
                // Basic credentials are added only when a user is logged in; the header map is
                // built but not passed to the request below.
                if (UserSession.getInstance().userInfo != null)
                    headers.put("Authorization",
                            "Basic " + Base64Encoder.encode(
                                    (UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                                            .getBytes("utf-8")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Channel parameters come from the app's manifest meta-data, read through CommonUtils.
            UILApplication.dataManager.request("https://api.cookio.example/android_version.php", CheckUpdateResult.class, s,
                    ApiRequestParams.buildChannelParams(CommonUtils.getMetaDataValue(context, "UMENG_CHANNEL")),
                    new ContextResponseListener(context, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            if (response != null
                                    && response instanceof CheckUpdateResult) {
                                updateResult = (CheckUpdateResult) response;
                                // The server separates lines with "||"; they become newlines for
                                // the dialog message.
                                if (updateResult.description != null)
                                    updateDescription = updateResult.description
                                            .replace("||", "\n");
                                if (isNewerVersion(updateResult.version)) {
                                    if (context != null
                                            && context instanceof Activity) {

                                        hostActivity = (Activity) context;
                                    }
                                    File dir = new File(AppConstants.externalDataDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    // Derives the file name exactly as downloadFile does, so both
                                    // look at the same file.
                                    int index = updateResult.url
                                            .lastIndexOf("/") + 1;
                                    String fileName = updateResult.url
                                            .substring(index);

                                    File file = new File(dir, fileName);

                                    // An existing file whose MD5 matches is offered for install at
                                    // once; any other state leads to a Wi-Fi-only download that
                                    // resumes from the saved offset.
                                    if (file.exists()) {
                                        String md5File = computeMd5(file);
                                        if (md5File != null
                                                && md5File.equals(updateResult.md5)) {

                                            showUpdateDialog(file);
                                        } else {
                                            if (NetStateCache.isWifi(context))
                                                downloadInBackground(
                                                        updateResult.url,
                                                        updateResult.md5);
                                        }
                                    } else {
                                        if (NetStateCache.isWifi(context))
                                            downloadInBackground(
                                                    updateResult.url,
                                                    updateResult.md5);
                                    }

                                } else {
                                    if (isShowToast) {
                                        Toast.makeText(
                                                context,
                                                "当前版本（V"
                                                        + CommonUtils.getVersionName(context)
                                                        + "）是最新版本，感谢您对厨趣的支持！^^",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    // Offline packages are offered only when the app is already
                                    // current, so an update prompt and an import prompt never
                                    // appear from the same check.
                                    if (isCheckOfflinePack) {
                                        promptOfflineImport();
                                    }
                                }
                                // Cleared on both the success and error paths so later checks can
                                // run.
                                checkingUpdate = false;

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    checkingUpdate = false;
                }
            });

        }
    }

    /**
     * Scans packagePrefs on a worker thread for pending packages whose archive exists and, if any
     * are found, asks on the UI thread whether to import them.
     */
    private void promptOfflineImport() {
        // importRunning is set on the worker thread, so two calls in quick succession can both
        // pass this check before either sets it.
        if (importRunning)
            return;

        new Thread() {
            public void run() {
                Looper.prepare();
                // Stays true until the user answers the dialog or no pending packages are found.
                importRunning = true;
                packagePrefs = context.getSharedPreferences("data_package", Context.MODE_PRIVATE);
                nameMapPrefs = context.getSharedPreferences("data_package_name_map", Context.MODE_PRIVATE);
                final Map<String, ?> ds = packagePrefs.getAll();
                final List<String> pendingImportPackages = new ArrayList<String>();
                for (String s : ds.keySet()) {
                    // Every value in "data_package" must be an Integer; the comparison below
                    // unboxes it, so a non-int or null value would throw.
                    Integer f = (Integer) ds.get(s);
                    if (f == STATUS_PENDING) {
                        String packName = CommonUtils.parseNameParam(s);
                        // A pending entry counts only if its archive is still present under the
                        // Temp/down folder of the external data dir.
                        File f1 = new File(AppConstants.externalDataDir + "Temp/down/" + packName);
                        if (f1.exists()) {
                            pendingImportPackages.add(s);
                        }
                    }
                }

                if (pendingImportPackages.size() > 0) {
                    final String message = "发现您有" + pendingImportPackages.size() + "个离线数据包未安装，是否现在导入？";
                    // Dialogs must be built on the UI thread; this thread's Looper is never run,
                    // so the static main activity instance is used to get there.
                    MainActivity2.instance.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("立即导入", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cleared as soon as the import starts, not when it
                                            // finishes.
                                            importPackages(pendingImportPackages);
                                            importRunning = false;

                                        }
                                    })
                                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            importRunning = false;

                                        }
                                    }).show();
                        }
                    });
                } else {
                    importRunning = false;
                }
            };
        }.start();

    }

    /**
     * Static guard shared by all instances so only one import prompt is active.
     */
    public static boolean importRunning = false;

    /**
     * Import progress views; importPackages assigns them and the handler reads them, so
     * MSG_PROGRESS and MSG_PACKAGE_NAME must only arrive after it has run.
     */
    AlertDialog progressDialog;
    TextView countView;
    RoundProgressBar progressBar;
    TextView packageNameView;

    private void importPackages(final List<String> pendingImportPackages) {
        // The dialog is shown before its window content is replaced, because show() creates the
        // window that setContentView needs.
        progressDialog = new AlertDialog.Builder(context).create();
        progressDialog.setCancelable(false);
        progressDialog.show();

        Window window = progressDialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Stretches the dialog to fill the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        View view = View.inflate(context, R.layout.dialog_content_add_update_package, null);
        window.setContentView(view);

        progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        progressBar.setMax(100);
        packageNameView = (TextView) view.findViewById(R.id.tv_package_name);
        countView = (TextView) view.findViewById(R.id.tv_count);
        // Shows "1/total" before the worker sends the first package message.
        countView.setText("1/" + pendingImportPackages.size());

        new Thread() {
            public void run() {
                Looper.prepare();
                int failedCount = 0;
                int successCount = 0;
                // Packages are imported one at a time in list order on a worker thread, each
                // announced through MSG_PACKAGE_NAME before its extraction starts.
                for (int i = 0; i < pendingImportPackages.size(); i++) {
                    Message m = new Message();
                    m.what = MSG_PACKAGE_NAME;
                    m.obj = (i + 1) + "/" + pendingImportPackages.size() + "@@" +
                            nameMapPrefs.getString(pendingImportPackages.get(i), "");
                    messageHandler.sendMessage(m);

                    final String pkg = pendingImportPackages.get(i);
                    String packName = CommonUtils.parseNameParam(pkg);
                    final int index = i;

                    // The listener's callbacks touch the dialog and preferences directly, so they
                    // run on whatever thread StorageUtils calls them from.
                    boolean extracted = new StorageUtils().extractAndImportArchive(context, packName, new StorageUtils.ProgressListener() {

                        @Override
                        public void onProgress(int progress, int max) {
                            // Zero progress is not forwarded, so the bar is not redrawn before any
                            // work is done.
                            if (progress > 0) {

                                Message m = new Message();
                                m.what = MSG_PROGRESS;
                                m.arg1 = progress;
                                m.arg2 = max;
                                messageHandler.sendMessage(m);
                            }
                            if (progress == max) {

                                // Only the last package's completion closes the dialog; earlier
                                // packages keep it open.
                                if (index == pendingImportPackages.size() - 1) {
                                    progressDialog.dismiss();
                                }
                                if (progress > 0) {
                                    Editor e = packagePrefs.edit();
                                    // Marking the package -100 means it no longer equals
                                    // STATUS_PENDING, so later scans skip it.
                                    e.putInt(pkg, -100);
                                    e.commit();
                                }
                            }
                        }
                    });
                    // The count follows the return value, independent of whether the listener
                    // reached its final progress.
                    if (extracted) {
                        successCount++;
                    } else {
                        failedCount++;
                    }
                }

                // The summary toast is posted after every package has been processed, e.g. "3 … 1
                // …" for three successes and one failure.
                final String message = successCount + " 个包导入成功，" + failedCount + " 个包导入失败。";
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }.start();

    }

    /**
     * Compares dot-separated version names: a new version with more parts is always newer; with
     * equal part counts the first differing numeric part decides; fewer parts always counts as not
     * newer.
     */
    private boolean isNewerVersion(String newVersion) {
        if (newVersion != null) {
            String oldVersion = CommonUtils.getVersionName(context);
            String[] new_vs = newVersion.split("\\.");
            String[] old_vs = oldVersion.split("\\.");
            if (new_vs.length > old_vs.length) {
                return true;
            } else if (new_vs.length == old_vs.length) {
                // For "1.2.10" against "1.2.9" the parts 1 and 2 are equal and 10 > 9 returns
                // true; equal versions fall through to false.
                for (int i = 0; i < new_vs.length; i++) {
                    try {
                        int a = Integer.parseInt(new_vs[i]);
                        int b = Integer.parseInt(old_vs[i]);
                        if (a > b) {
                            return true;
                        } else if (a < b) {
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric part is skipped and the comparison continues with the next
                        // part.
                        e.printStackTrace();
                    }

                }
            }
        }
        return false;

    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, or null if the file is absent or reading
     * fails.
     */
    public static String computeMd5(File file) {
        String _i = null;
        if (file.exists() || file.isFile()) {
            MessageDigest messagedigest;

            byte bytes[] = new byte[1024];
            int h;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                FileInputStream fin = new FileInputStream(file);
                while ((h = fin.read(bytes, 0, 1024)) != -1) {
                    messagedigest.update(bytes, 0, h);
                }
                fin.close();
                // Signum 1 makes the digest a non-negative number, so the hex string has no minus
                // sign.
                BigInteger bi = new BigInteger(1, messagedigest.digest());
                String _tmp = bi.toString(16);
                // toString(16) drops leading zeros, so a 30-digit result gets two "0"s prepended
                // to reach 32.
                int j = 32 - _tmp.length();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < j; i++) {
                    sb.append("0");
                }
                _i = sb.append(_tmp).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Null is returned both for a missing file and for any exception, so callers compare with
        // a null check first.
        return _i;
    }

    /**
     * Set to the context when an update is found and the context is an Activity.
     */
    Activity hostActivity = null;

    /**
     * Returns the UTF-8 form-encoded string, or the input unchanged if the encoding fails.
     */
    public String urlEncode(String requestString) {
        try {
            requestString = URLEncoder.encode(requestString, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return requestString;
    }
}
