// Stand-in for the wheel library's scroll listener (short name).
package kankan.wheel.widget;

public interface d {
	/** onScrollingStarted */
	void a(WheelView wheel);

	/** onScrollingFinished */
	void b(WheelView wheel);
}
