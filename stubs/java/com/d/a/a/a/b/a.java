// Stand-in for Universal Image Loader's FileNameGenerator (short name).
package com.d.a.a.a.b;

public interface a {
	/** generate(imageUri): the cache file name for the uri */
	String a(String imageUri);
}
