// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook;

import java.io.Serializable;

public class AccessToken implements Serializable {
	private static AccessToken current;
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
