/*
 * An image view that supports pinch zoom and drag panning by changing the matrix it draws with.
 * onMeasure fits the drawable, centred, at scale 1, and records that fitted size in origWidth and
 * origHeight. The ScaleGestureDetector multiplies currentScale, keeping it between minScale and
 * maxScale. Touch drags pan only along an axis where the scaled content is larger than the view.
 * After every change, fixTrans pulls the translation back into range. The shared mode field lets a
 * pinch stop drag panning, and a touch that moves less than 3 pixels counts as a click.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

	int lastWidth;

	int lastHeight;

	Context context;

	Matrix matrix;

	int mode = STATE_NONE;

	PointF lastPoint = new PointF();

	PointF startPoint = new PointF();

	float minScale = 1f;

	float maxScale = 3f;

	/**
	 * The image's size after the fit in onMeasure. The zoomed size is these values multiplied by
	 * currentScale.
	 */
	protected float origWidth, origHeight;

	int viewWidth;

	int viewHeight;

	float currentScale = 1f;

	float[] matrixValues;

	ScaleGestureDetector scaleDetector;
	static final int STATE_NONE = 0;

	static final int STATE_DRAG = 1;

	static final int STATE_ZOOM = 2;

	static final int STATE_FLING = 3;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		super.setClickable(true);

		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
		matrixValues = new float[9];
		// The MATRIX scale type makes the view draw with this matrix, which every gesture changes.
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each event first, so onScaleBegin can switch mode to ZOOM, and
				// the drag branch below then stops panning.
				scaleDetector.onTouchEvent(event);

				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					lastPoint.set(curr);
					// startPoint records where the touch began, so ACTION_UP can measure the total
					// movement.
					startPoint.set(lastPoint);
					mode = STATE_DRAG;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == STATE_DRAG) {

						float deltaX = curr.x - lastPoint.x;
						float deltaY = curr.y - lastPoint.y;
						// The delta is zeroed on any axis where the scaled content fits inside the
						// view, so that axis cannot pan.
						float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * currentScale);
						float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * currentScale);
						matrix.postTranslate(fixTransX, fixTransY);
						fixTrans();
						lastPoint.set(curr.x, curr.y);
					}
					break;

				case MotionEvent.ACTION_UP:
					mode = STATE_NONE;
					int xDiff = (int) Math.abs(curr.x - startPoint.x);
					int yDiff = (int) Math.abs(curr.y - startPoint.y);
					// Movement under 3 pixels on both axes counts as a tap.
					if (xDiff < 3 && yDiff < 3)
						performClick();

					break;

				case MotionEvent.ACTION_POINTER_UP:
					// After a finger lifts, moves do nothing until the next ACTION_DOWN starts a
					// drag again.
					mode = STATE_NONE;
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true; // indicate event was handled
			}

		});
	}

	/**
	 * This only limits later pinches. An image already zoomed past the new value is not shrunk.
	 */
	public void setMaxZoom(float x) {

		maxScale = x;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			mode = STATE_ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			float scaleFactor = detector.getScaleFactor();
			float origScale = currentScale;
			currentScale *= scaleFactor;

			if (currentScale > maxScale) {

				currentScale = maxScale;
				// The factor is recomputed so the matrix reaches exactly the limit. For example,
				// at scale 2.5 with factor 1.4 the result would be 3.5, so it is capped at 3 and
				// the factor becomes 1.2.
				scaleFactor = maxScale / origScale;
			} else if (currentScale < minScale) {

				currentScale = minScale;
				scaleFactor = minScale / origScale;
			}

			// While the content fits the view in either dimension, scaling is centred on the view,
			// which keeps the image centred. Once it is larger in both, scaling follows the
			// fingers' focus point.
			if (origWidth * currentScale <= viewWidth || origHeight * currentScale <= viewHeight)
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			else
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

			fixTrans();
			return true;
		}
	}

	/**
	 * Reads the current translation and shifts the matrix by whatever correction getFixTrans
	 * returns for each axis.
	 */
	void fixTrans() {

		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float fixTransX = getFixTrans(transX, viewWidth, origWidth * currentScale);
		float fixTransY = getFixTrans(transY, viewHeight, origHeight * currentScale);

		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * Returns the shift needed to bring trans into range. With view 1000 and content 1500, the
	 * allowed range is [-500, 0], so trans -600 gives +100. With content 800, the range is [0,
	 * 200], so trans 250 gives -50.
	 */
	float getFixTrans(float trans, float viewSize, float contentSize) {

		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			maxTrans = 0;
			minTrans = viewSize - contentSize;
		}
		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;

		return 0;
	}

	float getFixDragTrans(float delta, float viewSize, float contentSize) {

		if (contentSize <= viewSize) {
			return 0;
		}

		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		if ((lastHeight != viewWidth || lastHeight != viewHeight) && (viewWidth != 0 && viewHeight != 0)) {

			lastHeight = viewHeight;
			lastWidth = viewWidth;

			// Refitting happens only at scale 1, so a zoomed image keeps its matrix when the view
			// is measured again.
			if (currentScale == 1f) {
				Drawable drawable = getDrawable();
				// With no drawable, or one of zero size, it returns before fitting and also skips
				// fixTrans.
				if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
					return;
				int drawableWidth = drawable.getIntrinsicWidth();
				int drawableHeight = drawable.getIntrinsicHeight();

				float scaleX = (float) viewWidth / drawableWidth;
				float scaleY = (float) viewHeight / drawableHeight;
				// A worked fit: a view of 1080x1920 and a drawable of 800x600 give scaleX 1.35 and
				// scaleY 3.2, so scale is 1.35. The image becomes 1080x810, the vertical offset is
				// (1920-810)/2 = 555, and origWidth and origHeight become 1080 and 810.
				float scale = Math.min(scaleX, scaleY);
				matrix.setScale(scale, scale);

				float redundantYSpace = (float) viewHeight - (scale * (float) drawableHeight);
				float redundantXSpace = (float) viewWidth - (scale * (float) drawableWidth);
				redundantYSpace /= (float) 2;
				redundantXSpace /= (float) 2;

				matrix.postTranslate(redundantXSpace, redundantYSpace);

				origWidth = viewWidth - 2 * redundantXSpace;
				origHeight = viewHeight - 2 * redundantYSpace;

				setImageMatrix(matrix);
			}
			fixTrans();
		}

	}

}
