/*
 * Checks that the calls the game makes through SDKManager reach the SDK. init must record the game
 * activity and the channel URL and start the tracking, analytics and Facebook pieces. Calls made
 * before init must only log. A login stored in the older preferences file must still log in.
 * Events, shares and invites must end up in the expected logs or messages to the game.
 */
package com.alterio.sdk;

import static com.alterio.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;

import java.io.File;
import java.io.FileOutputStream;

import com.alterio.common.inface.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity bridge hands each call on. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	@Test
	public void initStartsTheSdkAndItsServices() throws Exception {
		Activity game = startGame();
		SDKManager.init();
		// channelUrl must equal the ddl_pay_channel_url string resource, looked up by name the way
		// ResourceUtil does.
		assertSame(game, AlteRioSDK.getInstance().getContext());
		assertEquals(game.getString(game.getResources().getIdentifier("ddl_pay_channel_url", "string",
				game.getPackageName())), AlteRioSDK.channelUrl);
		// The whole Kochava log is the assertion message, so a missing init flag shows what was
		// logged instead.
		assertTrue(logs("Kochava").toString(), logs("Kochava").get(0).contains("sdk_init=true"));
		assertTrue(logs("GoogleAnalytics").contains("tracker YOUR_GOOGLE_ANALYTICS_ID"));
		assertNotNull(AlteRioSDK.loginRegisterCallback);
		assertNotNull(AlteRioSDK.getCallbackManager());
	}

	@Test
	public void callsBeforeInitThrowNothingAndOpenNothing() throws Exception {
		Activity game = startGame();
		// Before init, each of the four later calls must log checkInit and return. The log must be
		// exactly one login entry followed by four checkInit entries, and no screen may start.
		SDKManager.login();
		AlteRioSDK.hideFloatWindow();
		AlteRioSDK.showFloatWindow();
		AlteRioSDK.logout();
		assertNull(next(game));
		assertEquals("[login, checkInit, checkInit, checkInit, checkInit]", logs("AlteRioSDK").toString());
	}

	@Test
	public void loginInTheOldStoreLogsInByItself() throws Exception {
		Activity game = startGame();
		// Writes the login into the ddl_userinfo file, not the SDK's current preferences file.
		// Login must still send the player's message and open no page.
		game.getSharedPreferences("ddl_userinfo", 0).edit().putString("username", "player1")
				.putString("pwMD5", LoginTest.PW).putString("sign", LoginTest.sign("player1", LoginTest.PW))
				.putString("userType", "1").putString("ChangedPassword", "1").commit();
		SDKManager.init();
		SDKManager.login();
		await(LoginTest.unityGot("AlteRioSDK.OnMessageTH(10001&@&player1&@&"));
		assertNull(next(game));
	}

	@Test
	public void eventTrackReachesKochavaAndAnalytics() throws Exception {
		startGame();
		SDKManager.init();
		// One event name and value must reach both trackers, each in its own format: key=value for
		// one, action and label for the other.
		SDKManager.eventTrack("level_up", "5");
		assertTrue(logs("Kochava").toString().contains("level_up=5"));
		assertTrue(logs("GoogleAnalytics").toString().contains("action=level_up, label=5"));
	}

	@Test
	public void facebookShareReportsToTheGame() throws Exception {
		startGame();
		SDKManager.init();
		// Writes a real 8x8 PNG to a temporary file, so the share is handed an existing picture
		// path.
		File picture = File.createTempFile("share", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SDKManager.facebookShare(picture.getPath());
		// The share must produce exactly one message to the game, and that message reports
		// success.
		assertEquals("[AlteRioSDK.OnShareCompleted(true)]", unityMessages().toString());
	}

	@Test
	public void facebookInviteShowsTheAppLink() throws Exception {
		Activity game = startGame();
		SDKManager.init();
		// A one-element array lets the anonymous callback set a flag the test can read, since
		// captured locals must be final.
		final boolean[] told = new boolean[1];
		AlteRioSDK.facebookInvite(game, "https://app.link/x", "https://img/p.png",
				new FacebookCallback<AppInviteDialog.Result>() {
					public void onSuccess(AppInviteDialog.Result result) {
						told[0] = true;
					}

					public void onCancel() {
					}

					public void onError(FacebookException error) {
					}
				});
		// The invite dialog must be logged with both the app link and the preview image, in that
		// order.
		assertEquals("[invite https://app.link/x preview https://img/p.png]", logs("AppInviteDialog").toString());
		assertTrue(told[0]);
	}
}
