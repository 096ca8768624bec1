// Stand-in for the GIF view library's GifView: an ImageView that plays an animated GIF file (decoded by the platform's ImageDecoder, a still bitmap when that fails).
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class GifView extends ImageView {
	private f imageType = f.COVER;
	private boolean animate;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(f type) {
		imageType = type;
	}

	/** showAnimation: play the image once it is set */
	public void b() {
		animate = true;
		startIfAnimated();
	}

	/** destroy: stops the animation and lets the image go */
	public void c() {
		animate = false;
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).stop();
		}
		setImageDrawable(null);
	}

	public void setGifImage(String path) {
		Drawable drawable = null;
		try {
			drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
		} catch (Throwable e) {
			drawable = null;
		}
		if (drawable != null) {
			setImageDrawable(drawable);
			startIfAnimated();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	private void startIfAnimated() {
		Drawable drawable = getDrawable();
		if (animate && drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}
}
