// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
