/*
 * Logs under one fixed tag, and only when the caller's flag is true.
 */
package com.alterio.sdk.util;

import android.util.Log;

public class Utils {
	private static final String TAG = "AlteRioSDK";

	public static void showLogD(boolean show, String msg) {
		if (show)
			Log.d(TAG, msg);
	}

	public static void showLogE(boolean show, String msg) {
		if (show)
			Log.e(TAG, msg);
	}
}
