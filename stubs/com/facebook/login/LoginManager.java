// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
// It signs nobody in by itself: a login answers cancel. A signed-in result reaches the registered
// callback only through CallbackManager.onActivityResult(REQUEST_CODE, RESULT_OK, data with the
// LoginResult under RESULT_KEY), as the sign-in screen would return it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	public static final String RESULT_KEY = "com.facebook.LoginResult";
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		this.callback = callback;
		manager.register(REQUEST_CODE, new CallbackManager.Receiver() {
			public void onActivityResult(int resultCode, Intent data) {
				LoginResult result = data == null ? null : (LoginResult) data.getSerializableExtra(RESULT_KEY);
				if (resultCode == Activity.RESULT_OK && result != null) {
					AccessToken.setCurrentAccessToken(result.getAccessToken());
					callback.onSuccess(result);
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		if (callback != null)
			callback.onCancel();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
