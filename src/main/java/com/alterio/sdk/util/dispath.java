/*
 * Runs each CallBack's work on a new thread, one per call.
 */
package com.alterio.sdk.util;

public class dispath {

	public static void async(final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callBack.run();
			}
		}).start();
	}
}
