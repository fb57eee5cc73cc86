/*
 * Drives the account features under Robolectric. Each test starts the game activity and
 * initialises the SDK, and where it needs a user it logs in from a stored login. It then clicks
 * through the float menu and opens the user system page by hand. Finally it checks the
 * preferences, the messages sent to the game, the logs, and which views stay attached to the
 * window.
 */
package com.alterio.sdk;

import static com.alterio.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.floatwindow.FloatWindowManager;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.UtilMD5;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** User centre and logout, a guest's bind, the float window. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Activity game;

	@Before
	public void setUp() throws Exception {
		game = startGame();
		SDKManager.init();
	}

	/**
	 * The sign is built from the same name and hash, so the stored login is consistent. The method
	 * returns only once SDKInterfaceImpl.userInfos is set, so callers may read the user straight
	 * away.
	 */
	void autoLogin(String name, String pwMD5, String userType) throws Exception {
		storeLogin(game, name, pwMD5, LoginTest.sign(name, pwMD5), userType);
		SDKManager.login();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return SDKInterfaceImpl.userInfos != null;
			}
		});
	}

	/**
	 * Fires onPageFinished on the page's own WebViewClient, so whatever the page does when loading
	 * ends has run before the test goes on.
	 */
	UserSystemActivity openPage(Intent intent) throws Exception {
		UserSystemActivity page = build(intent);
		shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "");
		return page;
	}

	View floatButton() {
		return findDescribed(game, "AlteRio menu");
	}

	@Test
	public void userCentreShowsTheUserAndLogsOut() throws Exception {
		autoLogin("player1", LoginTest.PW, "1");
		floatButton().performClick();
		findText(game, "Account").performClick();
		UserSystemActivity page = openPage(next(game));
		// (?s) lets .* run across line breaks in the joined log, so the uid 10001 may appear
		// anywhere after the showUserCenter( call.
		assertTrue(logs("BaseWebViewActivity").toString().matches("(?s).*showUserCenter\\(.*uid.*10001.*"));
		page.logout();
		assertEquals("", SharedPreferencesUtil.getValue(game, "pwMD5", ""));
		assertEquals("false", SharedPreferencesUtil.getValue(game, "autoLoginChecked", ""));
		// Index 1 because the login message sent during autoLogin comes first, at index 0.
		assertEquals("AlteRioSDK.OnMessageLogout()", unityMessages().get(1));
		assertFalse(attached(floatButton()));
		assertTrue(page.isFinishing());
		// Once logged out, pay must neither log its call on the Unity tag nor start any screen.
		SDKManager.pay(100);
		assertFalse(logs("Unity").toString().contains("pay()===="));
		assertNull(next(game));
	}

	@Test
	public void guestBindsAnAccount() throws Exception {
		// Before any login, asking for the bind page only shows a toast.
		AlteRioSDK.showBindAccount();
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		// An empty name and password with user type 50 make a guest, whose menu offers Bind
		// account instead of Account.
		autoLogin("", "", "50");
		floatButton().performClick();
		assertNotNull(findText(game, "Bind account"));
		assertNull(findText(game, "Account"));
		// For a guest, pay opens the user system page flagged with showBindAccount rather than a
		// payment screen.
		SDKManager.pay(100);
		Intent intent = next(game);
		assertTrue(intent.getBooleanExtra("showBindAccount", false));
		UserSystemActivity page = openPage(intent);
		assertTrue(logs("BaseWebViewActivity").toString().contains("showBindAccount("));
		// Posts the bind request straight to the account API: the guest's uid and token, plus the
		// new name, its password hash and a sign built like a login sign. The answer's token and
		// user are then passed to the page's callbacks.
		Map<String, String> form = new HashMap<String, String>();
		String pw = UtilMD5.getMD5("bound-pw");
		form.put("UId", SDKInterfaceImpl.userInfos.getUserId());
		form.put("Token", SDKInterfaceImpl.userInfos.getToken());
		form.put("UserName", "bound1");
		form.put("Password", pw);
		form.put("Sign", LoginTest.sign("bound1", pw));
		form.put("AppId", "YOUR_APP_ID");
		JSONObject bound = Strings.jsonWithContentsOfURL(LoginTest.API + "Guest/Bind", form);
		page.updateToken(bound.getString("Token"));
		page.bindSuccessCallback(bound.getString("UserName"), bound.getString("UserType"));
		// After binding, the user carries the new name and type 1, so the menu shows Account
		// again.
		assertEquals("bound1", SDKInterfaceImpl.userInfos.getUserName());
		assertEquals("1", SDKInterfaceImpl.userInfos.getUserType());
		AlteRioSDK.showFloatWindow();
		floatButton().performClick();
		assertNotNull(findText(game, "Account"));
	}

	@Test
	public void floatWindowShowsHidesAndStaysHidden() throws Exception {
		AlteRioSDK.showFloatWindow();
		floatButton().performClick();
		assertNotNull(findText(game, "Account"));
		// Hiding from the menu sticks: show() alone must leave the button detached, and only
		// showFloatWindow brings it back.
		findText(game, "Hide").performClick();
		assertFalse(attached(floatButton()));
		assertEquals("The menu is hidden", ShadowToast.getTextOfLatestToast());
		AlteRioSDK.getFloatWindowManager().show();
		assertFalse(attached(floatButton()));
		AlteRioSDK.showFloatWindow();
		assertTrue(attached(floatButton()));
		AlteRioSDK.hideFloatWindow();
		assertFalse(attached(floatButton()));
		// Logout clears the hidden flag, so a plain show() works again afterwards.
		AlteRioSDK.logout();
		assertFalse(FloatWindowManager.isHide);
		AlteRioSDK.getFloatWindowManager().show();
		assertTrue(attached(floatButton()));
		// onDestory must take the button off the window.
		AlteRioSDK.onDestory();
		assertFalse(attached(floatButton()));
	}
}
