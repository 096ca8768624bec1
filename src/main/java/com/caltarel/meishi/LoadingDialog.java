/*
 * Shows a full-screen translucent dialog with a dimmed panel, a cancel button and a SurfaceView,
 * and plays frame images from BitmapUtils on that surface. show builds the window, sizes the panel
 * and surface from the first frame's bounds, registers SurfaceCallback and starts an
 * AnimationThread. The callback sets the draw rectangle and bitmap offset and then raises
 * surfaceReady; the thread draws only while that flag is set, once every 100 ms, until dismissed
 * turns true through dismiss, the cancel button or a back-press cancel.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;

public class LoadingDialog {

	Dialog dialog;
	private Activity activity;
	private int screenWidth, screenHeight;
	View backgroundView; // 背景图
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Raised by SurfaceCallback when the surface is created and lowered when it is destroyed; the
	 * animation thread skips drawing while it is false.
	 */
	boolean surfaceReady;
	int drawLeft, drawTop;
	int viewWidth, viewHeight;
	int imageWidth, imageHeight;
	int bitmapX, bitmapY;
	/**
	 * Stop flag for AnimationThread's loop; show resets it, and dismiss and the cancel listener
	 * set it.
	 */
	boolean dismissed;


	public LoadingDialog(Activity activity) {
		this.activity = activity;
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
	}

	public void show() {
		// Reset before the new thread starts, or a flag left true by an earlier dismiss would end
		// the new loop at once.
		dismissed = false;
		dialog = new Dialog(activity,R.style.dialog_translucent);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				dismissed = true;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.anim_main_loading_dialog_style);
		window.setContentView(R.layout.dialog_main_loading2);

		surfaceView = (SurfaceView) window.findViewById(R.id.iv_loading);
		// Places the surface above the dialog window so its translucent frames show over the panel
		// behind it.
		surfaceView.setZOrderOnTop(true);
		
		backgroundView = window.findViewById(R.id.view_bg);
		// 160 of 255, so the panel is about 63% opaque.
		backgroundView.getBackground().setAlpha(160);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), R.drawable.refreshpot_1,options);
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
		int intervalPx = DensityUtils.dipToPx(activity, 35.0F);

		// Panel is the frame size plus a 35dp margin on each side; e.g. a 100px frame at 70px per
		// 35dp gives 240px.
		backgroundView.getLayoutParams().width = imageWidth + intervalPx * 2;
		backgroundView.getLayoutParams().height = imageHeight + intervalPx * 2;
		
		surfaceView.getLayoutParams().width = imageWidth;
		surfaceView.getLayoutParams().height = imageHeight;
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		surfaceHolder.addCallback(new SurfaceCallback());

		window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Started before the surface exists; it sleeps and polls until surfaceReady turns true.
		AnimationThread thread = new AnimationThread(0, 0);
		thread.start();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Set even when the dialog was not showing, so a running thread still stops.
		dismissed = true;
	}

	class AnimationThread extends Thread {
		int extraWidth, extraHeight;
		int frameIndex = 0;

		public AnimationThread(int extraWidth, int extraHeight) {
			this.extraWidth = extraWidth;
			this.extraHeight = extraHeight;
		}

		@Override
		public void run() {
			while (!dismissed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					if (surfaceReady) {
						// With both extras 0 and drawLeft/drawTop 0, the dirty rectangle is
						// exactly the frame size set in surfaceCreated.
						Canvas canvas = surfaceHolder.lockCanvas(new Rect(drawLeft, drawTop, extraWidth + viewWidth, extraHeight + viewHeight));
						if (canvas != null) {
							// Wipes the previous frame to transparent, since the holder uses a
							// translucent format and frames would otherwise pile up.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							Bitmap bitmap = BitmapUtils.loadRefreshPot(activity, frameIndex);
							if (bitmap != null) {
								Paint p = new Paint();
								canvas.drawBitmap(bitmap, bitmapX, bitmapY, p);
							}
							frameIndex++;
							// Wraps to the first frame after the last id; with 8 ids the index
							// cycles 0 to 7.
							if (frameIndex == BitmapUtils.refreshPotIds.length) {
								frameIndex = 0;
							}
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any drawing failure ends the thread, leaving the dialog without animation.
					break;
				}
			}
		}
	}

	class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.refreshpot_1,options);
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
			
			viewWidth = imageWidth;
			viewHeight = imageHeight;
			drawLeft = 0;
			drawTop = 0;
			// Because the view is set to the image size, both offsets come out 0; the else
			// branches centre an oversized image with a negative offset, e.g. view 80 and image
			// 100 give -10.
			if ((viewWidth - imageWidth) >= 0) {
				bitmapX = (viewWidth - imageWidth) / 2;
			} else {
				bitmapX = -(imageWidth - viewWidth) / 2;
			}
			if ((viewHeight - imageHeight) >= 0) {
				bitmapY = (viewHeight - imageHeight) / 2;
			} else {
				bitmapY = -(imageHeight - viewHeight) / 2;
			}
			surfaceReady = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			surfaceReady = false;
		}
	}
}
