// Stand-in for Universal Image Loader's ImageLoaderConfiguration (short name; the code writes it com.d.a.b.e, which clashes with the package com.d.a.b.e); wraps the served configuration.
package com.d.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
	private final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public ImageLoaderConfiguration getConfiguration() {
		return configuration;
	}

	/** ImageLoaderConfiguration.Builder */
	public static class a {
		private final ImageLoaderConfiguration.Builder builder;

		public a(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** threadPoolSize */
		public a a(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		/** threadPriority */
		public a b(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		/** denyCacheImageMultipleSizesInMemory */
		public a a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** tasksProcessingOrder */
		public a a(com.d.a.b.a.g type) {
			builder.tasksProcessingOrder(type.toServed());
			return this;
		}

		/** memoryCacheExtraOptions(maxWidth, maxHeight) */
		public a a(int maxImageWidth, int maxImageHeight) {
			builder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
			return this;
		}

		/** diskCache */
		public a a(com.nostra13.universalimageloader.cache.disc.DiskCache diskCache) {
			builder.diskCache(diskCache);
			return this;
		}

		/** memoryCache */
		public a a(com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		/** build */
		public e_2 c() {
			return new e_2(builder.build());
		}
	}
}
