/*
 * Shows one banner ad as a full-width dialog pinned to the top of the screen that slides down,
 * stays for a configured number of seconds and slides back up. The singleton's prepare copies the
 * ad description, inflates the dialog view and starts a worker thread that finds a cached image
 * file or downloads a new one. show then starts a second thread that polls until that work ends,
 * decodes the image, logs a statistic and posts showDialog to the handler. The loading and
 * imageReady flags, imageFile and the view references are shared across these threads and
 * callbacks, so prepare must run before show, and the close paths clear the view references that
 * prepare set.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.f;
import com.b.a.a_2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.TopGroundAdvInfo;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.util.NetworkHelper;
import com.caltarel.meishi.util.TaskExecutor;
import com.umeng.socialize.utils.i;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TopGroundAdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TopGroundAdManager instance;
    /**
     * Set false as soon as show accepts an ad, and set back to true only in the skipNextShow
     * branch; nothing here resets it when the dialog is dismissed.
     */
    public static boolean allowShow = true;
    /**
     * One-shot flag read just before the dialog would appear: when true it cancels that display,
     * clears itself and sets allowShow back to true.
     */
    public static boolean skipNextShow = false;
    byte[] imageData;
    private RelativeLayout advLayout;
    /**
     * Image name from the last successful download, read from the "top_ground_adv_name"
     * preference.
     */
    private String savedImageName;
    private TopGroundAdvInfo advInfo;
    /**
     * Last path segment of the image URL, used both as the local file name and as the cache key.
     */
    private String imageName;
    private TextView closeText;
    private Bitmap bitmap;
    private FrameLayout advFrame;
    private ImageView imageView;
    private GifView gifView;
    private View advView;
    private Context context;
    /**
     * Set when the user starts the close animation, so the automatic hide timer skips its own
     * slide-up.
     */
    public boolean closing = false;
    /**
     * Chosen in prepare by whether the image URL ends in ".gif"; it decides whether show fills the
     * GifView or the ImageView.
     */
    public boolean isGif = false;
    /**
     * Replaced on each prepare, so runnables posted by show run on the looper of the thread that
     * called prepare.
     */
    private Handler handler = new Handler();
    private SharedPreferences prefs;
    /**
     * True while prepare's worker thread runs; show's thread polls it every 100 ms before it
     * displays anything.
     */
    private boolean loading = true;
    /**
     * Local image path chosen by prepareImageFile, on external storage when mounted and in the
     * app's files directory otherwise.
     */
    private File imageFile = null;
    /**
     * Result of downloadImage; show displays the ad only when this is true.
     */
    private boolean imageReady = false;
    /**
     * Set by prepareImageFile when no stored name exists or the stored name differs from the new
     * image's name.
     */
    private boolean needDownload = false;

    private TopGroundAdManager() {
    }

    public static TopGroundAdManager getInstance() {
        if (instance == null) {
            instance = new TopGroundAdManager();
        }
        return instance;
    }

    /**
     * Returns without changing any state when offline. Otherwise it copies the caller's fields
     * into a fresh object, so the caller's instance is not held.
     */
    public void prepare(TopGroundAdvInfo advInfo, Application context) {
        if (!NetworkHelper.isNetworkAvailable(context))
            return;
        this.advInfo = new TopGroundAdvInfo();
        this.advInfo.url = advInfo.url;
        this.advInfo.img = advInfo.img;
        // advInfo is already replaced at this point, so an ad with no image leaves an advInfo
        // without an image, and show rejects it.
        if ("".equals(this.advInfo.img) || this.advInfo.img == null) {
            return;
        }
        this.advInfo.click_trackingURL = advInfo.click_trackingURL;
        this.advInfo.pv_trackingURL = advInfo.pv_trackingURL;
        this.advInfo.show_page = advInfo.show_page;
        this.advInfo.show_time = advInfo.show_time;
        handler = new Handler();
        // 初始化dialog layout
        advView = View.inflate(context, R.layout.dialog_top_ground_adv, null);
        // Views are looked up once here and reused by showDialog and by both close paths.
        advLayout = (RelativeLayout) advView.findViewById(R.id.ll_home_adv);
        closeText = (TextView) advView.findViewById(R.id.tv_close_adv);
        advFrame = (FrameLayout) advView.findViewById(R.id.fl_adv);
        gifView = (GifView) advView.findViewById(R.id.gv_adv);
        imageView = (ImageView) advView.findViewById(R.id.iv_adv);
        // Only the chosen view is made visible. Both start hidden in the layout unless the layout
        // sets otherwise.
        if (this.advInfo.img.endsWith(".gif")) {
            gifView.setVisibility(View.VISIBLE);
            isGif = true;
            gifView.setGifImageType(f.COVER);
            gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setVisibility(View.VISIBLE);
            isGif = false;
        }
        // Reset before the worker starts, so a show called right after prepare waits for this
        // download and not for a previous result.
        loading = true;
        imageReady = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    // 首先获取图片
                    String[] strs = TopGroundAdManager.this.advInfo.img.split("/");
                    // For example, ".../ad/banner.gif" gives "banner.gif". It must be set before
                    // downloadImage because prepareImageFile compares it with the stored name.
                    imageName = strs[strs.length - 1];
                    imageReady = downloadImage(TopGroundAdManager.this.advInfo.img);
                    i.b(TopGroundAdManager.class.getSimpleName(), "getDataSuccuess:" + imageReady);
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally as well, so show's polling loop ends even when the
                    // download throws.
                    loading = false;
                }

            }
        }.start();
    }

    /**
     * Returns null until prepare has stored an ad, and a fixed string after that.
     */
    public String getStatusText() {
        if (advInfo == null)
            return null;
        else {
            return "xxxx";
        }
    }

    // 在合适的时间show出来
    public void show(final Context context, final String pageName) {
        // Nothing happens unless prepare has stored an ad with a non-empty image URL.
        if (advInfo == null || "".equals(advInfo.img) || advInfo.img == null) {
            return;
        }
        allowShow = false;
        // Kept for showDialog and the click handlers. The polling loop below also stops if this
        // field becomes null.
        this.context = context;
        closing = false;
        new Thread() {
            @Override
            public void run() {
                // Polls every 100 ms until prepare's worker clears loading.
                while (loading && TopGroundAdManager.this.context != null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A failed or missing download ends the show here and leaves allowShow false.
                if (TopGroundAdManager.this.context != null && imageReady) {
                    if (isGif) {
                        gifView.b();
                        gifView.setGifImage(imageFile.getAbsolutePath());
                    } else {
                        InputStream stream = null;
                        try {
                            stream = new FileInputStream(imageFile);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which
                            // halves the decoded bitmap's memory.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inJustDecodeBounds = false;
                            options.inInputShareable = true;
                            // The whole file is read into memory and then decoded from the byte
                            // array.
                            byte[] b = readStream(stream);
                            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // bitmap stays null when decoding fails, and the ImageView is then left
                        // empty.
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    // The network is checked again here: the dialog needs a connection at show
                    // time even though the image is already local.
                    if (NetworkHelper.isNetworkAvailable(context)) {
                        // 发送统计
                        if (advFrame != null) {
                            // A null page name is logged as "unknown".
                            String page = (pageName == null ? "unknown" : pageName);
                            StatisticsHelper.logEvent(context, page, TopGroundAdManager.this.advInfo.show_page);
                            // 显示dialog
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (skipNextShow) {
                                        skipNextShow = false;
                                        allowShow = true;
                                    } else
                                        showDialog(TopGroundAdManager.this.advInfo.url, TopGroundAdManager.this.advInfo.click_trackingURL);
                                }
                            }, 100);

                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, so an empty stream gives an empty array. The
     * input stream is left open for the caller to close.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        return outSteam.toByteArray();
    }

    /**
     * Returns true with no network access when the cached file name matches. It returns false when
     * preparing the path throws, when the response is not 200, or on any I/O error.
     */
    private boolean downloadImage(String fileStr) {
        try {
            prepareImageFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!needDownload)
            return true;
        boolean isDownloadSuccuss = true;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(fileStr);
            urlConn = (HttpURLConnection) url.openConnection();
            // Waits up to 6 s to connect and 30 s between reads.
            urlConn.setConnectTimeout(6000);
            urlConn.setReadTimeout(30000);
            // Only status 200 counts as success; any other code marks the download as failed.
            if (urlConn.getResponseCode() == 200) {
                inputStream = urlConn.getInputStream();
                fileOutputStream = new FileOutputStream(imageFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();
                }
                // The name is recorded only after the whole body is copied, so a download that
                // fails partway does not mark this image as cached.
                prefs.edit().putString("top_ground_adv_name", imageName).commit();
            } else {
                isDownloadSuccuss = false;
            }
        } catch (MalformedURLException e) {
            isDownloadSuccuss = false;
            e.printStackTrace();
        } catch (IOException e) {
            isDownloadSuccuss = false;
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return isDownloadSuccuss;
    }

    /**
     * Keeps a single cached ad image. For example, if the stored name is "old.png" and imageName
     * is "new.png", old.png is deleted, imageFile points at new.png and needDownload is set. If
     * the names match, the existing file is reused.
     */
    private void prepareImageFile() {
        prefs = UILApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        savedImageName = prefs.getString("top_ground_adv_name", null);
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            if (savedImageName == null || "".equals(savedImageName)) {
                needDownload = true;
                imageFile = new File(AppConstants.externalAppDir + imageName);
            } else {
                if (!imageName.equals(savedImageName)) {
                    imageFile = new File(AppConstants.externalAppDir + savedImageName);
                    imageFile.delete();
                    imageFile = new File(AppConstants.externalAppDir + imageName);
                    needDownload = true;
                } else {
                    imageFile = new File(AppConstants.externalAppDir + imageName);
                }
            }
        } else {
            // getFilesDir's absolute path has no trailing separator, so "/" is added before the
            // file name here.
            String dirPath = UILApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
            if (savedImageName == null || "".equals(savedImageName)) {
                needDownload = true;
                imageFile = new File(dirPath + "/" + imageName);
            } else {
                if (!imageName.equals(savedImageName)) {
                    imageFile = new File(dirPath + "/" + savedImageName);
                    imageFile.delete();
                    imageFile = new File(dirPath + "/" + imageName);
                    needDownload = true;
                } else {
                    imageFile = new File(dirPath + "/" + imageName);
                }
            }
        }
    }

    // 需要在UI线程执行
    public void showDialog(final String url, final String click_trackingURL) {
        // Returns early when the owning activity is finishing, because a dialog cannot be shown on
        // an activity window that is going away.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_translucent);
        dialog.setContentView(advView);
        // With cancel disabled, the back key does not dismiss the banner. It leaves only through
        // the close text or the show_time timer.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Logged when the dialog actually appears, separately from the page event logged
                // in show.
                StatisticsHelper.logEvent(context, "TopGroundAd", "top_ground_show");
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Banner height in pixels from the dimension resource. It sets the window height and the
        // slide distance; for example, 120 px slides the banner from y=-120 to 0.
        final int i = (int) context.getResources().getDimension(R.dimen.ll_home_adv_height);
        params.height = i;
        // Full width and anchored at the top, so the banner covers only the top strip of the
        // screen.
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        dialog.show();
        advFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad with an empty target URL ignores clicks, and logs nothing.
                if (!TextUtils.isEmpty(url)) {
                    StatisticsHelper.logEvent(context, "TopGroundAd", "top_ground_click_" + context.getClass().getName());
                    Intent intent = new Intent(context, MyWebView.class);
                    intent.putExtra("title", "");
                    intent.putExtra("pre_title", "返回");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    // The click-tracking ping runs on TaskExecutor so network work stays off the
                    // UI thread.
                    if (click_trackingURL != null && !"".equals(click_trackingURL)) {
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                HttpURLConnection urlConn = null;
                                try {
                                    // If this call throws, the tracking URL is requested directly
                                    // below.
                                    a_2.a(context, click_trackingURL);
                                } catch (Exception e) {
                                    // fall back to requesting the tracking URL directly
                                    URL url = null;
                                    try {
                                        url = new URL(click_trackingURL);
                                    } catch (MalformedURLException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (url != null) {
                                        try {
                                            urlConn = (HttpURLConnection) url.openConnection();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (urlConn != null) {
                                        // Only connects and does not read the response; disconnect
                                        // in finally releases the connection whichever branch ran.
                                        urlConn.setUseCaches(false);
                                        urlConn.setInstanceFollowRedirects(true);
                                        try {
                                            urlConn.connect();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } finally {
                                    if (urlConn != null) {
                                        urlConn.disconnect();
                                    }
                                }
                            }
                        };
                        TaskExecutor.getInstance().execute(run);
                    }
                }
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The X stays at 1 px while Y moves from 0 to -i over 1 s, sliding the banner up
                // out of view. fillAfter keeps it there until teardown.
                TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -i);
                translateAnim.setDuration(1000);
                translateAnim.setFillAfter(true);
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        closeText.setClickable(false);
                        // Setting closing here stops the pending auto-hide runnable from starting
                        // a second slide-up.
                        closing = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Teardown hides the layout, clears the view references, dismisses the
                        // dialog and recycles the bitmap last.
                        advLayout.setVisibility(View.INVISIBLE);
                        advFrame.setClickable(false);
                        advLayout = null;
                        if (gifView != null && isGif) {
                            gifView.c();
                        }
                        gifView = null;
                        imageView = null;
                        advFrame = null;
                        closeText = null;
                        dialog.dismiss();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                });
                advLayout.startAnimation(translateAnim);
            }

        });
        // Slide-in runs from y=-i to 0, the reverse of the close animation.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE,
                1.0f, Animation.ABSOLUTE, -i, Animation.ABSOLUTE, 0.0f);
        translateAnim.setDuration(1000);
        translateAnim.setFillAfter(true);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                advLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in, waits show_time seconds; for example, show_time 5 posts this
                // after 5000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the user has already started closing.
                        if (!closing) {
                            TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -i);
                            translateAnim.setDuration(1000);
                            translateAnim.setFillAfter(true);
                            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Null-checked here because the user close path may already
                                    // have cleared this reference.
                                    if (closeText != null) {
                                        closeText.setClickable(false);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Same teardown as the user close path.
                                    advLayout.setVisibility(View.INVISIBLE);
                                    advFrame.setClickable(false);
                                    advLayout = null;
                                    if (gifView != null && isGif) {
                                        gifView.c();
                                    }
                                    gifView = null;
                                    imageView = null;
                                    advFrame = null;
                                    closeText = null;
                                    dialog.dismiss();
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                            });
                            advLayout.startAnimation(translateAnim);
                        }
                    }
                }, advInfo.show_time * 1000);
            }
        });
        // Starting the slide-in is the last step, after both click handlers are in place.
        advLayout.startAnimation(translateAnim);
    }
}
