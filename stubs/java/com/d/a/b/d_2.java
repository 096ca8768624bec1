// Stand-in for Universal Image Loader's ImageLoader (short name); hands on to the served com.nostra13 ImageLoader singleton.
package com.d.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class d_2 {
	private static volatile d_2 instance;
	private final ImageLoader loader;

	private d_2(ImageLoader loader) {
		this.loader = loader;
	}

	/** getInstance() */
	public static d_2 a() {
		if (instance == null) {
			synchronized (d_2.class) {
				if (instance == null) {
					instance = new d_2(ImageLoader.getInstance());
				}
			}
		}
		return instance;
	}

	/** The served loader this one hands on to. */
	public ImageLoader getLoader() {
		return loader;
	}

	/** init(configuration) */
	public void a(e_2 config) {
		loader.init(config.getConfiguration());
	}

	/** displayImage(uri, imageAware, options) */
	public void a(String uri, com.d.a.b.e.b_2 imageAware, c_2 options) {
		loader.displayImage(uri, imageAware, options.getOptions());
	}

	/** displayImage(uri, imageAware, options, listener) */
	public void a(String uri, com.d.a.b.e.b_2 imageAware, c_2 options, com.d.a.b.f.a_2 listener) {
		loader.displayImage(uri, imageAware, options.getOptions(), wrap(listener));
	}

	/** displayImage(uri, imageAware, options, listener, progressListener) */
	public void a(String uri, com.d.a.b.e.b_2 imageAware, c_2 options, com.d.a.b.f.a_2 listener,
			com.d.a.b.f.b_2 progressListener) {
		loader.displayImage(uri, imageAware, options.getOptions(), wrap(listener), wrap(progressListener));
	}

	/** displayImage(uri, imageView, options) */
	public void a(String uri, ImageView imageView, c_2 options) {
		loader.displayImage(uri, imageView, options.getOptions());
	}

	/** loadImage(uri, options, listener) */
	public void a(String uri, c_2 options, com.d.a.b.f.a_2 listener) {
		loader.loadImage(uri, options.getOptions(), wrap(listener));
	}

	/** getDiskCache() */
	public DiskCache f() {
		return loader.getDiskCache();
	}

	/** clearDiskCache(): the settings screen's "clear cache" calls it. */
	public void h() {
		loader.clearDiskCache();
	}

	/** resume(): every screen restarts loading a former screen may have paused. */
	public void j() {
		loader.resume();
	}

	/** resume() */
	public void k() {
		loader.resume();
	}

	private static ImageLoadingListener wrap(final com.d.a.b.f.a_2 listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.a(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.a(imageUri, view, new com.d.a.b.a.b_2(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.a(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.b(imageUri, view);
			}
		};
	}

	private static ImageLoadingProgressListener wrap(final com.d.a.b.f.b_2 listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				listener.a(imageUri, view, current, total);
			}
		};
	}
}
