/*
 * Receives BluePay payment results: it hides the loading dialog, shows a result dialog chosen by
 * the result code, and on code 200 sends purchase events to AlteRioSDK.kTracker and Facebook App
 * Events. onFinished stores the whole-THB price in fbPriceTrack before it calls analytic, which
 * reads that field. The context passed to the constructor is used for both the dialog and the
 * Facebook logger.
 */
package com.alterio.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.IPayCallback;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BluePayCallback extends IPayCallback {
	/** TAG for the class */
	private static final String TAG = "BluePayCallback";
	/**
	 * Custom Facebook event name, logged next to the standard added-payment-info event.
	 */
	private static final String FBPAY = "Android_BluePay_pay";
	// 转美元的汇率
	private static final double THB2USRATE = 0.028d;
	AlertDialog dialog;
	/** Context 上下文对象 */
	private Context mContext;
	/**
	 * Whole-THB price of the latest successful payment, written in onFinished just before analytic
	 * reads it.
	 */
	double fbPriceTrack;

	public BluePayCallback(Context context) {
		mContext = context;
	}

	@Override
	public void onFinished(BlueMessage message) {
		// Runs for every result code, so a loading dialog shown before payment closes whatever the
		// outcome.
		LoadingDialog.hideLoading();
		DDLLog.D(mContext,
				" message :" + message.getDesc() + " code :"
						+ message.getCode(), TAG);
		String title, msg;
		// 价格(分) -> 钻石数量
		Map<String, String> bluepayDiamond = new HashMap<String, String>();
		// Keys are the amount in hundredths as a string, the same form as the activities' mPrice;
		// e.g. "3000" gives "60".
		bluepayDiamond.put("3000", "60");
		bluepayDiamond.put("5000", "100");
		bluepayDiamond.put("6000", "120");
		bluepayDiamond.put("9000", "189");
		bluepayDiamond.put("10000", "210");
		bluepayDiamond.put("15000", "330");
		bluepayDiamond.put("20000", "440");
		bluepayDiamond.put("30000", "660");
		bluepayDiamond.put("50000", "1120");
		bluepayDiamond.put("100000", "2300");
		bluepayDiamond.put("350000", "8400");
		bluepayDiamond.put("500000", "12000");
		if (message.getCode() == 200) {
			title = "เติมเงินสำเร็จ";
			// A price not in the map gives null, which the concatenation below prints as the text
			// null.
			String diamond = bluepayDiamond.get(message.getPrice());
			// Integer division drops any remainder: "3000" and "3050" both give 30. A non-numeric
			// price throws NumberFormatException.
			msg = "คุณได้ชำระเงิน" + Integer.parseInt(message.getPrice()) / 100
					+ "THB" + "ไปชื้อ" + diamond + "เพชรเเล้ว";
			// 计算真实价格
			fbPriceTrack = Integer.parseInt(message.getPrice()) / 100;
			// analytic reads fbPriceTrack, so it must follow the assignment above.
			analytic();
		} else if (message.getCode() == 201) {
			title = "Request success,in progressing...";
			msg = "";

		} else if (message.getCode() == 603) {
			title = "ได้ยกเลกเเล้ว";
			msg = "เติมเงินล้มเหลว คุณได้ยกเลกเเล้ว";
		} else {
			// Any other code shows the description BluePay returned.
			title = "เติมเงินล้มเหลว";
			msg = message.getDesc();
		}
		// The dialog is built on the constructor's context, so it appears over the activity that
		// created this callback.
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// The empty listener leaves the dialog's default dismiss as the only effect.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ยืนยัน", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	// 记录bluepay的打点
	private void analytic() {
		// Exceptions from either tracker are caught and dropped, so analytic never stops
		// onFinished from showing the result dialog.
		try {
			/***************************** 针对kochava统计的动作 *******************************/
			if (AlteRioSDK.kTracker != null) {
				// SDK user info must be set. A null user throws here, and the catch then skips the
				// Facebook events too.
				String mPuid = AlteRioSDK.getInstance().getUserInfo()
						.getUserId();
				// 泰铢面值
				JSONObject payload = new JSONObject();
				payload.put("price", String.valueOf(fbPriceTrack));
				payload.put("puid", "uid" + mPuid);
				AlteRioSDK.kTracker.event("sdk_bleupay_pay_android",
						payload.toString());
				Utils.showLogD(true, "kochava track bluepay pay price:"
						+ fbPriceTrack);
				// 转美元
				double mUSCharge = fbPriceTrack * THB2USRATE;
				JSONObject usPayload = new JSONObject();
				usPayload.put("price", String.valueOf(mUSCharge));
				usPayload.put("puid", "uid" + mPuid);
				AlteRioSDK.kTracker.event("sdk_bleupay_pay_us",
						usPayload.toString());
				Utils.showLogD(true, "kochava1 track bluepay pay price:"
						+ mUSCharge);
			}

			/***************************** 针对facebook统计的动作 *******************************/
			Bundle params = new Bundle();

			// Both Facebook events carry fbPriceTrack as their value, in THB, with these same
			// parameters.
			params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "THB");
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Success");
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "BLUEPAY_Android_Payment");
			AppEventsLogger logger = AppEventsLogger.newLogger(mContext);

			logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,
					fbPriceTrack, params);
			logger.logEvent(FBPAY, fbPriceTrack, params);

			Utils.showLogD(true, "facebook trace bluepay pay price:"
					+ fbPriceTrack);
		} catch (Exception e) {
		}
	}
}
