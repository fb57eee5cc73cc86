/*
 * Turns the game's static calls into calls on a single SDKInterfaceImpl held in a static field.
 * Most calls post their work to the UI thread of UnityPlayer.currentActivity; enterGame and
 * eventTrack run on the caller's thread. puid, serverid and roleid are shared state: enterGame
 * sets them before it tells the SDK. sendUnityMessage carries results back to the game object.
 */
package com.alterio.common.inface;

import android.app.Activity;
import android.os.Bundle;

import com.alterio.sdk.SDKInterfaceImpl;
import com.unity3d.player.UnityPlayer;

/**
 * The bridge that the game's C# side calls (static methods, through AndroidJavaClass). Each call
 * is handed on to the one SDKInterfaceImpl; results go back with sendUnityMessage.
 */
public class SDKManager {
	/** The game object that receives the SDK's messages. */
	public static final String UNITY_OBJECT = "AlteRioSDK";

	/**
	 * Hold the last role passed to enterGame; they start out empty and 0.
	 */
	public static String puid = "";
	public static int serverid;
	public static String roleid = "";

	private static final SDKInterfaceImpl sdk = new SDKInterfaceImpl();

	/**
	 * currentActivity is read at call time and must be set before any posting call; a null one
	 * throws NullPointerException here.
	 */
	private static void onUiThread(Runnable call) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(call);
	}

	public static void init() {
		onUiThread(new Runnable() {
			public void run() {
				sdk.init();
			}
		});
	}

	public static void login() {
		onUiThread(new Runnable() {
			public void run() {
				sdk.login();
			}
		});
	}

	public static void logout() {
		onUiThread(new Runnable() {
			public void run() {
				sdk.logout();
			}
		});
	}

	public static void changeAccount() {
		onUiThread(new Runnable() {
			public void run() {
				sdk.changeAccount();
			}
		});
	}

	public static void expandMessage(final int code) {
		onUiThread(new Runnable() {
			public void run() {
				sdk.expandMessage(code);
			}
		});
	}

	public static void pay(final int money) {
		onUiThread(new Runnable() {
			public void run() {
				// currentActivity is read when the task runs, not when pay was called.
				sdk.pay(money, UnityPlayer.currentActivity);
			}
		});
	}

	public static void shiyuan_pay(final int money, final int payItemId, final String channel) {
		onUiThread(new Runnable() {
			public void run() {
				sdk.shiyuan_pay(money, payItemId, channel, UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * The fields are set before sdk.enterGame so that the SDK reads the new role; this runs on the
	 * calling thread.
	 */
	public static void enterGame(String puid, int serverid, String roleid) {
		SDKManager.puid = puid;
		SDKManager.serverid = serverid;
		SDKManager.roleid = roleid;
		sdk.enterGame();
	}

	public static void facebookShare(String path) {
		// The bundle is built on the caller's thread and captured by the posted task; the path is
		// stored under DDL_URLPATH.
		final Bundle bundle = new Bundle();
		bundle.putString("DDL_URLPATH", path);
		onUiThread(new Runnable() {
			public void run() {
				sdk.facebookShare(bundle);
			}
		});
	}

	public static void eventTrack(String name, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("event_name", name);
		bundle.putString("event_value", value);
		sdk.eventTrack(bundle);
	}

	public static void sendUnityMessage(String method, String message) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
	}
}
