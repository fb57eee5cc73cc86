// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "initialized for " + context.getPackageName());
	}
}
