/*
 * Robolectric tests against the platform stub server. ParseXML turns the leaf elements of the
 * channel XML into properties and throws on an answer that is not XML.
 * Strings.jsonWithContentsOfURL answers null for a missing path, a non-JSON body or an unknown
 * host, but answers a JSON object without UId for a refused login. OldAccount.switchToNew moves a
 * legacy stored login into the new store and empties the legacy one.
 */
package com.alterio.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.alterio.sdk.OldAccount;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** The channel XML, the server call's failures, the old account's move. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Each test starts the stub server first; the URLs are built on this base.
	 */
	static final String HOST = "http://test.sdk-host.example:83/";

	@Test
	public void parseXmlReadsEveryLeafElement() throws Exception {
		PlatformServer.start();
		ParseXML xml = new ParseXML();
		xml.parse(HOST + "channel/paychannel.xml");
		Properties props = xml.getProps();
		assertEquals("17", props.getProperty("paymentchannels"));
		assertEquals("bluepayhappy", props.getProperty("paymentchannelname4"));
		assertEquals("0", props.getProperty("paymentchannelenable4"));
		// "channel" is a container element, so it yields no property; only leaves do.
		assertNull(props.getProperty("channel"));
		try {
			new ParseXML().parse(HOST + "api/Login");
			fail("an answer that is not XML");
		} catch (Exception expected) {
		}
	}

	@Test
	public void serverCallAnswersNullWhenItFails() throws Exception {
		PlatformServer.start();
		// With a placeholder app id, the refused login still returns an object, not null.
		assertFalse(Strings.jsonWithContentsOfURL(HOST + "api/Login",
				Collections.singletonMap("AppId", "YOUR_APP_ID")).has("UId"));
		assertNull(Strings.jsonWithContentsOfURL(HOST + "nothing", Collections.<String, String> emptyMap()));
		assertNull(Strings.jsonWithContentsOfURL(HOST + "channel/paychannel.xml", Collections.<String, String> emptyMap()));
		assertNull(Strings.jsonWithContentsOfURL("http://no-such-host.example/api/",
				Collections.<String, String> emptyMap()));
	}

	@Test
	public void oldAccountMovesOnceIntoTheNewStore() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes the legacy store synchronously, so the values are there before the move.
		context.getSharedPreferences("ddl_userinfo", 0).edit().putString("username", "old1")
				.putString("pwMD5", "h1").putString("sign", "s1").putString("userType", "1").commit();
		OldAccount.switchToNew(context);
		assertEquals("old1", SharedPreferencesUtil.getValue(context, "username", null));
		assertEquals("h1", SharedPreferencesUtil.getValue(context, "pwMD5", null));
		assertNull(context.getSharedPreferences("ddl_userinfo", 0).getString("username", null));
		// A new legacy value written after the first move is not copied over the moved one, so the
		// move happens once.
		context.getSharedPreferences("ddl_userinfo", 0).edit().putString("username", "old2").commit();
		OldAccount.switchToNew(context);
		assertEquals("old1", SharedPreferencesUtil.getValue(context, "username", null));
	}
}
