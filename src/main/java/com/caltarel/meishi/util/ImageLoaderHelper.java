package com.caltarel.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.d_2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.caltarel.meishi.UILApplication;

import java.io.File;

/**
 * Wraps one shared d_2 instance and picks the network uri or a cached file by connection type and
 * by the "load_image_in_moblie" value in the "config" preferences.
 */
public class ImageLoaderHelper {
    private d_2 imageLoader = d_2.a();
    private SharedPreferences prefs;
    private File cacheDir = ImageCacheHelper.cacheDir;
    private int placeholderResId;

    public ImageLoaderHelper(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        prefs = UILApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * With this constructor placeholderResId stays 0, so displayImage sets no placeholder.
     */
    public ImageLoaderHelper() {
        prefs = UILApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public File getCacheDir() {
        return cacheDir.getAbsoluteFile();
    }

    /**
     * Returns the cacheDir file named after the uri's last segment without extension if it exists.
     * Otherwise it returns the file from DiskCacheUtils.findInCache if that exists, and otherwise null.
     */
    public File getCachedFile(String uri) {
        String fileName = getFileNameWithoutExtension(uri);
        File realCacheFile = new File(cacheDir, fileName);
        File uilThinkCacheFile = DiskCacheUtils.findInCache(uri, imageLoader.f());
        if (!realCacheFile.exists()) {
            if (uilThinkCacheFile != null && uilThinkCacheFile.exists()) {
                realCacheFile = uilThinkCacheFile;
            } else {
                realCacheFile = null;
            }
        }
        return realCacheFile;
    }

    public void loadImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, ImageCacheHelper.getDisplayOptions(placeholderResId));
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, ImageCacheHelper.getDisplayOptions(placeholderResId));
    }

    /** displayImage under the name its callers use. */
    public void a(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    /** displayImage with options, under the name its callers use. */
    public void b(String uri, ImageView imageView, com.d.a.b.c_2 options) {
        displayImage(uri, imageView, options);
    }

    /**
     * Unlike displayImage, this overload makes no network or preference check and always passes
     * the uri through FILE.wrap first.
     */
    public void loadImage(String uri, ImageView imageView, com.d.a.b.c_2 options) {
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        imageLoader.a(uri, imageView, options);
    }

    /**
     * The placeholder is set first, so a non-zero placeholder replaces any earlier image before
     * loading starts.
     */
    public void displayImage(final String uri, final ImageView imageView, final com.d.a.b.c_2 options) {
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        // Only empty uris and uris starting with "http" take this branch; anything else is treated
        // as a local file path. An empty uri gets only the placeholder.
        if (TextUtils.isEmpty(uri) || uri.startsWith("http")) {
            // The preference defaults to "true", so mobile-data loading is on unless some other
            // string is stored.
            final String loadInMobile = prefs.getString("load_image_in_moblie", "true");
            if (!TextUtils.isEmpty(uri)) {
                if (NetStateCache.isNetworkConnected(UILApplication.getInstance())) {
                    if (NetStateCache.isWifi(UILApplication.getInstance())) {
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options);// 图片正常显示
                    } else if ("true"
                            .equals(loadInMobile)) {
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options);// 图片正常显示
                    } else {
                        // Reached only on a non-Wi-Fi connection with the preference not "true".
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, new ForwardingImageListener(null) {

                            // On failure, fall back to the locally cached copy
                            @Override
                            public void a(String paramString, View paramView,
                                          com.d.a.b.a.b_2 paramFailReason) {
                                String fileName = getFileNameWithoutExtension(uri);
                                File cacheFile = new File(cacheDir, fileName);
                                if (cacheFile != null) {
                                    String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                            .getAbsolutePath());
                                    imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView),
                                            options);
                                }
                            }

                        });// 图片正常显示
                    }
                } else {
                    // With no connection the network uri is still requested first.
                    imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, new ForwardingImageListener(null) {

                        // On failure, fall back to the locally cached copy
                        @Override
                        public void a(String paramString, View paramView,
                                      com.d.a.b.a.b_2 paramFailReason) {
                            String fileName = getFileNameWithoutExtension(uri);
                            File cacheFile = new File(cacheDir, fileName);
                            if (cacheFile != null) {
                                String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                                imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView),
                                        options);
                            }
                        }

                    });// 图片正常显示
                }
            }
        } else {
            File file = new File(uri);
            // A path that does not exist leaves only the placeholder.
            if (file != null && file.exists()) {
                String fileUri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
                imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView), options);
            }
        }

    }

    /**
     * Takes the text after the last '/' and drops the last extension. Example:
     * "img/photo.large.jpg" gives "photo.large". A name whose only dot is its first character,
     * like ".nomedia", is kept whole. Null and empty are returned unchanged.
     */
    public static String getFileNameWithoutExtension(String uri) {
        String fileName = uri;
        if (!TextUtils.isEmpty(fileName)) {
            fileName = uri.substring(uri.lastIndexOf("/") + 1);
            if (fileName.lastIndexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }
        return fileName;
    }

    public void pauseLoading() {
        imageLoader.h();
    }

    public void resumeLoading() {
        imageLoader.k();
    }

    public void loadImage(String uri, final com.d.a.b.f.a_2 listener) {
        loadImage(uri, ImageCacheHelper.getDisplayOptions(placeholderResId), listener);
    }

    /**
     * Unlike the ImageView overloads, an empty uri is not filtered out here. It is passed on
     * whenever the network path is taken.
     */
    public void loadImage(String uri, com.d.a.b.c_2 options, com.d.a.b.f.a_2 listener) {
        String fileName;
        File cacheFile = null;
        File cacheFileTemp = null;
        if (!TextUtils.isEmpty(uri)) {
            fileName = getFileNameWithoutExtension(uri);
            cacheFileTemp = new File(cacheDir, fileName);
            cacheFile = DiskCacheUtils.findInCache(uri, imageLoader.f());
        }
        String loadInMobile = prefs.getString("load_image_in_moblie", "true");
        if (NetStateCache.isNetworkConnected(UILApplication.getInstance())) {
            if (NetStateCache.isWifi(UILApplication.getInstance())) {
                imageLoader.a(uri, options, listener);// 下载图片
            } else if ("true".equals(loadInMobile)) {
                imageLoader.a(uri, options, listener);// 下载图片
            } else {
                // When only cached files may be used, the file from DiskCacheUtils.findInCache is preferred
                // over the cacheDir copy. If neither exists, no request is made and listener gets
                // no callback.
                if (cacheFile != null && cacheFile.exists()) {
                    uri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                    imageLoader.a(uri, options, listener);// 显示图片
                } else if (cacheFileTemp != null && cacheFileTemp.exists()) {
                    uri = ImageDownloader.Scheme.FILE.wrap(cacheFileTemp
                            .getAbsolutePath());
                    imageLoader.a(uri, options, listener);// 显示图片
                }

            }
        } else {
            if (cacheFile != null && cacheFile.exists()) {
                uri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                imageLoader.a(uri, options, listener);// 显示图片
            } else if (cacheFileTemp != null && cacheFileTemp.exists()) {
                uri = ImageDownloader.Scheme.FILE.wrap(cacheFileTemp.getAbsolutePath());
                imageLoader.a(uri, options, listener);// 显示图片
            }
        }

    }

    /**
     * Branches as displayImage does, but passes listener and imageProgressListener on. The
     * fallback-file and local-file requests carry neither listener.
     */
    public void loadImage(final String uri, final ImageView imageView, final com.d.a.b.c_2 options,
                          com.d.a.b.f.a_2 listener, com.d.a.b.f.b_2 imageProgressListener) {
        if (TextUtils.isEmpty(uri) || uri.startsWith("http")) {
            String fileName;
            if (!TextUtils.isEmpty(uri)) {
                fileName = getFileNameWithoutExtension(uri);
                new File(cacheDir, fileName);
            }
            final String loadInMobile = prefs.getString("load_image_in_moblie", "true");
            if (!TextUtils.isEmpty(uri)) {
                if (NetStateCache.isNetworkConnected(UILApplication.getInstance())) {
                    if (NetStateCache.isWifi(UILApplication.getInstance())) {
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, listener, imageProgressListener);// 图片正常显示
                    } else if ("true"
                            .equals(loadInMobile)) {
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, listener, imageProgressListener);// 图片正常显示
                    } else {
                        // Other callbacks still reach listener, but the overridden failure
                        // callback does not.
                        imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, new ForwardingImageListener(listener) {

                            // On failure, fall back to the locally cached copy
                            @Override
                            public void a(String paramString, View paramView,
                                          com.d.a.b.a.b_2 paramFailReason) {
                                String fileName = getFileNameWithoutExtension(uri);
                                File cacheFile = new File(cacheDir, fileName);
                                if (cacheFile != null) {
                                    String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                            .getAbsolutePath());
                                    imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView),
                                            options);
                                }
                            }

                        }, imageProgressListener);// 图片正常显示

                    }
                } else {

                    imageLoader.a(uri, new com.d.a.b.e.b_2(imageView), options, new ForwardingImageListener(listener) {

                        // On failure, fall back to the locally cached copy
                        @Override
                        public void a(String paramString, View paramView,
                                      com.d.a.b.a.b_2 paramFailReason) {
                            String fileName = getFileNameWithoutExtension(uri);
                            File cacheFile = new File(cacheDir, fileName);
                            if (cacheFile != null) {
                                String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                        .getAbsolutePath());
                                imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView),
                                        options);
                            }
                        }

                    }, imageProgressListener);// 图片正常显示
                }
            }
        } else {
            File file = new File(uri);
            if (file != null && file.exists()) {
                String fileUri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
                imageLoader.a(fileUri, new com.d.a.b.e.b_2(imageView), options);
            }
        }

    }

    public void loadImage(String uri, ImageView imageView, final com.d.a.b.f.a_2 listener,
                          com.d.a.b.f.b_2 imageProgressListener) {
        loadImage(uri, imageView, ImageCacheHelper.getDisplayOptions(
                placeholderResId), listener, imageProgressListener);
    }

    /** The same load for callers holding the library's own listener types. */
    public void loadImage(String uri, ImageView imageView,
                          final com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener,
                          final com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener) {
        loadImage(uri, imageView, new com.d.a.b.f.a_2() {
            public void a(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            public void a(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            public void b(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, new com.d.a.b.f.b_2() {
            public void a(String imageUri, View view, int current, int total) {
                progressListener.onProgressUpdate(imageUri, view, current, total);
            }
        });
    }

    /**
     * Passes each callback to delegate when delegate is non-null, so a null delegate ignores
     * everything. Subclasses override single callbacks.
     */
    private static class ForwardingImageListener implements com.d.a.b.f.a_2 {

        private com.d.a.b.f.a_2 delegate;

        public ForwardingImageListener(com.d.a.b.f.a_2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void b(String imageUri, View view) {
            if (delegate != null) {
                delegate.b(imageUri, view);
            }
        }

        @Override
        public void a(String imageUri, View view, Bitmap loadedBitmap) {
            if (delegate != null) {
                delegate.a(imageUri, view, loadedBitmap);
            }
        }

        @Override
        public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
            if (delegate != null) {
                delegate.a(imageUri, view, failReason);
            }
        }

        @Override
        public void a(String imageUri, View view) {
            if (delegate != null) {
                delegate.a(imageUri, view);
            }
        }
    }
}
