package com.alterio.sdk;

/**
 * Told when the user logs out.
 */
public interface LogoutCallback {

	public void logout();
}
