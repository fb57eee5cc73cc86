/*
 * Tests login end to end under Robolectric against the account API. It covers auto-login from
 * stored preferences, the login web page and the services it calls, account switching, and
 * Facebook login. The helpers build signed login forms and wait for messages to the game. setUp
 * starts the game and initialises the SDK before each test. Tests that redirect traffic with
 * proxyTo restore it with direct in a finally block, so a failed assertion cannot leave later
 * steps redirected.
 */
package com.alterio.sdk;

import static com.alterio.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.webkit.WebView;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.UtilMD5;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Auto-login, the login page and its services, switch account, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Base of the account API; the page is handed this same value through modalInit.
	 */
	static final String API = "https://account.sdk-host.example:447/api/";
	/**
	 * Passwords are sent and stored as MD5 hex, so PW is the hash of the test password, never the
	 * plain text.
	 */
	static final String PW = UtilMD5.getMD5("secret1");
	Activity game;

	@Before
	public void setUp() throws Exception {
		game = startGame();
		SDKManager.init();
	}

	/**
	 * MD5 of the name, then the password hash, then the app key, joined with no separator. For a
	 * guest, name and hash are both empty, so only the key is hashed.
	 */
	static String sign(String name, String pwMD5) {
		return UtilMD5.getMD5(name + pwMD5 + "YOUR_APP_KEY");
	}

	/** What the page posts to the account API and hands to loginCallBack. */
	static String pageLogin(String name, String pwMD5) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("UserName", name);
		form.put("Password", pwMD5);
		form.put("Sign", sign(name, pwMD5));
		form.put("AppId", "YOUR_APP_ID");
		// The JSON answer is passed on URL-encoded. If the request fails, jsonWithContentsOfURL
		// returns null and toString throws, which fails the calling test.
		return Uri.encode(Strings.jsonWithContentsOfURL(API + "Login", form).toString());
	}

	/**
	 * With no usable stored login, login must start UserSystemActivity on the bundled
	 * ddlUserManager.html. The finish callback is then fired by hand with that same URL.
	 */
	UserSystemActivity openLoginPage() throws Exception {
		SDKManager.login();
		Intent intent = next(game);
		assertEquals(UserSystemActivity.class.getName(), intent.getComponent().getClassName());
		UserSystemActivity page = build(intent);
		WebView web = page.webView;
		assertEquals("file:///android_asset/ddlUserManager.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return page;
	}

	/**
	 * A condition for await that turns true once any message to the game starts with the prefix,
	 * so the position and any other messages do not matter.
	 */
	static Callable<Boolean> unityGot(final String prefix) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String m : unityMessages())
					if (m.startsWith(prefix))
						return true;
				return false;
			}
		};
	}

	@Test
	public void storedLoginLogsInAutomatically() throws Exception {
		storeLogin(game, "player1", PW, sign("player1", PW), "1");
		SDKManager.login();
		// The message starts with uid, &@&, name and &@&. Only this prefix is matched, so the
		// fields after the name are not checked.
		await(unityGot("AlteRioSDK.OnMessageTH(10001&@&player1&@&"));
		assertEquals("10001", SDKInterfaceImpl.userInfos.getUserId());
		// A successful auto-login must also show the welcome view, attach the float menu and
		// report a login with the uid to the tracker.
		assertNotNull(findText(game, "Welcome, player1"));
		assertTrue(attached(findDescribed(game, "AlteRio menu")));
		assertTrue(logs("Kochava").toString().contains("wjpuid=uid10001"));
	}

	@Test
	public void refusedAutoLoginOpensTheLoginPage() throws Exception {
		// A wrong password hash paired with a sign that matches it is still refused, so the page
		// opens and no user is set.
		storeLogin(game, "player1", UtilMD5.getMD5("wrong"), sign("player1", UtilMD5.getMD5("wrong")), "1");
		SDKManager.login();
		Intent page = awaitNext(game);
		assertEquals(UserSystemActivity.class.getName(), page.getComponent().getClassName());
		assertNull(SDKInterfaceImpl.userInfos);
		// Under proxyTo(1), login must again end on the page; the finally block restores direct
		// traffic even if the assertion fails.
		proxyTo(1);
		try {
			SDKManager.login();
			assertEquals(UserSystemActivity.class.getName(), awaitNext(game).getComponent().getClassName());
		} finally {
			direct();
		}
	}

	@Test
	public void guestLogsInAgainWithItsDevice() throws Exception {
		// An empty name and password with type 50 is a guest login, and it must succeed and greet
		// the user as Guest.
		storeLogin(game, "", "", sign("", ""), "50");
		SDKManager.login();
		await(unityGot("AlteRioSDK.OnMessageTH("));
		assertEquals("50", SDKInterfaceImpl.userInfos.getUserType());
		assertNotNull(findText(game, "Welcome, Guest"));
	}

	@Test
	public void autoLoginNeedsChangedPasswordAndTheCheckbox() throws Exception {
		storeLogin(game, "player1", PW, sign("player1", PW), "1");
		// Auto-login needs autoLoginChecked set to "checked" and ChangedPassword not "0". Turning
		// either off makes login open the page instead.
		SharedPreferencesUtil.saveValue(game, "autoLoginChecked", "false");
		SDKManager.login();
		assertNotNull(next(game));
		SharedPreferencesUtil.saveValue(game, "autoLoginChecked", "checked");
		SharedPreferencesUtil.saveValue(game, "ChangedPassword", "0");
		SDKManager.login();
		assertNotNull(next(game));
		// The AlteRioSDK log is the failure message, so a stray auto-login shows up in the report.
		assertTrue(logs("AlteRioSDK").toString(), unityMessages().isEmpty());
	}

	@Test
	public void loginPageLogsInAndKeepsTheHistory() throws Exception {
		UserSystemActivity page = openLoginPage();
		// The page must receive the API base quoted as a JSON string, and the first call logged
		// into it must be showLoginView.
		assertTrue(logs("BaseWebViewActivity").toString().contains("nativeInvokeJS modalInit(" + JSONObject.quote(API) + ")"));
		assertTrue(logs("BaseWebViewActivity").get(0).startsWith("nativeInvokeJS showLoginView(\"1\",\"1\","));
		// Stores a name and hash before the callback, so setAllUsername later has a history entry
		// to report.
		SharedPreferencesUtil.saveValue(page, "username", "player1");
		SharedPreferencesUtil.saveValue(page, "pwMD5", PW);
		// A successful answer must send the login message to the game and close the page.
		page.loginCallBack(pageLogin("player1", PW));
		assertTrue(unityMessages().get(0).startsWith("AlteRioSDK.OnMessageTH(10001&@&player1&@&"));
		assertTrue(page.isFinishing());
		// The last call into the page must carry the history: setAllUsernameCallBack with the
		// expected encoded entry and the password hash.
		page.setAllUsername();
		String history = logs("BaseWebViewActivity").get(logs("BaseWebViewActivity").size() - 1);
		assertTrue(history, history.contains("setAllUsernameCallBack(") && history.contains("cGxheWVyMQ==")
				&& history.contains(PW));
	}

	@Test
	public void refusedPageLoginReportsFailure() throws Exception {
		UserSystemActivity page = openLoginPage();
		// A refused answer must leave no user, log a failed login to the tracker, and keep the
		// page open for another try.
		page.loginCallBack(pageLogin("player1", UtilMD5.getMD5("nope")));
		assertNull(SDKInterfaceImpl.userInfos);
		assertTrue(logs("Kochava").toString().contains("sdk_login_failed="));
		assertFalse(page.isFinishing());
	}

	@Test
	public void pageServicesAnswerThePage() throws Exception {
		UserSystemActivity page = openLoginPage();
		// PageBridge.call takes a method name and its arguments as a JSON array string. Here
		// saveValue answers with an empty string, and getValue returns the saved "v" rather than
		// the default "d".
		BaseWebViewActivity.PageBridge bridge = page.new PageBridge();
		assertEquals("", bridge.call("saveValue", "[\"k\",\"v\"]"));
		assertEquals("v", bridge.call("getValue", "[\"k\",\"d\"]"));
		// sinaLogin must leave the page on the bundled HTML.
		bridge.call("sinaLogin", "[\"u\",\"e\",\"d\",\"c\",\"s\"]");
		assertEquals("file:///android_asset/ddlUserManager.html", shadowOf(page.webView).getLastLoadedUrl());
		// registerSuc must report the new uid 20009 to the tracker as a registration.
		page.registerSuc("20009");
		assertTrue(logs("Kochava").toString().contains("wjzc=uid20009"));
		page.setApp();
		// getDesString answers through the named callback. The pattern only requires eight or more
		// Base64 characters, so the value itself is not checked.
		page.getDesString("0812345678", "desCallback");
		// A value saved through the page must come back through setAutoLoginCheckbox.
		page.saveValue("autoLoginChecked", "false");
		page.setAutoLoginCheckbox();
		String calls = logs("BaseWebViewActivity").toString();
		assertTrue(calls, calls.contains("setAppCallback(\"YOUR_APP_ID\",\"YOUR_APP_KEY\")"));
		assertTrue(calls, calls.matches("(?s).*desCallback\\(\"[A-Za-z0-9+/=]{8,}\"\\).*"));
		assertTrue(calls, calls.contains("setAutoLoginCheckboxCallback(\"false\")"));
	}

	@Test
	public void switchAccountLogsTheOldUserOut() throws Exception {
		storeLogin(game, "player1", PW, sign("player1", PW), "1");
		SDKManager.login();
		await(unityGot("AlteRioSDK.OnMessageTH(10001"));
		// After auto-login, clicking the welcome view must open the page flagged as a switch.
		findText(game, "Welcome, player1").performClick();
		Intent intent = next(game);
		assertTrue(intent.getBooleanExtra("isSwitchAccount", false));
		UserSystemActivity page = build(intent);
		// Logging in as another user must send a logout at index 1, between the first user's login
		// at 0 and player2's login at 2.
		page.loginCallBack(pageLogin("player2", UtilMD5.getMD5("secret2")));
		assertTrue(unityMessages().toString(), unityMessages().get(1).equals("AlteRioSDK.OnMessageLogout()"));
		assertTrue(unityMessages().get(2).startsWith("AlteRioSDK.OnMessageTH(10002&@&player2"));
	}

	@Test
	public void facebookLoginStoresTheUser() throws Exception {
		UserSystemActivity page = openLoginPage();
		// Gives the app one package signature, so the Facebook login reads a signature from its
		// package info.
		shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		page.ThirdFacebookLogin();
		idle();
		// A result carrying access token fb-token for Facebook user fb-777, placed under
		// LoginManager.RESULT_KEY.
		Intent signedIn = new Intent().putExtra(LoginManager.RESULT_KEY,
				new LoginResult(new AccessToken("fb-token", "fb-777")));
		// First pass, under proxyTo(1). The test waits for exactly one toast, then expects no user
		// and the page still open.
		proxyTo(1);
		try {
			page.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, signedIn);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() == 1;
				}
			});
		} finally {
			direct();
		}
		assertNull(SDKInterfaceImpl.userInfos);
		assertFalse(page.isFinishing());
		// Second pass, with direct traffic. The user is stored as fb_ plus the Facebook user id,
		// the page closes, and a Facebook registration with the uid reaches the tracker.
		page.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, signedIn);
		await(unityGot("AlteRioSDK.OnMessageTH("));
		assertEquals("fb_fb-777", SDKInterfaceImpl.userInfos.getUserName());
		assertTrue(page.isFinishing());
		assertTrue(logs("Kochava").toString().contains("wjfbzc=uid" + SDKInterfaceImpl.userInfos.getUserId()));
	}

	@Test
	public void pagesOpenInTheSetOrientation() throws Exception {
		// The orientation set on the SDK before login must be applied to the page it opens. 0 is
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
		AlteRioSDK.setScreenOritation(0);
		SDKManager.login();
		UserSystemActivity page = build(next(game));
		assertEquals(0, page.getRequestedOrientation());
	}
}
