// Stand-in for Universal Image Loader's UnlimitedDiskCache (short name); the served cache.
package com.d.a.a.a.a;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

public class c extends UnlimitedDiskCache {
	public c(File cacheDir) {
		super(cacheDir);
	}
}
