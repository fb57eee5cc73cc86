// Stand-in for the BluePay SDK (an outside billing service): it answers every payment unpaid, a
// failure carrying the price asked for; only a test's own call to answerPaid makes it answer paid.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String loginResult, String resultDesc);
}
