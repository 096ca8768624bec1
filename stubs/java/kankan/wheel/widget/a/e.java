// Stand-in for the wheel library's list adapter (short name): the items of a List, shown by their toString().
package kankan.wheel.widget.a;

import android.content.Context;

import java.util.List;

public class e<T> extends b_2 {
	private final List<T> items;

	public e(Context context, int itemResource, int itemTextResource, int currentIndex, List<T> items) {
		super(context, itemResource, itemTextResource, currentIndex);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public CharSequence h(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items.get(index);
		return item == null ? null : item.toString();
	}
}
