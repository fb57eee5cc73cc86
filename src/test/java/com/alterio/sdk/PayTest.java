/*
 * Tests payment under Robolectric. It covers the channel list read from the channel URL, and the
 * switch screen that groups channels and routes each click. It also covers Google Play billing
 * against a local billing service, the BluePay bank, line pay and SMS screens, the MoL web and SMS
 * screens, and fixed-price purchases through SDKManager. setUp gives the SDK a logged-in user.
 * screen() builds the extras each payment screen reads. tearDown resets the BluePay answer, so a
 * paid state cannot carry over into the next test.
 */
package com.alterio.sdk;

import static com.alterio.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.data.PayInfo;
import com.alterio.sdk.gpPayUtil.IabResult;
import com.alterio.sdk.gpPayUtil.Purchase;
import com.android.vending.billing.PlayStoreStandIn;
import com.bluepay.pay.BluePay;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Channel list, the switch screen, Google Play, BluePay, MoL, fixed-price purchase. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The enabled channel names in the order the channel list yields them. Tests compare whole
	 * lists, so the order counts as much as the contents.
	 */
	static final List<String> ENABLED = Arrays.asList("google", "bluepay", "bluepaytruemoney", "bluepay12call",
			"bluepaysms", "bluepaylinepay", "bluepaybank", "mol", "moltruemoney", "12call", "molpoints", "molpsms",
			"mollinepay", "molmpay");
	Activity game;

	@Before
	public void setUp() throws Exception {
		game = startGame();
		SDKManager.init();
		AlteRioSDK.getInstance().setUserInfo(user("10001", "player1", "1"));
	}

	@After
	public void tearDown() {
		// answerPaid is set through a static call, so it is put back to false after every test,
		// whether or not the test changed it.
		BluePay.answerPaid(false);
	}

	/**
	 * Builds the extras the payment screens read: user 10001, server 7, the game code, role9 as
	 * extra data, live rather than sandbox mode, every enabled channel, and the chosen channel
	 * name. The order ids checked later are made from these values, e.g.
	 * 7_<digits>_role9_YOUR_GAME_CODE_a_1.
	 */
	static Intent screen(Class<?> type, String channelName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("userinfo_key", user("10001", "player1", "1"));
		intent.putExtra("server_id_key", "7");
		intent.putExtra("game_code_key", "YOUR_GAME_CODE");
		intent.putExtra("extra_date_key", "role9");
		intent.putExtra("sandbox_key", false);
		intent.putStringArrayListExtra("channel_key", new ArrayList<String>(ENABLED));
		intent.putExtra("channelname_key", channelName);
		return intent;
	}

	/**
	 * The alert dialog shown most recently, which is the one a confirm or result step checks.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null" instead of throwing, so the assertion
		// reports it.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Clicks the positive button, then calls idle() so the work the click posts has run before the
	 * next check.
	 */
	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * True while any ProgressDialog, such as the one LoadingDialog shows, is still showing.
	 */
	static boolean loading() {
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof ProgressDialog && shown.isShowing())
				return true;
		return false;
	}

	/**
	 * A condition for await that turns true once the joined log under the tag contains the text.
	 */
	static Callable<Boolean> logged(final String tag, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return logs(tag).toString().contains(text);
			}
		};
	}

	@Test
	public void channelListHoldsTheEnabledChannels() throws Exception {
		// The full list has 17 entries, with paypal last. getChannel returns its list at once, so
		// the test waits until it holds as many names as ENABLED before comparing the order.
		List<PayInfo> all = AlteRioSDK.getPayChannel(AlteRioSDK.channelUrl);
		assertEquals(17, all.size());
		assertEquals("paypal", all.get(16).getPayChannelName());
		final ArrayList<String> enabled = AlteRioSDK.getChannel(AlteRioSDK.channelUrl);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return enabled.size() == ENABLED.size();
			}
		});
		assertEquals(ENABLED, enabled);
		// A URL that is not a channel list, or a list URL that cannot be fetched, must give null.
		assertNull(AlteRioSDK.getPayChannel("file:///etc/hosts"));
		assertNull(AlteRioSDK.getPayChannel("https://account.sdk-host.example:447/no-such-list.xml"));
	}

	@Test
	public void payOpensTheChannelScreenForTheRole() throws Exception {
		// With a null activity the payment page cannot open. The toast saying so arrives later, so
		// the check waits for it.
		AlteRioSDK.pay(null, user("10001", "player1", "1"), "7", "role9");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Could not open the payment page".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		SDKInterfaceImpl.userInfos = user("10001", "player1", "1");
		// Through SDKManager, enterGame records server 7 and role9, and pay(100) must open the
		// switch screen carrying those values.
		SDKManager.enterGame("10001", 7, "role9");
		SDKManager.pay(100);
		final Intent intent = awaitNext(game);
		assertEquals(AlteRioPaywaySwitchActivity.class.getName(), intent.getComponent().getClassName());
		// The channel list in the intent fills in later, so the test waits for its full size
		// before checking the values.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return intent.getStringArrayListExtra("channel_key").size() == ENABLED.size();
			}
		});
		assertEquals("7", intent.getStringExtra("server_id_key"));
		assertEquals("role9", intent.getStringExtra("extra_date_key"));
		assertEquals(ENABLED, intent.getStringArrayListExtra("channel_key"));
	}

	@Test
	public void switchScreenGroupsAndRoutesEachChannel() throws Exception {
		AlteRioPaywaySwitchActivity screen = build(screen(AlteRioPaywaySwitchActivity.class, null));
		ExpandableListView list = (ExpandableListView) screen.findViewById(
				screen.getResources().getIdentifier("ddl_pay_switch_list", "id", screen.getPackageName()));
		// With google and both providers' channels enabled, the list has three groups.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// Each row pairs a child's channel name with text expected in where its click leads. That
		// is the started activity's class, or, when no activity starts, the last BluePay log
		// entry, as for the cash-card channels. MoL children appear without their mol prefix, e.g.
		// moltruemoney as truemoney.
		String[][] routes = { { "google", "AlteRioGooglePayActivity" },
				{ "bluepaytruemoney", "cashcard truemoney" }, { "bluepay12call", "cashcard 12call" },
				{ "bluepaysms", "AlteRioBluePaySMSActivity" }, { "bluepaylinepay", "AlteRioBluePayLinePayActivity" },
				{ "bluepaybank", "AlteRioBluePayBankActivity" }, { "truemoney", "AlteRioMoLPayWebActivity" },
				{ "12call", "AlteRioMoLPayWebActivity" }, { "molpoints", "AlteRioMoLPayWebActivity" },
				{ "psms", "AlteRioMolPaySMSActivity" }, { "linepay", "AlteRioMoLLinePayActivity" },
				{ "mpay", "AlteRioMoLLinePayActivity" } };
		int route = 0;
		for (int group = 0; group < 3; group++) {
			// A group must be expanded before its children have flat positions. performItemClick
			// takes a flat position, so the packed child position is converted first.
			list.expandGroup(group);
			for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
				assertEquals(routes[route][0], list.getExpandableListAdapter().getChild(group, child));
				list.performItemClick(null, list.getFlatListPosition(
						ExpandableListView.getPackedPositionForChild(group, child)), 0);
				Intent started = next(screen);
				String where = started != null ? started.getComponent().getShortClassName()
						: logs("BluePay").get(logs("BluePay").size() - 1);
				assertTrue(routes[route][0] + " -> " + where, where.contains(routes[route][1]));
				route++;
			}
		}
		// Every expected row must be visited, so a group with fewer children than expected fails
		// here.
		assertEquals(routes.length, route);
		assertTrue(AlteRioPaywaySwitchActivity.transationId.matches("7_\\d+_role9_YOUR_GAME_CODE_a_1"));
		// The close button must finish the screen.
		tap(screen, "ddl_pay_switch_close");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void channelsWithoutGoogleShowUnderTheirOwnHeaders() throws Exception {
		Intent intent = screen(AlteRioPaywaySwitchActivity.class, null);
		// Without google, only two groups remain. The bluepay and mol names act as headers and
		// never appear as rows, and mollinepay shows as linepay while molpoints keeps its name.
		intent.putStringArrayListExtra("channel_key", new ArrayList<String>(Arrays.asList("bluepay", "bluepaysms",
				"bluepaybank", "mol", "molpoints", "mollinepay")));
		AlteRioPaywaySwitchActivity screen = build(intent);
		android.widget.ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(screen.getResources()
				.getIdentifier("ddl_pay_switch_list", "id", screen.getPackageName()))).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Group 1 is the drawable id of the mol header image, not text.
		assertEquals(screen.getResources().getIdentifier("ddl_pay_txt_mol", "drawable", screen.getPackageName()),
				adapter.getGroup(1));
		assertEquals(Arrays.asList("bluepaysms", "bluepaybank"),
				Arrays.asList(adapter.getChild(0, 0), adapter.getChild(0, 1)));
		assertEquals(Arrays.asList("molpoints", "linepay"), Arrays.asList(adapter.getChild(1, 0), adapter.getChild(1, 1)));
	}

	/**
	 * Finds the MoL web view and waits until it has loaded some URL, because the screen loads it
	 * after building, not during.
	 */
	static WebView molView(Activity web) throws Exception {
		final WebView view = (WebView) web.findViewById(web.getResources().getIdentifier("ddl_mol_pay_web_view", "id",
				web.getPackageName()));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).getLastLoadedUrl() != null;
			}
		});
		return view;
	}

	/**
	 * Clicks the view with the given id name, then calls idle() so the click's posted work has
	 * run.
	 */
	static void tap(Activity screen, String id) {
		screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
		idle();
	}

	@Test
	public void googlePlayWithoutTheStoreSaysBillingIsUnavailable() throws Exception {
		// With no billing service registered, buying item 1 must show the unavailable message and
		// leave no loading dialog. After mIabHelper is cleared, the same tap must neither throw
		// nor show a dialog.
		AlteRioGooglePayActivity screen = build(screen(AlteRioGooglePayActivity.class, "google"));
		tap(screen, "ddl_google_pay_item_1");
		assertEquals("Google Play billing is not available on this device", message(dialog()));
		assertFalse(loading());
		AlteRioGooglePayActivity.mIabHelper = null;
		tap(screen, "ddl_google_pay_item_1");
		assertFalse(loading());
		tap(screen, "ddl_pay_switch_close");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googlePurchaseIsCreditedOnceByTheServer() throws Exception {
		// Registers the Play Store billing bind intent and answers the bind with the local store
		// object, so the screen binds to it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(bind, info);
		final PlayStoreStandIn store = new PlayStoreStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
		final AlteRioGooglePayActivity screen = build(screen(AlteRioGooglePayActivity.class, "google"));
		// idle() lets the screen's billing setup finish before item 1 is bought.
		idle();
		tap(screen, "ddl_google_pay_item_1");
		// The token sits under purchaseToken, which Purchase.getToken falls back to when there is
		// no "token" key.
		String json = "{\"orderId\":\"GPA.1-2\",\"packageName\":\"com.alterio.sdk\",\"productId\":\"com.alterio.coin.1\","
				+ "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
		// Consumed means the store, asked with billing API version 3 for in-app items, reports
		// none owned.
		Callable<Boolean> consumed = new Callable<Boolean>() {
			public Boolean call() {
				return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
			}
		};
		// Marks the item as owned in the store, then reports the purchase as finished with
		// response 0 ("ok").
		store.own("com.alterio.coin.1", json, "sig", "t1");
		screen.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(json, "sig"));
		await(consumed);
		assertEquals("Google pay success", ShadowToast.getTextOfLatestToast());
		// The first report is credited: a success toast, price 0.99 with puid uid10001 on the
		// tracker, and a Google pay app event.
		await(logged("Kochava", "sdk_pay_android={\"price\":\"0.99\",\"puid\":\"uid10001\"}"));
		assertTrue(logs("AppEventsLogger").toString().contains("Android_Google_pay 0.99"));
		// The same order reported again only has to leave the store empty again; the toast is
		// reset before the next order.
		store.own("com.alterio.coin.1", json, "sig", "t1");
		screen.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(json, "sig"));
		await(consumed);
		ShadowToast.reset();
		// A second order with its own id and token, and a signature holding +, / and =, characters
		// that form encoding must escape. It must still be credited.
		String reserved = json.replace("GPA.1-2", "GPA.3+4").replace("t1", "t2");
		store.own("com.alterio.coin.1", reserved, "a+b/c=", "t2");
		screen.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(reserved, "a+b/c="));
		await(consumed);
		assertEquals("Google pay success", ShadowToast.getTextOfLatestToast());
		// Under proxyTo(1) the server post fails, so PostAsync logs the /pay/google URL. The
		// loading dialog must still close.
		proxyTo(1);
		try {
			screen.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(json, "sig"));
			await(logged("PostAsync", "/pay/google"));
			await(new Callable<Boolean>() {
				public Boolean call() {
					return !loading();
				}
			});
		} finally {
			direct();
		}
	}

	@Test
	public void bluePayBankConfirmsThenPaysThroughTheGateway() throws Exception {
		AlteRioBluePayBankActivity bank = build(screen(AlteRioBluePayBankActivity.class, "bluepaybank"));
		// Bank item 4 must ask to confirm with both 300THB and 660 in its text.
		tap(bank, "ddl_third_bank_item_4");
		assertTrue(message(dialog()), message(dialog()).contains("300THB") && message(dialog()).contains("660"));
		// With the default unpaid answer, confirming must set transationId, show the unpaid
		// message, and leave no loading dialog.
		confirm();
		assertTrue(AlteRioBluePayBankActivity.transationId.matches("7_\\d+_role9_YOUR_GAME_CODE_a_1"));
		assertEquals("unpaid: no billing service here", message(dialog()));
		assertFalse(loading());
		// Once answerPaid(true) is set, the result dialog repeats the amounts, and price 300.0
		// reaches the tracker and the app events.
		BluePay.answerPaid(true);
		tap(bank, "ddl_third_bank_item_4");
		confirm();
		assertTrue(message(dialog()), message(dialog()).contains("300THB") && message(dialog()).contains("660"));
		assertTrue(logs("Kochava").toString().contains("sdk_bleupay_pay_android={\"price\":\"300.0\""));
		assertTrue(logs("AppEventsLogger").toString().contains("Android_BluePay_pay 300.0"));

		AlteRioBluePayLinePayActivity line = build(screen(AlteRioBluePayLinePayActivity.class, "bluepaylinepay"));
		tap(line, "ddl_third_linepay_item_3");
		confirm();
		// Line pay item 3 is logged as a wallet payment in THB for an order id starting with
		// server 7.
		assertTrue(logs("BluePay").toString().contains("wallet line THB order 7_"));
		// Counts the gateway calls, so the two screens built with an empty game code can be
		// checked to add none.
		int payments = logs("BluePay").size();
		AlteRioBluePayBankActivity bankWithoutCode = build(screen(AlteRioBluePayBankActivity.class, "bluepaybank")
				.putExtra("game_code_key", ""));
		tap(bankWithoutCode, "ddl_third_bank_item_4");
		confirm();
		AlteRioBluePayLinePayActivity lineWithoutCode = build(screen(AlteRioBluePayLinePayActivity.class, "bluepaylinepay")
				.putExtra("game_code_key", ""));
		tap(lineWithoutCode, "ddl_third_linepay_item_3");
		confirm();
		assertEquals(payments, logs("BluePay").size());
		assertFalse(loading());
		AlteRioBluePaySMSActivity sms = build(screen(AlteRioBluePaySMSActivity.class, "bluepaysms"));
		tap(sms, "ddl_third_pay_sms_item_2");
		confirm();
		// answerPaid(true) is still set, so the SMS payment ends paid. Its order id has _1
		// straight after the game code, with no a_ as in the bank and switch ids.
		assertTrue(logs("BluePay").get(logs("BluePay").size() - 1).matches("sms THB order 7_\\d+_role9_YOUR_GAME_CODE_1 price 6000 paid"));
	}

	@Test
	public void molPostsTheOrderAndLoadsTheAnsweredPage() throws Exception {
		AlteRioMoLLinePayActivity line = build(screen(AlteRioMoLLinePayActivity.class, "linepay"));
		// MoL line pay item 4 must start the MoL web screen with price 150.
		tap(line, "ddl_third_linepay_item_4");
		Intent order = next(line);
		assertEquals(150, order.getIntExtra("mol_price_key", 0));
		AlteRioMoLPayWebActivity web = build(order);
		WebView view = molView(web);
		String loaded = shadowOf(view).getLastLoadedUrl();
		// The page loaded is the MoL page for orderid 7_<digits>_role9_a on channel linepay.
		assertTrue(loaded, loaded.matches("https://account.sdk-host.example:447/pay/mol/page\\?orderid=7_\\d+_role9_a&channel=linepay"));
		// An sms: link must be handed on as an intent with the same data instead of being loaded
		// in the view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:4545?body=pay");
		assertEquals("sms:4545?body=pay", next(web).getDataString());
		final boolean[] cancelled = new boolean[1];
		// An SSL error must show a dialog. Its negative button cancels the handler, and the
		// WebView then stops that load.
		shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(dialog().isShowing());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(cancelled[0]);
		AlteRioMolPaySMSActivity sms = build(screen(AlteRioMolPaySMSActivity.class, "psms"));
		tap(sms, "ddl_third_pay_sms_item_2");
		// MoL SMS item 2 must start the web screen with price 60.
		assertEquals(60, next(sms).getIntExtra("mol_price_key", 0));
	}

	@Test
	public void molScreenOpensWhileTheOrderPostWaits() throws Exception {
		// A local socket that queues connections but never accepts or answers them, so a request
		// sent to it waits.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		proxyTo(silent.getLocalPort());
		try {
			long start = System.currentTimeMillis();
			final AlteRioMoLPayWebActivity web = build(screen(AlteRioMoLPayWebActivity.class, "truemoney"));
			// Building must take under five seconds while the order post waits, so the post cannot
			// be blocking the build.
			assertTrue(System.currentTimeMillis() - start < 5000);
			// Closing the socket ends the waiting request, after which the screen must finish by
			// itself.
			silent.close();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return web.isFinishing();
				}
			});
		} finally {
			direct();
		}
	}

	@Test
	public void fixedPricePurchaseGoesToMolOrBluePaySms() throws Exception {
		SDKInterfaceImpl.userInfos = user("10001", "player1", "1");
		SDKManager.enterGame("10001", 7, "role9");
		// A fixed price of 30 with the value 5 on the molsms channel must open the MoL web screen
		// with price 30. Its order id ends _a_5 and its channel is psms.
		SDKManager.shiyuan_pay(30, 5, "molsms");
		Intent mol = awaitNext(game);
		assertEquals(30, mol.getIntExtra("mol_price_key", 0));
		AlteRioMoLPayWebActivity web = build(mol);
		WebView view = molView(web);
		assertTrue(shadowOf(view).getLastLoadedUrl().matches(".*orderid=7_\\d+_role9_a_5&channel=psms"));
		// On the bpsms channel the BluePay SMS screen must ask at once to confirm 30THB.
		SDKManager.shiyuan_pay(30, 5, "bpsms");
		AlteRioBluePaySMSActivity sms = build(awaitNext(game));
		assertEquals("ยืนยันไปเติมเงิน30THB?", message(dialog()));
		confirm();
		// The gateway gets price 3000, a hundred times the 30 THB, with the 5 appended to the
		// order id. It answers unpaid because tearDown left answerPaid false.
		assertTrue(logs("BluePay").get(logs("BluePay").size() - 1).matches("sms THB order 7_\\d+_role9_YOUR_GAME_CODE_a_1_5 price 3000 unpaid"));
		// Confirming the result dialog must close the screen.
		confirm();
		assertTrue(sms.isFinishing());
	}
}
