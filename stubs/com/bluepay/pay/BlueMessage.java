// Stand-in for the BluePay SDK (an outside billing service): it answers every payment unpaid, a
// failure carrying the price asked for; only a test's own call to answerPaid makes it answer paid.
package com.bluepay.pay;

public class BlueMessage {
	private final int code;
	private final String desc;
	private final String price;

	public BlueMessage(int code, String desc, String price) {
		this.code = code;
		this.desc = desc;
		this.price = price;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}
}
