// Stand-in for the Kochava tracker (an outside tracking service): logs the events it is given.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

public class Feature {
	private final String appKey;
	private boolean debug;

	public Feature(Context context, String appKey, boolean unused) {
		this.appKey = appKey;
	}

	public void enableDebug(boolean debug) {
		this.debug = debug;
	}

	public void setErrorDebug(boolean errorDebug) {
	}

	public void event(String name, String value) {
		Log.i("Kochava", appKey + " " + name + "=" + value + (debug ? " (debug)" : ""));
	}
}
