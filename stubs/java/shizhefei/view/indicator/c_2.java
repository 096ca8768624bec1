// Stand-in for the tab indicator library's IndicatorViewPager (short name): binds an indicator to a ViewPager of fragments and reports page changes.
package shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class c_2 {
	private final b_2 indicator;
	private final ViewPager viewPager;
	private a_2 adapter;
	private d listener;

	public c_2(b_2 indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new b_2.OnItemSelectListener() {
			@Override
			public void onItemSelected(int select, int preSelect) {
				c_2.this.viewPager.setCurrentItem(select, false);
			}
		});
		// Only page selection is passed on here, so the bar jumps to the new tab when ViewPager
		// selects a page. The library's IndicatorViewPager also hands onPageScrolled and
		// scroll-state changes to the indicator, so its bar follows the swipe.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int pre = c_2.this.indicator.getCurrentItem();
				c_2.this.indicator.setCurrentItem(position);
				if (listener != null) {
					listener.a(pre, position);
				}
			}
		});
	}

	/** setOnIndicatorPageChangeListener */
	public void a(d listener) {
		this.listener = listener;
	}

	/** setAdapter */
	public void a(a_2 adapter) {
		this.adapter = adapter;
		viewPager.setAdapter(adapter.pagerAdapter);
		indicator.setTabs(adapter.tabSource);
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	/** notifyDataSetChanged */
	public void g() {
		if (adapter == null) {
			return;
		}
		adapter.pagerAdapter.notifyDataSetChanged();
		indicator.setTabs(adapter.tabSource);
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	/** OnIndicatorPageChangeListener */
	public interface d {
		/** onIndicatorPageChange(preItem, currentItem) */
		void a(int preItem, int currentItem);
	}

	/** IndicatorFragmentPagerAdapter */
	public abstract static class a_2 {
		final FragmentPagerAdapter pagerAdapter;
		final b_2.TabSource tabSource;

		public a_2(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return a(position);
				}

				@Override
				public int getCount() {
					return a();
				}
			};
			tabSource = new b_2.TabSource() {
				@Override
				public int getCount() {
					return a();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup container) {
					return a(position, convertView, container);
				}
			};
		}

		/** getCount */
		public abstract int a();

		/** getViewForTab */
		public abstract View a(int position, View convertView, ViewGroup container);

		/** getFragmentForPage */
		public abstract Fragment a(int position);
	}
}
