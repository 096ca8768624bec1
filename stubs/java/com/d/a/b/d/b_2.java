// Stand-in for Universal Image Loader's ImageDownloader and its Scheme enum (short names); wrapping is done by the served Scheme.
package com.d.a.b.d;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public interface b_2 {

	/** ImageDownloader.Scheme */
	enum a_2 {
		FILE;

		/** wrap(path): the uri of this scheme for the path */
		public String b(String path) {
			return ImageDownloader.Scheme.valueOf(name()).wrap(path);
		}
	}
}
