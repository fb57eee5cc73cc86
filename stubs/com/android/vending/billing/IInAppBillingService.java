// Stand-in for the Google Play store's in-app billing service interface (the store app is a host
// that isn't here): the calls IabHelper makes, for a service living in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
