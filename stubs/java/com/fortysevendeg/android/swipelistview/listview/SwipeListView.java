// Stand-in for the swipe list library's SwipeListView (built on the app's XListView): a row's front view slides aside to show its back view; clicks on either are reported.
package com.fortysevendeg.android.swipelistview.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Front and back views are found by the resource ids named front and back, whereas the library
 * reads their ids from the list's swipeFrontView and swipeBackView attributes; swipe and click
 * callbacks go to the b_2 listener.
 */
public class SwipeListView extends XListView {
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft;
	private float offsetLeft;
	private int canOpenSwipeDistance;
	private long animationTime = 200;
	private boolean swipeOpenOnLongPress = true;
	private boolean closeAllItemsWhenMoveList = true;
	private b_2 swipeListener;

	private final Set<Integer> opened = new HashSet<Integer>();
	private final int touchSlop;
	private int frontId;
	private int backId;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	private boolean downOpened;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};
	private ListAdapter observedAdapter;

	public SwipeListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(b_2 listener) {
		swipeListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * The value is only passed on to the listener when an open starts; no dismiss or choice action
	 * is ever carried out, and the dismiss and choice callbacks are never called, unlike the
	 * library, which acts on the chosen swipe action.
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	/** How much of the front view stays in sight when a row is open to the left. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** How far a row must be dragged before it opens (default: half the open distance). */
	public void setCanOpenSwipeDistance(int distance) {
		canOpenSwipeDistance = distance;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * The value is stored but never read, so a long press opens nothing, unlike the library, where
	 * it opens the row.
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
		closeAllItemsWhenMoveList = close;
	}

	/** updateLoadState(enable, test) of the list underneath */
	public void a(boolean enable, boolean test) {
		updateLoadState(enable, test);
	}

	/** startLoadMore of the list underneath */
	public void l() {
		startLoadMore();
	}

	/** finishLoadMore of the list underneath */
	public void m() {
		finishLoadMore();
	}

	/** closeAnimate(position) */
	public void e(int position) {
		View front = frontAt(position);
		if (opened.remove(position)) {
			if (front != null) {
				front.animate().translationX(0).setDuration(animationTime);
			}
			if (swipeListener != null) {
				swipeListener.b(position, false);
			}
		} else if (front != null) {
			front.setTranslationX(0);
		}
	}

	/** closeOpenedItems */
	public void i() {
		for (Integer position : new ArrayList<Integer>(opened)) {
			e(position);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetItems();
	}

	private void resetItems() {
		opened.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null) {
				front.setTranslationX(0);
			}
		}
		if (swipeListener != null) {
			swipeListener.a();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = first + i;
			View front = frontOf(child);
			if (front != null) {
				front.setOnClickListener(clickListener);
				if (!(swiping && front == downFront)) {
					front.setTranslationX(opened.contains(position) ? -openDistance(child) : 0);
				}
			}
			View back = backOf(child);
			if (back != null) {
				back.setOnClickListener(clickListener);
			}
		}
	}

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position == INVALID_POSITION || swipeListener == null) {
				return;
			}
			if (v.getId() == backId) {
				swipeListener.b(position);
			} else {
				swipeListener.a(position);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (closeAllItemsWhenMoveList && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			i();
		}
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = swiping;
		if (track(ev) || wasSwiping) {
			if (!wasSwiping) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a swipe; true while one is under way. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontAt(downPosition);
			downOpened = opened.contains(downPosition);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downFront == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			if (!swiping) {
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
						&& allowed(downPosition, dx, downOpened)) {
					swiping = true;
					if (swipeListener != null) {
						if (downOpened) {
							swipeListener.c(downPosition, dx > 0);
						} else {
							swipeListener.a(downPosition, swipeActionLeft, dx > 0);
						}
					}
				} else {
					return false;
				}
			}
			float x = clamp((downOpened ? -openDistance(downFront) : 0) + dx, downFront);
			downFront.setTranslationX(x);
			if (swipeListener != null) {
				swipeListener.a(downPosition, x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			settle(downPosition, downFront, ev.getX() - downX);
			downFront = null;
			return true;
		default:
			return swiping;
		}
	}

	private boolean allowed(int position, float dx, boolean isOpen) {
		int mode = swipeMode;
		if (swipeListener != null) {
			int rowMode = swipeListener.c(position);
			if (rowMode >= 0) {
				mode = rowMode;
			}
		}
		if (mode == SWIPE_MODE_NONE) {
			return false;
		}
		if (isOpen) {
			return true;
		}
		if (mode == SWIPE_MODE_LEFT) {
			return dx < 0;
		}
		if (mode == SWIPE_MODE_RIGHT) {
			return dx > 0;
		}
		return true;
	}

	private float clamp(float x, View front) {
		float distance = openDistance(front);
		int mode = swipeMode == SWIPE_MODE_RIGHT ? SWIPE_MODE_RIGHT : SWIPE_MODE_LEFT;
		return mode == SWIPE_MODE_LEFT ? Math.max(-distance, Math.min(0, x)) : Math.max(0, Math.min(distance, x));
	}

	private void settle(int position, View front, float dx) {
		float distance = openDistance(front);
		float threshold = canOpenSwipeDistance > 0 ? Math.min(canOpenSwipeDistance, distance) : distance / 2f;
		boolean wasOpen = opened.contains(position);
		float moved = Math.abs(clamp((wasOpen ? -distance : 0) + dx, front));
		boolean open = wasOpen ? distance - moved < threshold : moved >= threshold;
		float target = open ? -distance : 0;
		front.animate().translationX(target).setDuration(animationTime);
		if (open) {
			if (opened.add(position) && swipeListener != null) {
				swipeListener.a(position, false);
			}
		} else if (opened.remove(position) && swipeListener != null) {
			swipeListener.b(position, false);
		}
	}

	private float openDistance(View view) {
		View row = view;
		while (row.getParent() != this && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		int width = row.getWidth() > 0 ? row.getWidth() : getWidth();
		return Math.max(0, width - offsetLeft);
	}

	private View frontAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return frontOf(getChildAt(index));
	}

	private View frontOf(View row) {
		if (frontId == 0) {
			frontId = getResources().getIdentifier("front", "id", getContext().getPackageName());
		}
		return frontId == 0 || row == null ? null : row.findViewById(frontId);
	}

	private View backOf(View row) {
		if (backId == 0) {
			backId = getResources().getIdentifier("back", "id", getContext().getPackageName());
		}
		return backId == 0 || row == null ? null : row.findViewById(backId);
	}
}
