/*
 * The popup's window content is a vertical LinearLayout holding the caller's content above a
 * pointer ImageView, which is always the last child. setContentView swaps only the content,
 * setWidth keeps the width at least minWidth, and showAtView places the popup below the anchor,
 * centred on it.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup menu with a pointer under it, shown over a list row at the point the user touched
 * (copy / reply / report on comments).
 */
public class ArrowPopup extends PopupWindow {

	/** Where the pointer stands under the content. */
	public enum PopupAlignment {
		/** Popup and pointer centred on the anchor view. */
		CENTER_FIX
	}

	private final LinearLayout container;
	private final ImageView pointerView;
	private final int minWidth;
	/**
	 * CENTER_FIX is the only value, so this is always CENTER_FIX.
	 */
	private PopupAlignment alignment = PopupAlignment.CENTER_FIX;

	/** @param minWidth the least width of the popup, in pixels */
	public ArrowPopup(Context context, int minWidth) {
		super(context);
		this.minWidth = minWidth;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		pointerView = new ImageView(context);
		container.addView(pointerView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Calls PopupWindow directly because the override would try to add the container into
		// itself.
		super.setContentView(container);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, here fully transparent, lets outside touches dismiss the popup on
		// older platform versions.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	@Override
	public void setContentView(View contentView) {
		if (container == null) { // called from PopupWindow's own constructor
			super.setContentView(contentView);
			return;
		}
		// Removes every child but the last, the pointer, so the new content goes in at index 0
		// above it; null content leaves only the pointer.
		while (container.getChildCount() > 1) {
			container.removeViewAt(0);
		}
		if (contentView != null) {
			container.addView(contentView, 0);
		}
	}

	@Override
	public void setWidth(int width) {
		// For example, with minWidth 200, setWidth(120) gives 200, and WRAP_CONTENT (-2) also
		// becomes 200.
		super.setWidth(Math.max(width, minWidth));
	}

	public void setPointerDrawable(int resId) {
		pointerView.setImageResource(resId);
	}

	public void setAlignment(PopupAlignment alignment) {
		this.alignment = alignment;
		((LinearLayout.LayoutParams) pointerView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
	}

	/** Shows the popup centred on the anchor, yOffset pixels below its bottom edge. */
	public void showAtView(View anchor, int yOffset) {
		int xOffset = 0;
		if (alignment == PopupAlignment.CENTER_FIX) {
			// For example, an anchor 600 wide and a popup 200 wide give an offset of 200, centring
			// the popup; a popup wider than its anchor gets a negative offset and shifts left.
			xOffset = (anchor.getWidth() - getWidth()) / 2;
		}
		// The popup's top-left corner goes to the anchor's bottom-left corner, moved by both
		// offsets.
		showAsDropDown(anchor, xOffset, yOffset);
	}
}
