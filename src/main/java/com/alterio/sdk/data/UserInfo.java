/*
 * Carries the logged-in user's name, id, token, password-change flag, bind type and user type, all
 * as strings, through plain getters and setters; being Serializable lets it travel in an Intent
 * extra.
 */
package com.alterio.sdk.data;

import java.io.Serializable;

/**
 * The logged-in user. Travels in Intent extras as "userinfo_key".
 */
public class UserInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field stays null until its setter is called.
	 */
	private String userName;
	private String userId;
	private String token;
	private String changedPassword;
	private String bindType;
	private String userType;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getChangedPassword() {
		return changedPassword;
	}

	public void setChangedPassword(String changedPassword) {
		this.changedPassword = changedPassword;
	}

	public String getBindType() {
		return bindType;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
