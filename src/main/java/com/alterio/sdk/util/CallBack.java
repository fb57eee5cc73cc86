package com.alterio.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that dispath.async runs on a worker thread; dispath_main hands the result back to the main
 * thread.
 */
public abstract class CallBack {

	public abstract void run();

	public void dispath_main(final MainCallBack mainCallBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mainCallBack.callBack();
			}
		});
	}
}
