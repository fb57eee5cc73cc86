// Stand-in for the BluePay SDK (an outside billing service): it answers every payment unpaid, a
// failure carrying the price asked for; only a test's own call to answerPaid makes it answer paid.
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
	public static void init(Context context, BlueInitCallback callback) {
		callback.initComplete("200", "stand-in initialised");
	}
}
