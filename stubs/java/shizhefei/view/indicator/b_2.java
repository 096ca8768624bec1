// Stand-in for the tab indicator library's Indicator interface (short name).
package shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface b_2 {
	void setScrollBar(shizhefei.view.indicator.a.d scrollBar);

	void setOnTransitionListener(shizhefei.view.indicator.b.a_2 listener);

	void setCurrentItem(int item);

	int getCurrentItem();

	/** Rebuilds the tabs from the source. */
	void setTabs(TabSource source);

	void setOnItemSelectListener(OnItemSelectListener listener);

	/** The tab views an IndicatorViewPager supplies. */
	interface TabSource {
		int getCount();

		View getView(int position, View convertView, ViewGroup container);
	}

	interface OnItemSelectListener {
		void onItemSelected(int select, int preSelect);
	}
}
