/*
 * Rotates through a set of child views one at a time, like a vertical ticker. A background
 * ScrollThread wakes every two seconds and posts two messages to a Handler built in init: the
 * first animates the current child out and hides it, and the second moves the index forward
 * (wrapping to zero) and animates the next child in. setChildViews stops the rotation and replaces
 * the children, and start must be called afterwards to resume.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.caltarel.meishi.R;

import java.util.List;

public class VerticalScrollLayout extends LinearLayout {
	Context context;
	private LinearLayout container;
	private View rootView;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Written by ScrollThread and reset by setChildViews.
	 */
	private int currentIndex = 0;
	/**
	 * Created in init with the no-argument Handler constructor, so messages run on the thread that
	 * built the view. Message 0 animates a view out, message 1 animates one in, and msg.obj holds
	 * the view.
	 */
	private Handler handler;
	ScrollThread scrollThread;

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public VerticalScrollLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		rootView = View.inflate(context, R.layout.vertical_scroll_layout, this);
		container = (LinearLayout) rootView.findViewById(R.id.ll_container);
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_tv_marquee_in);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_tv_marquee_out);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					View view0 = (View) msg.obj;
					Log.d("tag", "out->" + view0.getId());
					view0.startAnimation(outAnimation);
					view0.setVisibility(View.GONE);
					break;

				case 1:
					View view1 = (View) msg.obj;
					Log.d("tag", "in->" + view1.getId());
					view1.startAnimation(inAnimation);
					view1.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * This stops a running rotation but does not start it again, so the caller must call start()
	 * afterwards. Each child keeps its current visibility.
	 */
	public void setChildViews(List<View> childViews) {
		stop();
		container.removeAllViews();
		currentIndex = 0;
		for (int i = 0; i < childViews.size(); i++) {
			View child = childViews.get(i);
			container.addView(child);
		}
	}

	public boolean isRunning() {
		return scrollThread != null ? scrollThread.isRunning() : false;
	}

	public void stop() {
		if (scrollThread != null) {
			scrollThread.cancel();
		}
	}

	/**
	 * Does nothing when a rotation is already running or when there are fewer than two children,
	 * since one child has nothing to rotate to.
	 */
	public void start() {
		if (scrollThread != null && scrollThread.isRunning()) return;
		if (container.getChildCount() > 1) {
			scrollThread = new ScrollThread();
			scrollThread.start();
		}
	}

	class ScrollThread extends Thread {
		/**
		 * Cleared by cancel or by an interrupt. The loop checks it after each sleep.
		 */
		private boolean running = true;

		public void cancel() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				try {
					Thread.sleep(2000);
					// Checking again after the sleep means a stop() during the two-second wait
					// sends no messages.
					if (running) {
						{
							View view = container.getChildAt(currentIndex);
							handler.obtainMessage(0, view).sendToTarget();
						}
						if (currentIndex < container.getChildCount()) {
							currentIndex += 1;
							// Wraps the index. For example, with 3 children and currentIndex 2:
							// child 2 goes out, the index becomes 3, equals the count, resets to
							// 0, and child 0 comes in.
							if (currentIndex == container.getChildCount()) {
								currentIndex = 0;
							}
							View view = container.getChildAt(currentIndex);
							handler.obtainMessage(1, view).sendToTarget();
						}
					}
				} catch (InterruptedException e) {
					running = false;
					e.printStackTrace();
				}

			}
		}

	}

}
