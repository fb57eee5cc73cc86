// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
// No Facebook servers here: show() logs the invite it would present.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static class Result {
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
	}

	public static void show(Activity activity, AppInviteContent content) {
		Log.i("AppInviteDialog", "invite " + content.getApplinkUrl() + " preview " + content.getPreviewImageUrl());
	}
}
