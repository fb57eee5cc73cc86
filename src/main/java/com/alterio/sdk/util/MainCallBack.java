/*
 * The step that CallBack.dispath_main posts to the main thread's looper.
 */
package com.alterio.sdk.util;

public interface MainCallBack {
	void callBack();
}
