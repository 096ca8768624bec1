// Stand-in for the swipe-back library's SwipeBackLayout: holds the activity's content; a drag from the left edge slides it away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	private static final int EDGE_SIZE_DP = 20;
	private static final float FINISH_FRACTION = 0.3f;

	private Activity activity;
	private View content;
	private boolean enableGesture = true;
	private final int edgeSize;
	private final int touchSlop;
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downY;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	/** Moves the activity's content view under this layout. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (decorChild == null) {
			return;
		}
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableGesture || content == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = downX <= edgeSize;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging) {
				float dx = ev.getX() - downX;
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					dragging = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return tracking || super.onTouchEvent(ev);
		}
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			tracking = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * FINISH_FRACTION) {
				// The content jumps straight to its end position, with no settle animation and no
				// shadow or scrim drawn, unlike the library's SwipeBackLayout, whose drag helper
				// slides it there.
				content.setTranslationX(getWidth());
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			} else {
				content.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
