// Stand-in for the wheel library's WheelView: a vertical picker showing the visible items around the current one; dragging moves the current item and tells the scroll listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.a.b_2;

public class WheelView extends LinearLayout {
	private b_2 adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<d> scrollingListeners = new ArrayList<d>();
	private final int touchSlop;
	private float lastY;
	private float downY;
	private float offset;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(b_2 viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		removeAllViews();
		rebuild();
	}

	public b_2 getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		removeAllViews();
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// An index past either end is clamped to the first or last item here; the library's
		// non-cyclic wheel leaves the current item unchanged for such an index.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		rebuild();
	}

	/** addScrollingListener */
	public void a(d listener) {
		scrollingListeners.add(listener);
	}

	private void rebuild() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			removeAllViews();
			return;
		}
		int half = visibleItems / 2;
		for (int slot = 0; slot < visibleItems; slot++) {
			int index = currentItem - half + slot;
			boolean real = index >= 0 && index < adapter.getItemsCount();
			View old = slot < getChildCount() ? getChildAt(slot) : null;
			View row = adapter.getItem(real ? index : 0, old, this);
			row.setVisibility(real ? VISIBLE : INVISIBLE);
			row.setTranslationY(0);
			if (row != old) {
				if (old != null) {
					removeViewAt(slot);
				}
				addView(row, slot);
			}
		}
	}

	private int itemHeight() {
		View first = getChildCount() > 0 ? getChildAt(0) : null;
		int h = first != null ? first.getHeight() : 0;
		return h > 0 ? h : Math.max(1, getHeight() / visibleItems);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			offset = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				startScrolling();
			}
			if (scrolling) {
				offset += event.getY() - lastY;
				lastY = event.getY();
				int h = itemHeight();
				while (offset >= h && currentItem > 0) {
					offset -= h;
					currentItem--;
					rebuild();
				}
				while (offset <= -h && currentItem < adapter.getItemsCount() - 1) {
					offset += h;
					currentItem++;
					rebuild();
				}
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setTranslationY(offset);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				int h = itemHeight();
				if (offset > h / 2f && currentItem > 0) {
					currentItem--;
				} else if (offset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
					currentItem++;
				}
				// A drag settles at once on the nearest item, with no fling or animated scroll to
				// it as in the library's wheel.
				offset = 0;
				rebuild();
				finishScrolling();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// a tap on a row above or below the middle one selects it
				int slot = (int) (event.getY() / itemHeight());
				int target = currentItem - visibleItems / 2 + slot;
				if (target != currentItem && target >= 0 && target < adapter.getItemsCount()) {
					startScrolling();
					currentItem = target;
					rebuild();
					finishScrolling();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startScrolling() {
		scrolling = true;
		for (d listener : new ArrayList<d>(scrollingListeners)) {
			listener.a(this);
		}
	}

	private void finishScrolling() {
		scrolling = false;
		for (d listener : new ArrayList<d>(scrollingListeners)) {
			listener.b(this);
		}
	}
}
