/*
 * Wraps the Play store's billing service. startSetup binds to it and marks setup done only when
 * in-app billing is supported; the purchase, inventory and consume calls refuse to act before
 * then. A purchase runs in two halves: launchPurchaseFlow opens the store's buy screen and
 * remembers the request code and listener, and handleActivityResult, fed from the activity's
 * result, matches them and answers once. Every purchase goes through verifiedPurchase. dispose
 * unbinds and clears the state, after which startSetup must run again.
 */
package com.alterio.sdk.gpPayUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3) through the Play store's billing service. Every purchase the
 * store reports must carry a valid RSA signature of the app's public key; one that fails is never
 * handed on.
 */
public class IabHelper {
	/**
	 * Codes the store returns under RESPONSE_CODE; IabResult.isSuccess treats only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/** IabHelper's own codes: a malformed answer, a purchase whose signature fails. */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	private final Context context;
	private final String publicKey;
	private boolean debug;
	private boolean setupDone;
	private IInAppBillingService service;
	private ServiceConnection connection;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The binding is held on the application context when there is one, so it does not depend
		// on the calling activity's lifetime.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void log(String msg) {
		if (debug)
			Log.d(TAG, msg);
	}

	/**
	 * Binds to the store's billing service; billing is unavailable when no store answers.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
						: service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				// Setup counts as done only when the store answers 0 for in-app items; any other
				// answer goes to the listener as the result's response.
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				log("setup finished: " + response);
				listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A lost connection clears the service and the setup flag, so later calls behave
				// as they did before setup.
				service = null;
				setupDone = false;
			}
		};
		List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
		// With no matching service, or a failed bind, the listener is told at once on this thread;
		// otherwise the answer arrives later in onServiceConnected.
		if (services == null || services.isEmpty() || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		try {
			Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			// A missing RESPONSE_CODE counts as 0. An answer of 0 with no BUY_INTENT becomes
			// IABHELPER_BAD_RESPONSE (-1002); any non-zero code is passed on unchanged.
			int response = answer.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
			if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
				listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
						? IABHELPER_BAD_RESPONSE : response, "Unable to buy item."), null);
				return;
			}
			// Kept for handleActivityResult, which answers only a result carrying this request
			// code; a new launch replaces any earlier pending listener.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception from the service or from starting the intent is reported as code 6
			// with no purchase.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase failed: " + e), null);
		}
	}

	/**
	 * Reads the store's answer to the purchase flow; returns false when it is not that flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so a repeated result for the same request
		// code returns false instead of answering twice.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// Example: RESULT_CANCELED with no RESPONSE_CODE extra gives 1 (user canceled); RESULT_OK
		// with a code of 7 passes 7 on.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
					&& response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
					"Purchase not completed."), null);
			return true;
		}
		// Only a purchase whose signature verifies reaches the listener; otherwise the listener
		// gets -1003 and null.
		Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
				data.getStringExtra("INAPP_DATA_SIGNATURE"));
		if (purchase == null)
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/**
	 * Reads the owned purchases on a worker thread and reports them on the main thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The handler is bound to the main looper, so the listener runs on the main thread
		// whichever thread made the call.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				if (!setupDone) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
				} else {
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The loop stops at a non-zero response or a missing data list. A purchase
					// that fails verification is dropped while the result keeps the store's code;
					// for example, three owned items with one bad signature give an inventory of
					// two and response 0.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && data != null && i < data.size(); i++) {
						Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
						if (purchase != null)
							inventory.addPurchase(purchase);
					}
					result = new IabResult(response, "Inventory refreshed.");
				}
				final IabResult finalResult = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase so it can be bought again. Blocking: call it from a worker thread.
	 */
	public IabResult consumeSynchronize(Purchase purchase) {
		// Before setup this throws IllegalStateException; afterwards the store's code is returned
		// in the result, not thrown.
		if (!setupDone)
			throw new IllegalStateException("Billing is not set up.");
		int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		log("consume " + purchase.getSku() + ": " + response);
		return new IabResult(response, "Consume " + purchase.getSku());
	}

	public void dispose() {
		// Unbinds only when startSetup actually bound; the other lines reset the helper to its
		// state before setup.
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
		setupDone = false;
		purchaseListener = null;
	}

	private Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// Missing data, a missing signature, a failed check or any exception while decoding or
			// parsing all give null, so callers see one outcome for every kind of failure.
			if (purchaseData == null || signature == null || !verify(purchaseData, signature))
				return null;
			return new Purchase(purchaseData, signature);
		} catch (Exception e) {
			return null;
		}
	}

	boolean verify(String signedData, String signature) throws Exception {
		// The stored key is Base64 text of an X.509-encoded RSA public key and is decoded again on
		// every call; the signature is checked as SHA1withRSA over the UTF-8 bytes of the purchase
		// data.
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(key);
		verifier.update(signedData.getBytes("UTF-8"));
		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
