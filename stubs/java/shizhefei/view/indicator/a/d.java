// Stand-in for the tab indicator library's ScrollBar (short name): the mark drawn at the selected tab, and where it sits.
package shizhefei.view.indicator.a;

import android.graphics.Canvas;

public interface d {

	/** Gravity */
	enum a_2 {
		BOTTOM, CENTENT_BACKGROUND
	}

	a_2 getGravity();

	/** Draws the bar for a selected tab whose bounds are given. */
	void draw(Canvas canvas, int left, int top, int right, int bottom);
}
