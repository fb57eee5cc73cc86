// Stand-in for the BluePay SDK (an outside billing service): it answers every payment unpaid, a
// failure carrying the price asked for; only a test's own call to answerPaid makes it answer paid.
package com.bluepay.pay;

import android.app.Activity;
import android.util.Log;

public class BluePay {
	public static final int UNPAID = 500;
	private static final BluePay instance = new BluePay();
	private static boolean paid;

	public static BluePay getInstance() {
		return instance;
	}

	/** For tests only: answer the next payments paid (true) or unpaid (false). */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void setLandscape(boolean isLandscape) {
		// screen settings of BluePay's own dialogs: there are none here
	}

	public static void setShowCardLoading(boolean show) {
		// as setLandscape
	}

	public void setCheckNum(byte checkNum) {
		// as setLandscape
	}

	public void payByCashcard(Activity activity, String customId, String transactionId, String propsName,
			String cardType, String cardNo, String pin, IPayCallback callback) {
		answer("cashcard " + cardType, transactionId, "0", callback);
	}

	public void payByBank(Activity activity, String transactionId, String currency, String price,
			String propsName, boolean showLoading, IPayCallback callback) {
		answer("bank " + currency, transactionId, price, callback);
	}

	public void payByWallet(Activity activity, String customId, String transactionId, String currency,
			String price, String propsName, String wallet, String scheme, boolean showLoading, IPayCallback callback) {
		answer("wallet " + wallet + " " + currency, transactionId, price, callback);
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, boolean showLoading, IPayCallback callback) {
		answer("sms " + currency, transactionId, price, callback);
	}

	private void answer(String method, String transactionId, String price, IPayCallback callback) {
		Log.i("BluePay", method + " order " + transactionId + " price " + price + (paid ? " paid" : " unpaid"));
		callback.onFinished(paid ? new BlueMessage(200, "paid", price)
				: new BlueMessage(UNPAID, "unpaid: no billing service here", price));
	}
}
