package com.alterio.common.inface;

import android.content.Context;
import android.os.Bundle;

/**
 * What the game asks of the SDK through SDKManager.
 */
public interface SDKInterface {
	void init();

	void login();

	void logout();

	void pay(int money, Context context);

	void shiyuan_pay(int money, int payItemId, String channel, Context context);

	void changeAccount();

	void expandMessage(int code);

	void facebookShare(Bundle bundle);

	void eventTrack(Bundle bundle);
}
