package com.velnezo.newversion.app.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities so that they can be closed together.
 */
public class ExitApplication {

	private static ExitApplication instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every registered activity; the process keeps running.
	 */
	public void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * Finishes every registered activity and ends the process.
	 */
	public void exit() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
