/*
 * Handles the result of a BluePay purchase. It shows a dialog chosen by the result code and, on
 * success, records the amount with Kochava and Facebook App Events. onFinished() converts the
 * reported price from hundredths to whole THB, stores it in fbPriceTrack and then calls
 * analytic(), which reads that field. The dialog's button finishes the Activity passed to the
 * constructor, so that context must be an Activity.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.IPayCallback;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class SYBluePayCallback extends IPayCallback {

    private static final String TAG = "BluePayCallback";
    private Context mContext;
    AlertDialog dialog;

    private static final String FBPAY = "Android_BluePay_pay";
    /**
     * Fixed THB-to-USD factor used for the second Kochava event; 100 THB is reported as 2.8.
     */
    private static final double THB2USRATE = 0.028;

    /**
     * Whole-THB amount of the last successful payment, written in onFinished just before
     * analytic() reads it.
     */
    double fbPriceTrack;

    public SYBluePayCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onFinished(BlueMessage msg) {
        DDLLog.D(mContext, " message :" + msg.getDesc() + " code :" + msg.getCode(), TAG);
        String title = "";
        String message = "";
        // Code 200 is success, 201 is an accepted request still in progress and 603 is a
        // cancellation. Any other code is a failure that shows the SDK's description.
        if (msg.getCode() == 200) {
            title = "เติมเงินสำเร็จ";
            // The price arrives in hundredths and is cut by integer division, so "12345" becomes
            // 123 THB. A non-numeric price throws NumberFormatException here.
            message = "เติมเงินสำเร็จเเล้ว"+Integer.parseInt(msg.getPrice()) / 100+"THB";
            fbPriceTrack = Integer.parseInt(msg.getPrice()) / 100;
            analytic();
        } else if (msg.getCode() == 201){
            title = "Request success,in progressing...";
			message = "";
        } else if (msg.getCode() == 603) {
            title = "ได้ยกเลิกเเล้ว";
            message = "เติมเงินล้มเหลว คุณได้ยกเลิกเเล้ว";
        } else {
            title = "เติมเงินล้มเหลว";
            message = msg.getDesc();
        }
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,"ยืนยัน",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // The cast assumes the constructor received an Activity; any other Context
                    // throws ClassCastException on the button press.
                    Activity activity = (Activity) mContext;
                    activity.finish();
            }
        });
        // Cancelling with back only dismisses the dialog; the Activity is finished only through
        // the button.
        dialog.setCancelable(true);
        dialog.show();

    }

    private void analytic(){
        // A single catch wraps every event, so an exception anywhere, such as in reading the user
        // id or building the JSON, skips all events after it, the Facebook ones included.
        try {
            /*****************************Kochava***********************/
            if(AlteRioSDK.kTracker!=null){
                String mPuid = AlteRioSDK.getInstance().getUserInfo().getUserId();
                JSONObject valuePayload = new JSONObject();
                valuePayload.put("price", String.valueOf(fbPriceTrack));
                valuePayload.put("puid", "uid"+mPuid);
                AlteRioSDK.kTracker.event("sdk_bleupay_pay_android", valuePayload.toString());
                Utils.showLogD(true, "kochava track bluepay pay price:" + fbPriceTrack);

                // For example, 123 THB times 0.028 is 3.444, which is sent as the price string of
                // the US event.
                double mUSCharge = fbPriceTrack * THB2USRATE;
                valuePayload = new JSONObject();
                valuePayload.put("price", String.valueOf(mUSCharge));
                valuePayload.put("puid", "uid" + mPuid);
                AlteRioSDK.kTracker.event("sdk_bleupay_pay_us", valuePayload.toString());
                Utils.showLogD(true, "kochava1 track bluepay pay price:" + mUSCharge);
            }
            /*****************************Facebook***********************/
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "THB");
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Success");
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "BLUEPAY_Android_Payment");
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            // Both Facebook events carry the THB amount as their value, with the same currency and
            // content parameters.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,fbPriceTrack, parameters);
            logger.logEvent(FBPAY,fbPriceTrack, parameters);
            Utils.showLogD(true, "facebook trace bluepay pay price:" + fbPriceTrack);
        }catch (Exception e){}
    }
}
