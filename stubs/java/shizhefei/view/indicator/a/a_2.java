// Stand-in for the tab indicator library's ColorBar (short name): a colour bar under (or behind) the selected tab.
package shizhefei.view.indicator.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class a_2 implements d {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;
	private final d.a_2 gravity;
	private int width;

	public a_2(Context context, int color, int height) {
		this(context, color, height, d.a_2.BOTTOM);
	}

	public a_2(Context context, int color, int height, d.a_2 gravity) {
		paint.setColor(color);
		this.height = height;
		this.gravity = gravity;
	}

	/** setWidth: the bar's width in pixels (0: the tab's width) */
	public void d(int width) {
		this.width = width;
	}

	@Override
	public d.a_2 getGravity() {
		return gravity;
	}

	@Override
	public void draw(Canvas canvas, int left, int top, int right, int bottom) {
		int w = width > 0 ? Math.min(width, right - left) : right - left;
		int l = left + (right - left - w) / 2;
		if (gravity == d.a_2.CENTENT_BACKGROUND) {
			int h = height > 0 ? Math.min(height, bottom - top) : bottom - top;
			int t = top + (bottom - top - h) / 2;
			canvas.drawRect(l, t, l + w, t + h, paint);
		} else {
			canvas.drawRect(l, bottom - height, l + w, bottom, paint);
		}
	}
}
