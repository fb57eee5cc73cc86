package com.alterio.sdk;

import static com.alterio.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.alterio.common.inface.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 17–20: the Unity bridge hands each call on. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	@Test
	public void initStartsTheSdkAndItsServices() throws Exception {
		Activity game = startGame();
		SDKManager.init();
		assertSame(game, AlteRioSDK.getInstance().getContext());
		assertEquals(game.getString(game.getResources().getIdentifier("ddl_pay_channel_url", "string",
				game.getPackageName())), AlteRioSDK.channelUrl);
		assertTrue(logs("Kochava").toString(), logs("Kochava").get(0).contains("sdk_init=true"));
		assertTrue(logs("GoogleAnalytics").contains("tracker YOUR_GOOGLE_ANALYTICS_ID"));
		assertNotNull(AlteRioSDK.loginRegisterCallback);
		assertNotNull(AlteRioSDK.getCallbackManager());
	}
}
