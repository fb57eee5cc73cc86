// Stand-in for Google Analytics v3 (an outside tracking service): logs the tracker it makes.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public void getTracker(String trackingId) {
		Log.i("GoogleAnalytics", "tracker " + trackingId);
	}
}
