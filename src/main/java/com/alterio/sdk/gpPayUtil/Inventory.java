package com.alterio.sdk.gpPayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases that passed the signature check, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
