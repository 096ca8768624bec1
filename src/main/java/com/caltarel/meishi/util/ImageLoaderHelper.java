/*
 * Displays or loads images through the shared Universal Image Loader, choosing between the network
 * uri and local cached files by connection state and a preference. Display calls with an empty or
 * http uri check NetStateCache. On Wi-Fi, or on mobile data when the preference allows it, the uri
 * goes straight to the loader. Otherwise it is still requested, wrapped in a
 * ForwardingImageListener whose failure handler retries with the cacheDir file named after the
 * uri. Other uris are taken as local paths and shown only if the file exists; bitmap-only loads
 * without a view use cached files when offline.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.caltarel.meishi.UILApplication;

import java.io.File;

/**
 * Wraps one shared ImageLoader instance and picks the network uri or a cached file by connection type and
 * by the "load_image_in_moblie" value in the "config" preferences.
 */
public class ImageLoaderHelper {
    /**
     * This is the shared singleton, so every helper instance uses the same memory and disk caches.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private SharedPreferences prefs;
    /**
     * This is captured from ImageCacheHelper.cacheDir when the helper is created; a later
     * reassignment of that static is not seen here.
     */
    private File cacheDir = ImageCacheHelper.cacheDir;
    /**
     * Zero means none: displayImage then leaves the view's current drawable alone. The value is
     * also handed to ImageCacheHelper.getDisplayOptions.
     */
    private int placeholderResId;

    public ImageLoaderHelper(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        prefs = UILApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * This constructor leaves placeholderResId at 0 until setPlaceholderResId is called.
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
        // Example: a uri ending in /photo.jpg gives cacheDir/photo, and that copy wins over the
        // loader's own cache entry.
        String fileName = getFileNameWithoutExtension(uri);
        File realCacheFile = new File(cacheDir, fileName);
        File uilThinkCacheFile = DiskCacheUtils.findInCache(uri, imageLoader.getDiskCache());
        if (!realCacheFile.exists()) {
            if (uilThinkCacheFile != null && uilThinkCacheFile.exists()) {
                realCacheFile = uilThinkCacheFile;
            } else {
                realCacheFile = null;
            }
        }
        return realCacheFile;
    }

    /**
     * Takes the same route as displayImage(uri, imageView): the network-aware three-argument
     * displayImage, with options built from placeholderResId.
     */
    public void loadImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, ImageCacheHelper.getDisplayOptions(placeholderResId));
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, ImageCacheHelper.getDisplayOptions(placeholderResId));
    }

    /**
     * Unlike displayImage, this overload makes no network or preference check and always passes
     * the uri through FILE.wrap first.
     */
    public void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        imageLoader.displayImage(uri, imageView, options);
    }

    public void displayImage(final String uri, final ImageView imageView, final DisplayImageOptions options) {
        // The placeholder is set before any request, so an empty uri or a missing local file
        // leaves it showing.
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        // An empty or http uri takes the network branch; any other value is treated as a local
        // file path.
        if (TextUtils.isEmpty(uri) || uri.startsWith("http")) {
            // A missing key defaults to allowing images over mobile data.
            final String loadInMobile = prefs.getString("load_image_in_moblie", "true");
            // An empty uri makes no request at all.
            if (!TextUtils.isEmpty(uri)) {
                if (NetStateCache.isNetworkConnected(UILApplication.getInstance())) {
                    if (NetStateCache.isWifi(UILApplication.getInstance())) {
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options);// 图片正常显示
                    } else if ("true"
                            .equals(loadInMobile)) {
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options);// 图片正常显示
                    } else {
                        // Mobile data with loading turned off still requests the network uri; the
                        // null delegate means no other callback reaches a caller.
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options, new ForwardingImageListener(null) {

                            // On failure, fall back to the locally cached copy
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                String fileName = getFileNameWithoutExtension(uri);
                                File cacheFile = new File(cacheDir, fileName);
                                // new File never yields null, so the retry is issued without
                                // checking that the cached file exists.
                                if (cacheFile != null) {
                                    String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                            .getAbsolutePath());
                                    // The retry uses the same view and options but no listener.
                                    imageLoader.displayImage(fileUri, new ImageViewAware(imageView),
                                            options);
                                }
                            }

                        });// 图片正常显示
                    }
                } else {
                    // Offline, the network uri is still handed to the loader before any fallback
                    // to the cacheDir copy.
                    imageLoader.displayImage(uri, new ImageViewAware(imageView), options, new ForwardingImageListener(null) {

                        // On failure, fall back to the locally cached copy
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                            String fileName = getFileNameWithoutExtension(uri);
                            File cacheFile = new File(cacheDir, fileName);
                            if (cacheFile != null) {
                                String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                                imageLoader.displayImage(fileUri, new ImageViewAware(imageView),
                                        options);
                            }
                        }

                    });// 图片正常显示
                }
            }
        } else {
            File file = new File(uri);
            if (file != null && file.exists()) {
                String fileUri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
                imageLoader.displayImage(fileUri, new ImageViewAware(imageView), options);
            }
        }

    }

    /**
     * Strips everything up to the last slash, then from the last dot unless the dot is the first
     * character. For example, a/b/photo.jpg gives photo, a/.nomedia gives .nomedia, and a name
     * with no slash is kept whole. Null or empty input is returned unchanged.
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
        // Clears the shared loader's disk cache, which affects every helper instance and later
        // findInCache lookups.
        imageLoader.clearDiskCache();
    }

    public void resumeLoading() {
        // Resumes tasks that were paused on the shared loader.
        imageLoader.resume();
    }

    /**
     * Loads a bitmap without a view; the result reaches only the listener.
     */
    public void loadImage(String uri, final ImageLoadingListener listener) {
        loadImage(uri, ImageCacheHelper.getDisplayOptions(placeholderResId), listener);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        String fileName;
        File cacheFile = null;
        File cacheFileTemp = null;
        // An empty uri leaves both cache references null, so the offline branches make no request,
        // while the connected branches still pass the uri to the loader.
        if (!TextUtils.isEmpty(uri)) {
            fileName = getFileNameWithoutExtension(uri);
            cacheFileTemp = new File(cacheDir, fileName);
            // This is the loader's own disk cache entry for this uri, or null when it has none.
            cacheFile = DiskCacheUtils.findInCache(uri, imageLoader.getDiskCache());
        }
        String loadInMobile = prefs.getString("load_image_in_moblie", "true");
        if (NetStateCache.isNetworkConnected(UILApplication.getInstance())) {
            // On Wi-Fi, or on mobile data with loading allowed, the uri is downloaded directly.
            if (NetStateCache.isWifi(UILApplication.getInstance())) {
                imageLoader.loadImage(uri, options, listener);// 下载图片
            } else if ("true".equals(loadInMobile)) {
                imageLoader.loadImage(uri, options, listener);// 下载图片
            } else {
                // When only cached files may be used, the file from DiskCacheUtils.findInCache is preferred
                // over the cacheDir copy. If neither exists, no request is made and listener gets
                // no callback.
                if (cacheFile != null && cacheFile.exists()) {
                    uri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                    imageLoader.loadImage(uri, options, listener);// 显示图片
                } else if (cacheFileTemp != null && cacheFileTemp.exists()) {
                    uri = ImageDownloader.Scheme.FILE.wrap(cacheFileTemp
                            .getAbsolutePath());
                    imageLoader.loadImage(uri, options, listener);// 显示图片
                }

            }
        } else {
            // Offline, only cached copies are used, in the same order as above; with neither
            // present the listener hears nothing.
            if (cacheFile != null && cacheFile.exists()) {
                uri = ImageDownloader.Scheme.FILE.wrap(cacheFile.getAbsolutePath());
                imageLoader.loadImage(uri, options, listener);// 显示图片
            } else if (cacheFileTemp != null && cacheFileTemp.exists()) {
                uri = ImageDownloader.Scheme.FILE.wrap(cacheFileTemp.getAbsolutePath());
                imageLoader.loadImage(uri, options, listener);// 显示图片
            }
        }

    }

    /**
     * Full variant of displayImage that also forwards listener and progress callbacks on the
     * network paths.
     */
    public void loadImage(final String uri, final ImageView imageView, final DisplayImageOptions options,
                          ImageLoadingListener listener, ImageLoadingProgressListener imageProgressListener) {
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
                        // On Wi-Fi, both listeners receive every callback unchanged.
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options, listener, imageProgressListener);// 图片正常显示
                    } else if ("true"
                            .equals(loadInMobile)) {
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options, listener, imageProgressListener);// 图片正常显示
                    } else {
                        // Here the caller's onLoadingFailed is replaced by the cache retry, and
                        // the retry itself reports to no listener; the other three callbacks still
                        // reach the caller's listener.
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), options, new ForwardingImageListener(listener) {

                            // On failure, fall back to the locally cached copy
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                String fileName = getFileNameWithoutExtension(uri);
                                File cacheFile = new File(cacheDir, fileName);
                                if (cacheFile != null) {
                                    String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                            .getAbsolutePath());
                                    imageLoader.displayImage(fileUri, new ImageViewAware(imageView),
                                            options);
                                }
                            }

                        }, imageProgressListener);// 图片正常显示

                    }
                } else {

                    // Offline uses the same wrapped listener and retry as the mobile-data case.
                    imageLoader.displayImage(uri, new ImageViewAware(imageView), options, new ForwardingImageListener(listener) {

                        // On failure, fall back to the locally cached copy
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                            String fileName = getFileNameWithoutExtension(uri);
                            File cacheFile = new File(cacheDir, fileName);
                            if (cacheFile != null) {
                                String fileUri = ImageDownloader.Scheme.FILE.wrap(cacheFile
                                        .getAbsolutePath());
                                imageLoader.displayImage(fileUri, new ImageViewAware(imageView),
                                        options);
                            }
                        }

                    }, imageProgressListener);// 图片正常显示
                }
            }
        } else {
            // Local files are displayed without either listener, so a missing file produces no
            // callback.
            File file = new File(uri);
            if (file != null && file.exists()) {
                String fileUri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
                imageLoader.displayImage(fileUri, new ImageViewAware(imageView), options);
            }
        }

    }

    public void loadImage(String uri, ImageView imageView, final ImageLoadingListener listener,
                          ImageLoadingProgressListener imageProgressListener) {
        // Options come from placeholderResId, as in the two-argument display methods.
        loadImage(uri, imageView, ImageCacheHelper.getDisplayOptions(
                placeholderResId), listener, imageProgressListener);
    }

    /**
     * A pass-through listener that tolerates a null delegate; the anonymous subclasses above
     * override only onLoadingFailed to add the cache retry.
     */
    private static class ForwardingImageListener implements ImageLoadingListener {

        /**
         * May be null; each callback checks before forwarding.
         */
        private ImageLoadingListener delegate;

        public ForwardingImageListener(ImageLoadingListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingCancelled(imageUri, view);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (delegate != null) {
                delegate.onLoadingComplete(imageUri, view, loadedBitmap);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (delegate != null) {
                delegate.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingStarted(imageUri, view);
            }
        }
    }
}
