// Stand-in for the image cropper library's CropImageView: shows a bitmap with a crop box (moved by dragging inside it, resized from its corners, kept at the aspect ratio when fixed) and returns the boxed part.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
	private Bitmap bitmap;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private boolean fixedAspectRatio;

	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float cornerTouch;
	private final float minSize;

	private int dragMode;
	private float lastX;
	private float lastY;
	private static final int DRAG_NONE = 0;
	private static final int DRAG_MOVE = 1;
	private static final int DRAG_LEFT_TOP = 2;
	private static final int DRAG_RIGHT_TOP = 3;
	private static final int DRAG_LEFT_BOTTOM = 4;
	private static final int DRAG_RIGHT_BOTTOM = 5;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		cornerTouch = 24 * density;
		minSize = 40 * density;
		shadePaint.setColor(0xB0000000);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		layoutRects();
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX <= 0 || aspectRatioY <= 0) {
			throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
		}
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		if (fixedAspectRatio) {
			layoutRects();
			invalidate();
		}
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		layoutRects();
		invalidate();
	}

	/** The part of the bitmap inside the crop box, in the bitmap's own pixels. */
	public Bitmap getCroppedImage() {
		if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
			return bitmap;
		}
		float scale = bitmap.getWidth() / imageRect.width();
		int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
		int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
		int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
		int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
		if (w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRects();
	}

	/** Fits the bitmap in the view and puts the largest crop box in its middle. */
	private void layoutRects() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
		float cw = w;
		float ch = h;
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			if (w / h > ratio) {
				cw = h * ratio;
			} else {
				ch = w / ratio;
			}
		}
		cropRect.set(imageRect.centerX() - cw / 2f, imageRect.centerY() - ch / 2f,
				imageRect.centerX() + cw / 2f, imageRect.centerY() + ch / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragMode = pick(x, y);
			lastX = x;
			lastY = y;
			if (dragMode != DRAG_NONE) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return dragMode != DRAG_NONE;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == DRAG_MOVE) {
				move(x - lastX, y - lastY);
			} else if (dragMode != DRAG_NONE) {
				resize(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = DRAG_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the four corners can be grabbed, each within cornerTouch of both of its sides, and also
	 * the inside of the box. A touch on a side away from a corner picks nothing here, unlike the
	 * edmodo cropper, which also drags single edges.
	 */
	private int pick(float x, float y) {
		boolean left = Math.abs(x - cropRect.left) < cornerTouch;
		boolean right = Math.abs(x - cropRect.right) < cornerTouch;
		boolean top = Math.abs(y - cropRect.top) < cornerTouch;
		boolean bottom = Math.abs(y - cropRect.bottom) < cornerTouch;
		if (left && top) {
			return DRAG_LEFT_TOP;
		}
		if (right && top) {
			return DRAG_RIGHT_TOP;
		}
		if (left && bottom) {
			return DRAG_LEFT_BOTTOM;
		}
		if (right && bottom) {
			return DRAG_RIGHT_BOTTOM;
		}
		return cropRect.contains(x, y) ? DRAG_MOVE : DRAG_NONE;
	}

	private void move(float dx, float dy) {
		dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
		cropRect.offset(dx, dy);
	}

	/** Moves the dragged corner to (x, y); the opposite corner stays. */
	private void resize(float x, float y) {
		boolean leftSide = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_LEFT_BOTTOM;
		boolean topSide = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_RIGHT_TOP;
		float anchorX = leftSide ? cropRect.right : cropRect.left;
		float anchorY = topSide ? cropRect.bottom : cropRect.top;
		float limitX = leftSide ? anchorX - imageRect.left : imageRect.right - anchorX;
		float limitY = topSide ? anchorY - imageRect.top : imageRect.bottom - anchorY;
		float w = Math.max(minSize, Math.min(limitX, Math.abs(x - anchorX)));
		float h = Math.max(minSize, Math.min(limitY, Math.abs(y - anchorY)));
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			if (w / h > ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
			if (w > limitX) {
				w = limitX;
				h = w / ratio;
			}
			if (h > limitY) {
				h = limitY;
				w = h * ratio;
			}
		}
		w = Math.min(w, limitX);
		h = Math.min(h, limitY);
		cropRect.set(leftSide ? anchorX - w : anchorX, topSide ? anchorY - h : anchorY,
				leftSide ? anchorX : anchorX + w, topSide ? anchorY : anchorY + h);
	}
}
