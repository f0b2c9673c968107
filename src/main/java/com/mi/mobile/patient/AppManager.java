/*
 * Keeps one process-wide stack of registered activities so they can all be finished together.
 * BaseActivity registers every new screen, and killAllActivity finishes whatever is still alive
 * and then empties the stack.
 */
package com.mi.mobile.patient;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Before adding, drops entries that are finishing or being recreated for a configuration
		// change. It removes them through the iterator so that removing during the loop does not
		// throw ConcurrentModificationException.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || a.isChangingConfigurations()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}

	/**
	 * 结束所有已登记的 Activity
	 */
	public void killAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
