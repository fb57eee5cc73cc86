/*
 * Reads, writes and removes string values in one private preferences file, and a missing key reads
 * as the caller's default. Writes use apply, so they reach memory at once and the disk in the
 * background.
 */
package com.alterio.sdk.util;

import android.content.Context;

/**
 * The SDK's one preferences file: stored login, account history and flags.
 */
public class SharedPreferencesUtil {
	static final String FILE = "ddl_user_system";

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void saveValue(Context context, String key, String value) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static void removeValue(Context context, String key) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(key).apply();
	}
}
