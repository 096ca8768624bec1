// Stand-in for the wheel library's text adapter (short name): item views from a layout, text colours and sizes for the normal and the selected item, and the text views it made.
package kankan.wheel.widget.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2 {
	protected final Context context;
	private final int itemResource;
	private final int itemTextResource;
	private final int currentIndex;
	private int textColor = 0xFF585858;
	private int textSize = 18;
	private int selectedTextColor = 0xFF000000;
	private int selectedTextSize = 18;
	private final List<TextView> textViews = new ArrayList<TextView>();

	protected b_2(Context context, int itemResource, int itemTextResource, int currentIndex) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.currentIndex = currentIndex;
	}

	public abstract int getItemsCount();

	/** getItemText(index) */
	public abstract CharSequence h(int index);

	/** The item view for index, reusing convertView when given. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// No index check is made here: an index outside 0..getItemsCount()-1 still gets a view,
		// unlike the wheel library's AbstractWheelTextAdapter, which returns null for such an
		// index.
		View view = convertView;
		if (view == null) {
			view = itemResource != 0
					? LayoutInflater.from(context).inflate(itemResource, parent, false)
					: new TextView(context);
		}
		TextView textView = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource)
				: (view instanceof TextView ? (TextView) view : null);
		if (textView != null) {
			CharSequence text = h(index);
			textView.setText(text == null ? "" : text);
			boolean selected = index == currentIndex;
			textView.setTextColor(selected ? selectedTextColor : textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : textSize);
			if (!textViews.contains(textView)) {
				textViews.add(textView);
			}
		}
		return view;
	}

	/** setTextColor */
	public void a(int color) {
		textColor = color;
	}

	/** setTextSize (sp) */
	public void b(int size) {
		textSize = size;
	}

	/** setSelectedTextColor */
	public void c(int color) {
		selectedTextColor = color;
	}

	/** setSelectedTextSize (sp) */
	public void d(int size) {
		selectedTextSize = size;
	}

	/** getTextColor */
	public int c() {
		return textColor;
	}

	/** getSelectedTextColor */
	public int e() {
		return selectedTextColor;
	}

	/** The text views of the item views made so far. */
	public List<TextView> j() {
		return textViews;
	}
}
