/*
 * Shows one watermark image as a draggable overlay inside a RelativeLayout, with a delete button
 * that removes it. The constructor inflates item_watermark into this view, scales the bitmap
 * described by WaterMarkInfo to the display width, and measures the views so sizes exist before
 * layout. onTouch moves the view by calling layout directly. It keeps the last bounds in left,
 * top, right and bottom so setPosition and relayout can apply them again.
 */
package com.caltarel.meishi.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltarel.meishi.R;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.mode.WaterMarkInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.BitmapUtils;

public class WaterMarkView extends RelativeLayout implements
		android.view.View.OnTouchListener {

	/**
	 * Distance from the touch point to the view's top-left corner, taken on ACTION_DOWN and
	 * subtracted on each move so the view does not jump under the finger.
	 */
	int[] touchOffset = new int[2];
	/**
	 * Last bounds applied by onTouch or setPosition. All are 0 until then, which relayout treats
	 * as not yet placed.
	 */
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;

	private View innerView;
	private ImageButton deleteButton;
	WaterMarkInfo info;

	OnDeleteViewListener deleteListener;

	private View contentView;

	private ImageView watermarkImage;
	BaseActivity activity;
	int resId;

	private ImageCache downloader;

	public WaterMarkInfo getInfo() {
		return info;
	}

	public WaterMarkView(BaseActivity activity, WaterMarkInfo info) {
		super(activity);
		this.activity = activity;
		downloader = new ImageCache(activity);
		contentView = View.inflate(activity, R.layout.item_watermark, this);
		innerView = contentView.findViewById(R.id.root_view);
		deleteButton = (ImageButton) innerView.findViewById(R.id.ibtn_delelt);
		watermarkImage = (ImageView) innerView.findViewById(R.id.iv_watermark);
		this.info = info;

		float infoW = info.w;
		float infoH = info.h;
		// Width is the display width times info.s, and height keeps the info.w to info.h ratio.
		// With displayWidth 1080, s 0.3, w 200 and h 100, width is 324 and height is 162.
		int width = (int) ((float) activity.displayWidth * info.s);
		int height = (int) ((float) activity.displayWidth * info.s
				* (float) info.h / info.w);
		Bitmap bitmap = null;
		// A url starting with "sy" names a bundled drawable looked up by name, and any other url
		// is read from the file ImageCache keeps for it. If decoding yields no bitmap, scaling is
		// skipped and the image is left empty.
		if (info.url.startsWith("sy")) {
			bitmap = BitmapUtils.decodeRawResource(activity, getResources()
					.getIdentifier(info.url, "drawable", activity.getPackageName()));
		} else {
			String path = downloader.getCachePath(info.url);
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		watermarkImage.setImageBitmap(bitmap);
		// Delete casts the parent to RelativeLayout, detaches this view, and only then notifies
		// the listener.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout) WaterMarkView.this.getParent())
						.removeView(WaterMarkView.this);
				if (deleteListener != null) {
					deleteListener.onDeleteView();
				}
			}
		});
		setOnTouchListener(this);
		// Measuring without limits gives the natural sizes that setPosition later reads from
		// watermarkImage.
		measureView(innerView);
		measureView(watermarkImage);
	}

	public int getMeWidth() {
		measureView(this);
		return getMeasuredWidth();
	}

	public int getMeHeight() {
		measureView(this);
		return getMeasuredHeight();
	}

	public void setDeleteGone(boolean flag) {
		
		if (flag == true) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	public void setOnDeleteViewListener(OnDeleteViewListener listener) {
		this.deleteListener = listener;
	}

	public interface OnDeleteViewListener {
		void onDeleteView();
	}

	private int parentTop;
	private int parentRight;
	private int parentHeight;
	private int downRawX;
	private int downRawY;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean isLayout = false;

		RelativeLayout parent = (RelativeLayout) view.getParent();
		parentTop = parent.getTop();
		parentRight = parent.getRight();
		parentHeight = parent.getHeight();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchOffset[0] = x - view.getLeft();
			// The x offset is raw x minus the view's left, and the y offset is raw y minus the view's top.
			touchOffset[1] = y - view.getTop();
			downRawX = (int) event.getRawX();
			downRawY = (int) event.getRawY();
			isLayout = true;
			break;
		case MotionEvent.ACTION_MOVE:
			left = x - touchOffset[0];
			top = y - touchOffset[1];
			right = x - touchOffset[0] + view.getWidth();
			bottom = y - touchOffset[1] + view.getHeight();
			// Clamping keeps the size and pushes the view back inside. With an offset of 30 and
			// raw x of 20, left would be -10, so it becomes 0 and right becomes the width. The
			// right edge is checked against parentRight and the bottom against parentHeight.
			if (left < 0) {
				left = 0;
				right = view.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = view.getHeight();
			}

			if (right > parentRight) {
				right = parentRight;
				left = parentRight - view.getWidth();
			}

			if (bottom > parentHeight) {
				bottom = parentHeight;
				top = parentHeight - view.getHeight();
			}
			
			view.layout(left, top, right, bottom);
			view.postInvalidate();
			break;
		// On release the bounds from the last move are applied again.
		case MotionEvent.ACTION_UP:
			float x1 = event.getRawX();
			float y1 = event.getRawY();
			int dx = (int) x1 - downRawX;
			int dy = (int) y1 - downRawY;
			view.layout(left, top, right, bottom);
			view.postInvalidate();
			break;
		default:
			break;
		}
		return isLayout;
	}

	/**
	 * Places the top-left corner at (x, y) and uses the image's measured size. For example, (50,
	 * 80) with a 324 by 162 image gives bounds 50, 80, 374, 242.
	 */
	public void setPosition(int x, int y) {
		this.left = x;
		this.top = y;
		this.right = x + watermarkImage.getMeasuredWidth();
		this.bottom = y + watermarkImage.getMeasuredHeight();
		layout(this.left, this.top, this.right, this.bottom);
		postInvalidate();
	}
	
	/**
	 * Applies the stored bounds again, for instance after the parent lays out its children; it
	 * does nothing before the view has first been placed.
	 */
	public void relayout() {
		if(this.right == 0 || this.bottom == 0) {
			return;
		}
		layout(this.left, this.top, this.right, this.bottom);
		postInvalidate();
	}

	/**
	 * Measures with no size limit on either axis; getMeWidth and getMeHeight call it first so they
	 * report the view's natural size.
	 */
	public void measureView(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	public int getResId() {
		return resId;
	}

}
