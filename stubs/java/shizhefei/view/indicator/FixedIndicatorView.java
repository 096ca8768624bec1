// Stand-in for the tab indicator library's FixedIndicatorView: tabs sharing the width equally, the scroll bar at the selected one, tab clicks reported.
package shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout implements b_2 {
	private shizhefei.view.indicator.a.d scrollBar;
	private shizhefei.view.indicator.b.a_2 transitionListener;
	private OnItemSelectListener itemSelectListener;
	private int currentItem;

	public FixedIndicatorView(Context context) {
		this(context, null);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	@Override
	public void setScrollBar(shizhefei.view.indicator.a.d scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	@Override
	public void setOnTransitionListener(shizhefei.view.indicator.b.a_2 listener) {
		transitionListener = listener;
		updateTabs();
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectListener listener) {
		itemSelectListener = listener;
	}

	@Override
	public void setTabs(TabSource source) {
		int count = source.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View tab = source.getView(i, old, this);
			if (tab != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(tab, i, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
		}
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		updateTabs();
	}

	private void select(int position) {
		int pre = currentItem;
		setCurrentItem(position);
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelected(position, pre);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (item < 0 || (getChildCount() > 0 && item >= getChildCount())) {
			return;
		}
		currentItem = item;
		updateTabs();
	}

	@Override
	public int getCurrentItem() {
		return currentItem;
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == currentItem);
			if (transitionListener != null) {
				transitionListener.apply(tab, i, i == currentItem);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bar is drawn only at the selected tab's bounds and jumps on a change, unlike the
		// library's FixedIndicatorView, which moves it along with the pager's scroll offset.
		View tab = currentItem < getChildCount() ? getChildAt(currentItem) : null;
		boolean background = scrollBar != null
				&& scrollBar.getGravity() == shizhefei.view.indicator.a.d.a_2.CENTENT_BACKGROUND;
		if (tab != null && background) {
			scrollBar.draw(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
		}
		super.dispatchDraw(canvas);
		if (tab != null && scrollBar != null && !background) {
			scrollBar.draw(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
		}
	}
}
