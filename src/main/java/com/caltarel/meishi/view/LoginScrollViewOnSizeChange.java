/*
 * Reports height changes of this scroll view to a Handler given through setHandler: a shrink sends
 * message what -1, and a growth or an unchanged height sends -2.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LoginScrollViewOnSizeChange extends ScrollView {
	Handler handler;
	public LoginScrollViewOnSizeChange(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoginScrollViewOnSizeChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginScrollViewOnSizeChange(Context context) {
		super(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// oldh is 0 on the first layout, so the initial sizing sends nothing; nothing is sent
		// either until a handler is set.
		if(oldh!=0&&handler!=null){
			// E.g. 800 to 500 sends -1; 500 to 800, or a width-only change at the same height,
			// sends -2.
			if(oldh>h){
				handler.sendEmptyMessage(-1);
			}
			else
				handler.sendEmptyMessage(-2);
		}
			
		super.onSizeChanged(w, h, oldw, oldh);
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
}
