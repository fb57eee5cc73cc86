/*
 * Holds one purchase as its JSON text and the signature given with it. The constructor parses the
 * text once and throws JSONException if it is not a JSON object. Each field getter then reads from
 * that parse, giving an empty string or zero when the field is absent.
 */
package com.alterio.sdk.gpPayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String purchaseJson, String signature) throws JSONException {
		this.originalJson = purchaseJson;
		this.signature = signature;
		this.json = new JSONObject(purchaseJson);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	/**
	 * Reads "token" first and falls back to "purchaseToken", so a purchase carrying either key
	 * yields its token.
	 */
	public String getToken() {
		return json.optString("token", json.optString("purchaseToken"));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
