/*
 * Test helpers for SDK tests: startGame starts the platform stub server, clears static SDK state
 * and makes a fresh Robolectric activity Unity's current one. The other helpers seed a saved
 * login, build users, and route or restore network traffic. They also drive the main looper until
 * a condition holds, follow the activities a screen starts, read logged messages and find views by
 * text. proxyTo changes the process-wide proxy selector, and it stays changed until direct() is
 * called.
 */
package com.alterio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.floatwindow.FloatWindowManager;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlatformServer;

/** Shared set-up: a fresh game activity as Unity's, the platform server, and view look-ups. */
public class SdkTestSupport {
	/**
	 * Captured when the class loads, before any proxyTo, so direct() can put back the selector
	 * that was in place then.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	public static Activity startGame() throws Exception {
		PlatformServer.start();
		// These statics are cleared so a test does not see SDK state, a callback or a hidden float
		// window left over from an earlier test.
		AlteRioSDK.sdk = null;
		AlteRioSDK.kTracker = null;
		AlteRioSDK.loginRegisterCallback = null;
		FloatWindowManager.isHide = false;
		SDKInterfaceImpl.userInfos = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		return game;
	}

	/** A stored login from an earlier session, as the page saves it. */
	public static void storeLogin(Activity game, String name, String pwMD5, String sign, String userType) {
		SharedPreferencesUtil.saveValue(game, "username", name);
		SharedPreferencesUtil.saveValue(game, "pwMD5", pwMD5);
		SharedPreferencesUtil.saveValue(game, "sign", sign);
		SharedPreferencesUtil.saveValue(game, "userType", userType);
		SharedPreferencesUtil.saveValue(game, "ChangedPassword", "1");
	}

	public static UserInfo user(String uid, String name, String userType) {
		UserInfo user = new UserInfo();
		user.setUserId(uid);
		user.setUserName(name);
		// Token, changed-password and bind flags are fixed; only the id, name and user type vary
		// between callers.
		user.setToken("tok");
		user.setChangedPassword("1");
		user.setBindType("1");
		user.setUserType(userType);
		return user;
	}

	/** Every connection goes through a proxy at this local port (a closed one: no network) until direct(). */
	public static void proxyTo(int port) {
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
		// The default is process-wide, so every later connection in the test is affected until
		// direct() runs.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			// select offers only this one proxy, so there is no fallback and a failed connect
			// simply fails.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	public static void direct() {
		ProxySelector.setDefault(DIRECT);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work on other threads), 10 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep each give about 10 s. The condition is checked right after
		// each idle, so one that already holds returns without sleeping.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity the given one started, or null. */
	public static Intent next(Activity from) throws Exception {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the next activity the given one starts, from any thread. */
	public static Intent awaitNext(final Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent it returns, so the assignment keeps
				// it for the caller.
				return (found[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T build(Intent intent) throws Exception {
		// The class comes from the intent's explicit component, so an intent without one fails
		// here with a NullPointerException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	public static List<String> unityMessages() {
		return logs("UnityPlayer");
	}

	public static TextView findText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text that contains the given string, ignoring case. The loop
		// below keeps only an exact match, for example "Login" but not "Login again".
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (((TextView) view).getText().toString().equals(text))
				return (TextView) view;
		return null;
	}

	public static View findDescribed(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, description,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Matching is by contained content description, and the first view in traversal order
		// wins.
		return found.isEmpty() ? null : found.get(0);
	}

	public static boolean attached(View view) {
		// A removed view has no parent, so it counts as detached.
		return view != null && view.getParent() instanceof ViewGroup;
	}
}
