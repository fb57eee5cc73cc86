package com.alterio.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal loading dialog at a time; call both methods on the main thread.
 */
public class LoadingDialog {
	private static ProgressDialog dialog;

	public static void show(Context context) {
		hideLoading();
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void hideLoading() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
