/*
 * Keeps a process-wide list of live activities so callers can reach the newest one, close one,
 * close every instance of a class, or close all of them before a restart. The list is static and
 * wrapped as synchronized, and it is shared through one lazily created instance; push appends at
 * the tail, so the tail is the top.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
	private static List<Activity> activities;
	// 单例
	private static ActivityStack instance;

	/**
	 * Only the first construction creates the list; later constructions keep the existing one.
	 */
	private ActivityStack() {
		if (activities == null) {
			activities = Collections.synchronizedList(new ArrayList<Activity>());
		}
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 压入一个Activity对象.
	 * 
	 */
	public void push(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	/**
	 * 获取栈顶对象
	 * 
	 */
	public Activity peek() {
		// Throws IndexOutOfBoundsException on an empty list.
		return activities.get(activities.size() - 1);
	}

	/**
	 * 结束栈顶对象
	 * 
	 */
	public void finishTop() {
		// Returns quietly when the list is empty, where peek would throw.
		Activity activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		if (activity != null) {
			finishActivity(activity);
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束所有指定类名的Activity.
	 * 
	 * @param clazz
	 *            指定的Activity类名
	 */
	public void finishActivitiesOf(Class<?> clazz) {
		// After a removal at i the next element slides into slot i, so i-- makes the loop read
		// that slot again; for example, matches at index 0 and 1 are both finished.
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			if (activity.getClass().equals(clazz)) {
				activities.remove(i);
				activity.finish();
				i--;
			}
		}
	}

	/**
	 * 结束所有Activity
	 * 
	 */
	public void finishAll() {
		for (Activity activity : activities) {
			if (activity != null) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Clearing after the loop leaves the list empty even when some finish calls threw.
		activities.clear();
	}

	/**
	 * 重新启动App
	 */
	public void restartApp(Context context) {
		// Any failure in this block is swallowed, so the caller gets no signal when the restart
		// does not happen.
		try {
			finishAll();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
		}
	}
}
