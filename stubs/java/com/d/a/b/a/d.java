// Stand-in for Universal Image Loader's ImageScaleType (short name); maps onto the served enum.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum d {
	EXACTLY;

	public ImageScaleType toServed() {
		return ImageScaleType.valueOf(name());
	}
}
