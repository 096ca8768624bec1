// Stand-in for Universal Image Loader's PauseOnScrollListener (short name); the served listener on the loader d_2 hands on to.
package com.d.a.b.f;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c_2 extends PauseOnScrollListener {
	public c_2(com.d.a.b.d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader.getLoader(), pauseOnScroll, pauseOnFling, customListener);
	}
}
