// Stand-in for Universal Image Loader's ImageLoadingListener (short name); d_2 adapts it to the served listener.
package com.d.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
	/** onLoadingStarted */
	void a(String imageUri, View view);

	/** onLoadingFailed */
	void a(String imageUri, View view, com.d.a.b.a.b_2 failReason);

	/** onLoadingComplete */
	void a(String imageUri, View view, Bitmap loadedImage);

	/** onLoadingCancelled */
	void b(String imageUri, View view);
}
