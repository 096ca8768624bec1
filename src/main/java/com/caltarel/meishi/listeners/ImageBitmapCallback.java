/*
 * Callback delivering a loaded Bitmap together with the ImageView it targets.
 */
package com.caltarel.meishi.listeners;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageBitmapCallback {
	void onBitmapLoaded(ImageView imageView, Bitmap bitmap);
}
