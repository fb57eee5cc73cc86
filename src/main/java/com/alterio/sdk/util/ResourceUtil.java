package com.alterio.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK needs no generated R class of the game.
 */
public class ResourceUtil {

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getId(context, name, "id");
	}

	/**
	 * Serves both string-array and integer-array resources.
	 */
	public static int getStringArray(Context context, String name) {
		return getId(context, name, "array");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
