package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics service's EasyTracker, which no registry serves. It keeps only the
 * members the app calls and sends nothing anywhere.
 */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
