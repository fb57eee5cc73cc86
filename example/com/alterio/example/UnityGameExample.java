/*
 * Runs a scripted game session against the SDKManager bridge on an Activity built by Robolectric,
 * and after each call prints the messages logged under the UnityPlayer tag and the activities that
 * call started. play() makes the calls in order. step() and waitFor() both go through report(),
 * which shares the seen index and lastScreen with them, so each message and each screen is printed
 * once. UnityPlayer.currentActivity must be set before the first SDKManager call, because the
 * bridge posts its work through that activity.
 */
package com.alterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.UtilMD5;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlatformServer;

/**
 * Plays the game's (Unity's) part under Robolectric: calls the SDKManager bridge as the C# side
 * would and prints what reaches the game and which SDK screen each call opened.
 * Run: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	private Activity game;
	/**
	 * Number of UnityPlayer log entries already printed; report() advances it, so the next report
	 * starts at the first new message.
	 */
	private int seen;

	@Test
	public void play() throws Exception {
		PlatformServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;

		step("SDKManager.init()");
		SDKManager.init();
		step("SDKManager.enterGame(\"10001\", 7, \"role9\")");
		SDKManager.enterGame("10001", 7, "role9");
		step("SDKManager.login()  -- first launch, nothing stored");
		SDKManager.login();
		step("SDKManager.eventTrack(\"level_up\", \"5\")");
		SDKManager.eventTrack("level_up", "5");
		// The tracker logs are read from Robolectric's captured log once, right after eventTrack;
		// seen does not track them, so entries logged later are never printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kochava"))
			System.out.println("  Kochava: " + item.msg);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
			System.out.println("  Google Analytics: " + item.msg);
		// A 16 by 16 PNG is written to a temp file so that facebookShare gets the path of a real
		// image; the printed step shows only the file name.
		File picture = File.createTempFile("screenshot", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		step("SDKManager.facebookShare(\"" + picture.getName() + "\")");
		SDKManager.facebookShare(picture.getPath());

		// A returning player: the login that the page stored at an earlier session on this device.
		String pwMD5 = UtilMD5.getMD5("secret1");
		// The five keys are written before the second login so that it finds a stored login; sign
		// is the MD5 of the user name, the password MD5 and the app key string, joined in that
		// order.
		SharedPreferencesUtil.saveValue(game, "username", "player1");
		SharedPreferencesUtil.saveValue(game, "pwMD5", pwMD5);
		SharedPreferencesUtil.saveValue(game, "sign", UtilMD5.getMD5("player1" + pwMD5 + "YOUR_APP_KEY"));
		SharedPreferencesUtil.saveValue(game, "userType", "1");
		SharedPreferencesUtil.saveValue(game, "ChangedPassword", "1");
		step("SDKManager.login()  -- returning player, stored login");
		SDKManager.login();
		// The stored-login call and the pay call finish later, so waitFor polls until the named
		// screen or message shows up.
		waitFor("OnMessageTH");
		step("SDKManager.pay(100)");
		SDKManager.pay(100);
		waitFor("AlteRioPaywaySwitchActivity");
		System.out.println("done");
	}

	/**
	 * Short class name of the most recently started activity; it keeps its value across steps, so
	 * a waitFor whose name matches an earlier screen returns at once.
	 */
	private String lastScreen = "";

	/** Prints what reached the game and the screens opened since the last call, then the next call. */
	private void step(String call) {
		report();
		System.out.println("> " + call);
	}

	private void report() {
		// idle() runs the tasks queued on the main looper, so work posted through runOnUiThread
		// has run before the logs and the started activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
		for (; seen < messages.size(); seen++)
			System.out.println("  game received: " + messages.get(seen).msg);
		// Drains every started intent until getNextStartedActivity returns null; when the
		// channel_key extra is present, its list is printed with the screen.
		for (Intent opened; (opened = shadowOf(game).getNextStartedActivity()) != null;) {
			lastScreen = opened.getComponent().getShortClassName();
			System.out.println("  screen opened: " + lastScreen
					+ (opened.hasExtra("channel_key") ? " channels " + opened.getStringArrayListExtra("channel_key") : ""));
		}
	}

	private void waitFor(String what) throws InterruptedException {
		// 500 rounds with a 20 ms sleep come to about 10 s, the limit named in the closing
		// message.
		for (int i = 0; i < 500; i++) {
			// before marks where this round's new messages start, because report() moves seen past
			// them while it prints them.
			int before = seen;
			report();
			if (lastScreen.contains(what))
				return;
			List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
			for (int m = before; m < messages.size(); m++)
				if (messages.get(m).msg.contains(what))
					return;
			Thread.sleep(20);
		}
		System.out.println("  (no " + what + " within 10 s)");
	}
}
