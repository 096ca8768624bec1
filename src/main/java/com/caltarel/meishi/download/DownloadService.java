/*
 * Downloads data package files one at a time on a single worker thread, fed by start commands that
 * carry url, size and md5 extras. onStartCommand records the cancel flag and queues each new URL
 * with its expected size and MD5. It also updates the priority and normal pending counters and
 * starts a worker if none is alive. The worker takes the head of pendingQueue and runs
 * FileDownloader with progressListener. It exits when stopped, when idle for 15 seconds, or when a
 * newer service instance exists. progressListener stores and broadcasts progress; at 100 it checks
 * the file's MD5, then broadcasts an error or, once the queue is empty, an install notice. Most
 * state is static and shared with other classes, such as DataPackageSync reading currentUrl.
 */
package com.caltarel.meishi.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DownloadService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is static, so the most recently created instance's preferences are the ones
        // progressListener writes to.
        prefs = getApplicationContext().getSharedPreferences("data_package", Context.MODE_PRIVATE);
        stopped = false;
        // Becoming the current instance makes a worker started by an older service object exit on
        // its next pass.
        instance = this;
        idleSince = 0;
    }

    /**
     * synchronized keeps starts serialised. Both counters are reset so that leftover state from a
     * previous worker cannot block the new one.
     */
    private synchronized void startWorker() {
        idleSince = 0;
        activeCount = 0;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop polls without sleeping. Each pass clears currentUrl and checks the exit
                // conditions before looking for work.
                while (true) {
                    currentUrl = null;
                    if (stopped) {
                        idleSince = 0;
                        activeCount = 0;
                        worker = null;
                        return;
                    }
                    // A worker belonging to a replaced service object stops here and leaves
                    // downloading to the newer instance.
                    if (instance != null && DownloadService.this != instance) {
                        idleSince = 0;
                        activeCount = 0;
                        worker = null;
                        return;
                    }
                    if (idleSince != 0) {
                        long nowTime = System.currentTimeMillis();
                        // Idle timeout: if idleSince was set at time t and the current time is
                        // t+15001 ms, the worker clears its state and ends. The next start command
                        // creates a new one.
                        if (nowTime - idleSince > 15*1000) {
                            idleSince = 0;
                            activeCount = 0;
                            worker = null;
                            return;
                        }
                    }
                    // Starts the idle clock on a pass that finds nothing to do, so an empty queue
                    // alone can end the worker.
                    if (idleSince == 0) {
                        idleSince = System.currentTimeMillis();
                    }
                    // While a download is in progress, no other file is started. activeCount is
                    // decremented by progressListener at 100 or by the failure path below.
                    if (activeCount != 0) {
                        continue;
                    }
                    if (pendingQueue.size() > 0) {
                        idleSince = 0;
                        // This is the one-file limit: activeCount becomes 1 until the download
                        // finishes or fails.
                        activeCount += 1;//enable to download only one file
                        currentUrl = pendingQueue.remove(0);
                        // currentUrl is static and gets cleared by the loop and the listener, so
                        // the URL is copied into a local for the failure handling.
                        final String oldCurrentUrl = currentUrl;
                        try {
                            FileDownloader downloader = new FileDownloader();
                            downloader.download(DownloadService.this, oldCurrentUrl, sizes.get(oldCurrentUrl), progressListener);
                        } catch (IOException e) {
                            // On failure the slot is freed and the matching pending counter is
                            // decremented; both are guarded so they never drop below zero.
                            if (activeCount - 1 >= 0) activeCount -= 1;
                            currentUrl = null;

                            if (priorityUrls.contains(oldCurrentUrl)) {
                                if (priorityPendingCount > 0)
                                    priorityPendingCount -= 1;
                            }
                            else if (normalUrls.contains(oldCurrentUrl)) {
                                if (normalPendingCount > 0)
                                    normalPendingCount -= 1;
                            }
                            // 待下载队列为空时，通知可安装数据包
                            if (pendingQueue.size() == 0) {
                                // An empty queue triggers the install broadcast even after a
                                // failure; this broadcast carries no url or size extras.
                                Intent intent = new Intent("com.caltarel.meishi.action.downloaded_data_package_install");
                                getApplicationContext().sendBroadcast(intent);
                            }
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
            }
        });
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The cancel flag is stored for every URL. A canceled request is only recorded: it is
            // not queued and does not remove the URL from pendingQueue.
            boolean canceled = intent.getBooleanExtra("canceled", false);
            String url = intent.getStringExtra("url");
            String size = intent.getStringExtra("size");
            String md5 = intent.getStringExtra("md5");
            if (url != null && !"".equals(url)) {
                canceledMap.put(url, canceled);
                if (!canceled) {
                    // A URL that is downloading right now is ignored. Otherwise stopped is cleared
                    // so the worker keeps running.
                    if (!url.equals(currentUrl)) {
                        stopped = false;
                        // A URL already queued is not added again, so the counters move only once.
                        // sizes and md5s keep the values from the first request for that URL.
                        if (!pendingQueue.contains(url)) {
                            // Only URLs listed in priorityUrls or normalUrls change a counter; any
                            // other URL is queued without being counted.
                            if (priorityUrls.contains(url)) {
                                priorityPendingCount += 1;
                            }
                            else if (normalUrls.contains(url)) {
                                normalPendingCount += 1;
                            }

                            pendingQueue.add(url);
                            if (!sizes.containsKey(url))
                                sizes.put(url, Long.parseLong(size));
                            if (!md5s.containsKey(url))
                                md5s.put(url, md5);
                        }
                        if (worker != null) {
                            // A thread that is no longer alive is absent from getAllStackTraces,
                            // so a finished worker still referenced here gets replaced.
                            StackTraceElement[] stack = Thread.getAllStackTraces().get(worker);
                            if (stack == null) {
                                startWorker();
                            }
                        }
                        else {
                            startWorker();
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Called with a percentage and the URL. Writes and broadcasts are limited to one per second,
     * except that 100 always goes through.
     */
    DownloadListener2 progressListener = new DownloadListener2() {
        @Override
        public void onResult(int progress, String currentUrl) {
            long nowTime = System.currentTimeMillis();
            // For example, updates at 400 ms and 900 ms after the last write are skipped, while
            // one at 1200 ms is stored and broadcast.
            if (nowTime - lastProgressTime > 1000 || progress == 100) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(currentUrl, progress);
                editor.commit();

                //broadcast
                Intent intent = new Intent("com.caltarel.meishi.action.download.progress");
                intent.putExtra("url", currentUrl);
                intent.putExtra("progress", progress);
                getApplicationContext().sendBroadcast(intent);
                lastProgressTime = nowTime;

                // The counters drop before validation, so a file that fails the MD5 check still
                // leaves the pending counts.
                if (progress == 100) {
                    // 每下载完一个文件(不判断文件是否有效时)，需更新状态
                    if (priorityUrls.contains(currentUrl)) {
                        if (priorityPendingCount > 0)
                            priorityPendingCount -= 1;
                    }
                    else if (normalUrls.contains(currentUrl)) {
                        if (normalPendingCount > 0)
                            normalPendingCount -= 1;
                    }

                    boolean downloadedFileInvalid = false;
                    String name = CommonUtils.parseNameParam(currentUrl);
                    File downloadedFile = new File(AppConstants.externalMeishijDir + "Temp/down/", name);
                    if (!downloadedFile.exists()) {
                        downloadedFileInvalid = true;
                    }
                    else {
                        String oldMd5 = md5s.get(currentUrl);//expected md5
                        // A missing expected MD5 counts as invalid, so a download started without
                        // an md5 extra always fails the check.
                        if (TextUtils.isEmpty(oldMd5)) {
                            downloadedFileInvalid = true;
                        }
                        else {
                            String currentMd5 = computeMd5(downloadedFile);//current md5
                            if (TextUtils.isEmpty(currentMd5) || (!currentMd5.equals(oldMd5))) {
                                downloadedFileInvalid = true;
                            }
                        }
                    }

                    // An invalid file is deleted, and the error broadcast carries the same url,
                    // size and md5 extras that a start command uses.
                    if (downloadedFileInvalid) {
                        if (downloadedFile.exists()) {
                            downloadedFile.delete();//delete the invalid file
                        }

                        //download file is invalid
                        Intent i = new Intent("com.caltarel.meishi.action.downloaded_data_package_error");
                        i.putExtra("url", currentUrl);
                        i.putExtra("size", "" + String.valueOf(sizes.get(currentUrl)));
                        i.putExtra("md5", "" + md5s.get(currentUrl));
                        getApplicationContext().sendBroadcast(i);
                    }
                    else {
                        // A valid file moves to finishedUrls and is removed from both priority
                        // lists and the cancel map.
                        finishedUrls.add(currentUrl);
                        priorityUrls.remove(currentUrl);
                        normalUrls.remove(currentUrl);
                        canceledMap.remove(currentUrl);

                        // 待下载队列为空时，通知可安装数据包
                        if (pendingQueue.size() == 0) {
                            // The install notice goes out only when nothing else is waiting in the
                            // queue.
                            Intent i = new Intent("com.caltarel.meishi.action.downloaded_data_package_install");
                            i.putExtra("url", currentUrl);
                            i.putExtra("size", "" + String.valueOf(sizes.get(currentUrl)));
                            getApplicationContext().sendBroadcast(i);
                        }
                    }
                }
            }

            // Frees the download slot at 100 whether or not the update was throttled or the file
            // was valid, which lets the worker take the next URL.
            if (progress == 100) {
                if (activeCount - 1 >= 0) {
                    activeCount -= 1;
                    DownloadService.currentUrl = null;
                }
            }
        }
    };

    /**
     * Returns the lowercase hex MD5 of the file, or null when the file does not exist or reading
     * fails.
     */
    public static String computeMd5(File downloadedFile) {
        String md5=null;
        // Returns null here only when the path neither exists nor is a file. A directory passes
        // this check, fails in FileInputStream and also yields null.
        if (!downloadedFile.exists() && !downloadedFile.isFile()) {
            return md5;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        int length;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(downloadedFile);
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, length);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return md5;
        }
        // BigInteger drops leading zero bytes, so the hex string is left-padded to 32 characters.
        // For example, a digest starting with byte 0x0a gives 31 hex digits, and one "0" is
        // prepended.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String sum = bigInt.toString(16);
        StringBuilder zeros = new StringBuilder();
        int diff = 32 - sum.length();
        for (int i = 0; i < diff; i++) {
            zeros.append("0");
        }
        md5 = zeros.append(sum).toString();
        return md5;
    }


    /* package */static SharedPreferences prefs;
    /** 当前正在下载的任务url */
    public static String currentUrl;
    /* package */static DownloadService instance;
    /* package friendly */static long idleSince;
    /**
     * Null once the worker has exited through one of its return paths.
     */
    static Thread worker;
    public static boolean enabled = true;
    /**
     * When true, the worker exits on its next pass. onCreate and every accepted start command set
     * it to false.
     */
    public static boolean stopped;
    /**
     * Number of downloads in progress, kept at 0 or 1 by the worker and the listener.
     */
    public static int activeCount;
    /**
     * Time of the last stored progress update, shared by all downloads.
     */
    static long lastProgressTime;

    /** 待下载的任务队列 */
    public static List<String> pendingQueue = Collections.synchronizedList(new ArrayList<String>());
        //待下载中的喜好或通用任务数量
    public static int priorityPendingCount = 0;
    public static int normalPendingCount = 0;
        //是否取消下载
    public static HashMap<String, Boolean> canceledMap = new HashMap<String, Boolean>();

    /**
     * Decide which pending counter a URL affects; a URL present in both lists counts as priority.
     */
    public static ArrayList<String> priorityUrls = new ArrayList<String>();
    public static ArrayList<String> normalUrls = new ArrayList<String>();

    /** 完成下载的任务队列 */
    public static ArrayList<String> finishedUrls = new ArrayList<String>();

    /**
     * Expected size and MD5 per URL, taken from the first start command for that URL and never
     * removed.
     */
    HashMap<String, Long> sizes = new HashMap<String, Long>();
    HashMap<String, String> md5s = new HashMap<String, String>();
}
