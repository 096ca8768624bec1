// Stand-in for Universal Image Loader's DiskCacheUtils (short name); hands on to the served utility.
package com.d.a.c;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

public final class a_2 {
	private a_2() {
	}

	/** findInCache(uri, diskCache): the cached file, or null */
	public static File a(String imageUri, DiskCache diskCache) {
		return DiskCacheUtils.findInCache(imageUri, diskCache);
	}
}
