// Stand-in for the swipe list library's SwipeListViewListener (short name): what SwipeListView tells about swipes and clicks.
package com.fortysevendeg.android.swipelistview.listview;

public interface b_2 {
	/** onOpened(position, toRight) */
	void a(int position, boolean toRight);

	/** onClosed(position, fromRight) */
	void b(int position, boolean fromRight);

	/** onListChanged */
	void a();

	/** onMove(position, x) */
	void a(int position, float x);

	/** onStartOpen(position, action, right) */
	void a(int position, int action, boolean right);

	/** onStartClose(position, right) */
	void c(int position, boolean right);

	/** onClickFrontView(position) */
	void a(int position);

	/** onClickBackView(position) */
	void b(int position);

	/** onDismiss(reverseSortedPositions) */
	void a(int[] reverseSortedPositions);

	/** onChangeSwipeMode(position): the swipe mode for the row, or -1 for the list's own */
	int c(int position);

	/** onChoiceChanged(position, selected) */
	void d(int position, boolean selected);

	/** onChoiceStarted */
	void b();

	/** onChoiceEnded */
	void c();

	/** onFirstListItem */
	void d();

	/** onLastListItem */
	void e();
}
