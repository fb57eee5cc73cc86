/*
 * Callbacks reporting a successful normal registration by user id, or a Facebook one.
 */
package com.alterio.sdk;

import com.alterio.sdk.data.UserInfo;

public interface LoginRegisterCallback {

	public void normalRegisterSuccess(String uid);
	public void facebookRegisterSuccess(boolean isNewRegister, UserInfo userInfo);
	
}
