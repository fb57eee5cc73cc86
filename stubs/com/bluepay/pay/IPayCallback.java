// Stand-in for the BluePay SDK (an outside billing service): it answers every payment unpaid, a
// failure carrying the price asked for; only a test's own call to answerPaid makes it answer paid.
package com.bluepay.pay;

public abstract class IPayCallback {
	public abstract void onFinished(BlueMessage message);
}
