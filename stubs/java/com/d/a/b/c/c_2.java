// Stand-in for Universal Image Loader's RoundedBitmapDisplayer (short name); the served displayer.
package com.d.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c_2 extends RoundedBitmapDisplayer {
	public c_2(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
