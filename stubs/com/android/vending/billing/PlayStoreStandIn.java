// Stand-in for the Google Play store's billing service (a host that isn't here). It answers
// unpaid: no buy, nothing owned. Only a test's own call to own() adds an owned purchase, which the
// SDK must still verify by its signature.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private final ArrayList<String> skus = new ArrayList<String>();
	private final ArrayList<String> purchases = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();
	private final ArrayList<String> tokens = new ArrayList<String>();

	/** For tests only: the store reports this purchase as owned. */
	public void own(String sku, String purchaseJson, String signature, String token) {
		skus.add(sku);
		purchases.add(purchaseJson);
		signatures.add(signature);
		tokens.add(token);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", skus.contains(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int i = tokens.indexOf(purchaseToken);
		if (i < 0)
			return ITEM_NOT_OWNED;
		skus.remove(i);
		purchases.remove(i);
		signatures.remove(i);
		tokens.remove(i);
		return OK;
	}
}
