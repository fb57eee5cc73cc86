package com.alterio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterio.sdk.util.SharedPreferencesUtil;

/**
 * Moves a login saved by an older SDK version into today's store, so auto-login still finds it.
 */
public class OldAccount {
	/** The older SDK kept the login in this preferences file of the game's app. */
	static final String OLD_STORE = "ddl_userinfo";
	private static final String[] KEYS = { "username", "pwMD5", "sign", "userType", "ChangedPassword" };

	public static void switchToNew(Context context) {
		SharedPreferences old = context.getSharedPreferences(OLD_STORE, Context.MODE_PRIVATE);
		if (old.getString("username", null) == null)
			return;
		if (SharedPreferencesUtil.getValue(context, "username", null) == null) {
			for (String key : KEYS) {
				String value = old.getString(key, null);
				if (value != null)
					SharedPreferencesUtil.saveValue(context, key, value);
			}
		}
		old.edit().clear().apply();
	}
}
