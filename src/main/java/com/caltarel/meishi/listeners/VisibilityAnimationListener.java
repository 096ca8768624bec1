/*
 * Makes a view visible when a show animation starts and invisible when a hide animation ends. An
 * optional ImageView is made visible in both cases.
 */
package com.caltarel.meishi.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class VisibilityAnimationListener implements Animation.AnimationListener {
	private boolean showView;
	private View view;
	private ImageView imageView;
	
	public VisibilityAnimationListener(View view, boolean showView) {
		this.view = view;
		this.showView = showView;
	}
	
	public VisibilityAnimationListener(View view, ImageView imageView, boolean showView) {
		this.imageView = imageView;
		this.view = view;
		this.showView = showView;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// With the two-argument constructor, imageView is null and the call throws; the catch lets
		// the view update still run.
		if(!showView){
			try {
				imageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// imageView 可能为空
			}
			
			view.setVisibility(View.INVISIBLE);
		} 
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if(showView) {
			try {
				imageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// imageView 可能为空
			}
			view.setVisibility(View.VISIBLE);
		}
	}

}
