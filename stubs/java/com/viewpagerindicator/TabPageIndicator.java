// Stand-in for the page indicator library's TabPageIndicator: a scrolling row of title tabs, one per ViewPager page, kept in step with the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = 0xFFFF5151;
	private static final int NORMAL_COLOR = 0xFF333333;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		c();
	}

	/** notifyDataSetChanged: rebuilds the tabs from the pager's adapter. */
	public void c() {
		tabLayout.removeAllViews();
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = newTab(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			// This stub fixes the text size, padding and two text colours in code; the library's
			// tabs take their look from a style in the theme instead.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int old = viewPager.getCurrentItem();
					viewPager.setCurrentItem(index);
					if (old == index) {
						onTabReselected(index);
					}
				}
			});
			// Tabs share the row by weight and have no width cap here, unlike the library, which
			// limits each tab to a share of the indicator's width when there are more than two
			// tabs.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		if (selectedIndex >= count) {
			selectedIndex = Math.max(0, count - 1);
		}
		setCurrentItem(viewPager.getCurrentItem());
		requestLayout();
	}

	/** The view for one tab. */
	protected TextView newTab(Context context) {
		return new TextView(context);
	}

	/** A tab that was already selected was clicked again. */
	protected void onTabReselected(int position) {
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedIndex = item;
		if (viewPager.getCurrentItem() != item) {
			viewPager.setCurrentItem(item);
		}
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
			if (selected) {
				final View child = tab;
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
