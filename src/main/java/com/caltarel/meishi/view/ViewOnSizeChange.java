/*
 * Sends an empty message with what -1 to an attached Handler whenever this view grows taller after
 * its first size.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ViewOnSizeChange extends View {
	Handler handler;

	public ViewOnSizeChange(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewOnSizeChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewOnSizeChange(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The message fires only when the view grows from a real earlier height. For example, 800
		// to 1200 sends it, while 0 to 1200 (first layout) or 1200 to 800 does not.
		if(oldh!=0&&oldh<h&&handler!=null){
			handler.sendEmptyMessage(-1);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
