// Stand-in for Universal Image Loader's ImageLoadingProgressListener (short name); d_2 adapts it to the served listener.
package com.d.a.b.f;

import android.view.View;

public interface b_2 {
	/** onProgressUpdate */
	void a(String imageUri, View view, int current, int total);
}
