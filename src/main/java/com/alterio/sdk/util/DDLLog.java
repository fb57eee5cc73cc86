/*
 * Forwards each message to logcat under the caller's tag, at the level the method is named after;
 * callers pass the message before the tag, the reverse of android.util.Log.
 */
package com.alterio.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's call log, one logcat level per method.
 */
public class DDLLog {

	public static void V(Context context, String msg, String tag) {
		Log.v(tag, msg);
	}

	public static void D(Context context, String msg, String tag) {
		Log.d(tag, msg);
	}

	public static void I(Context context, String msg, String tag) {
		Log.i(tag, msg);
	}

	public static void E(Context context, String msg, String tag) {
		Log.e(tag, msg);
	}
}
