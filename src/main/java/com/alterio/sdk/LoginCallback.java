package com.alterio.sdk;

import com.alterio.sdk.data.UserInfo;

/**
 * Told of login results, logouts and a guest's bind.
 */
public interface LoginCallback {

	public void loginSuccess(UserInfo userInfo);
	public void loginFailed();
	public void logout();
	public void visitorBindSuccess(String uid);
}
