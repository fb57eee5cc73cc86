// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
