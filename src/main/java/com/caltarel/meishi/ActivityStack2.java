/*
 * Keeps one process-wide, lazily created stack of activities: pushActivity appends on top,
 * currentActivity reads the last element, and the finish methods call finish() on an activity and
 * drop it from the stack, so finishAllActivities empties it from the top down.
 */
package com.caltarel.meishi;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack2 {

	private static Stack<Activity> activityStack;
	private static ActivityStack2 instance;

	private ActivityStack2() {
	}

	public static ActivityStack2 getInstance() {
		if (instance == null) {
			instance = new ActivityStack2();
		}
		return instance;
	}

	/** 结束栈顶的Activity */
	public void finishTopActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			finishActivity(activity);
		}
	}

	/** 结束当前Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/** 获取当前的顶部Activity */
	public Activity currentActivity() {
		if (activityStack == null || activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 把一个activity压入栈中 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/** 结束所有Activity */
	public void finishAllActivities() {
		// Each pass finishes and removes the current top, so the loop ends once currentActivity
		// returns null, which it does at once for an empty or never-created stack.
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			finishActivity(activity);
		}
	}
}
