// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
// No Facebook servers here: show() reports success for an invite with an app link, an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static class Result {
	}

	private FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(AppInviteContent content) {
		boolean hasLink = content.getApplinkUrl() != null && content.getApplinkUrl().length() > 0;
		Log.i("AppInviteDialog", "invite " + content.getApplinkUrl() + " preview " + content.getPreviewImageUrl());
		if (callback == null)
			return;
		if (hasLink)
			callback.onSuccess(new Result());
		else
			callback.onError(new FacebookException("no app link to invite to"));
	}
}
