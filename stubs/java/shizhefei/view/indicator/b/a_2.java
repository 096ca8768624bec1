// Stand-in for the tab indicator library's OnTransitionTextListener (short name): colours and sizes the text of the selected and the other tabs.
package shizhefei.view.indicator.b;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public abstract class a_2 {
	private int selectColor = 0xFFFF0000;
	private int unSelectColor = 0xFF000000;
	private float selectSize;
	private float unSelectSize;

	/** getTextView(tabItemView, position) */
	public abstract TextView a(View tabItemView, int position);

	/** setColor(selectColor, unSelectColor) */
	public a_2 a(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	/** setSize(selectSize, unSelectSize) in sp */
	public a_2 a(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	/** Styles one tab's text for its state. */
	public void apply(View tabItemView, int position, boolean selected) {
		TextView text = a(tabItemView, position);
		if (text == null) {
			return;
		}
		// Colour and size switch at once, unlike the library's listener, which blends them as the
		// page transition goes.
		text.setTextColor(selected ? selectColor : unSelectColor);
		float size = selected ? selectSize : unSelectSize;
		if (size > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}
}
