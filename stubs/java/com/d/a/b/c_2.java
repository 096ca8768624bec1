// Stand-in for Universal Image Loader's DisplayImageOptions (short name); wraps the served options and builder.
package com.d.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
	private final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	/** DisplayImageOptions.Builder */
	public static class a_2 {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** showStubImage (the image while loading) */
		public a_2 a(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		/** showImageOnLoading */
		public a_2 b(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		/** showImageForEmptyUri */
		public a_2 c(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		/** showImageOnFail */
		public a_2 d(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		/** cacheInMemory */
		public a_2 b(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		/** cacheOnDisk */
		public a_2 d(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** resetViewBeforeLoading */
		public a_2 a() {
			builder.resetViewBeforeLoading(true);
			return this;
		}

		/** bitmapConfig */
		public a_2 a(Bitmap.Config bitmapConfig) {
			builder.bitmapConfig(bitmapConfig);
			return this;
		}

		/** imageScaleType */
		public a_2 a(com.d.a.b.a.d imageScaleType) {
			builder.imageScaleType(imageScaleType.toServed());
			return this;
		}

		/** displayer */
		public a_2 a(com.nostra13.universalimageloader.core.display.BitmapDisplayer displayer) {
			builder.displayer(displayer);
			return this;
		}

		/** build */
		public c_2 d() {
			return new c_2(builder.build());
		}
	}
}
