// Stand-in for Universal Image Loader's WeakMemoryCache (short name); the served cache.
package com.d.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class h extends WeakMemoryCache {
}
