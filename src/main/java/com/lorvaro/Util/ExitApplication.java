/*
 * Holds one process-wide list of registered activities, so that a single exit() call can finish
 * them all.
 */
package com.lorvaro.Util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities the app has started, so that exit() can close them all ("quit app").
 */
public class ExitApplication {
	private static ExitApplication instance;
	/**
	 * Entries leave only through exit(); an activity added twice is listed twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * synchronized so that two threads calling it first at the same time still get one instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every activity added so far and forgets them.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so a later exit() finishes only the activities added since.
		activityList.clear();
	}
}
