/*
 * Runs an SMS top-up through BluePay in one of two modes chosen by the "channelname_key" extra. In
 * "bpsms" mode the price and item id come from the intent and a confirmation dialog opens at once;
 * in any other mode a four-item layout is shown, and the tapped item's id, price and coin count
 * are read from resource arrays. On confirm, either path stores the price in hundredths in mPrice
 * and posts BLUEPAY_MSG_PAY to bluePay_handler, whose handleMessage calls bluePay() to build the
 * order id and start the payment. The fields carry state from the dialog callbacks into bluePay().
 */
package com.alterio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.bluepay.pay.BluePay;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

public class AlteRioBluePaySMSActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "AlteRioBluePaySMSActivity";
	private Bundle bundle = null;
	private Context mContext = null;
	private UserInfo mUserInfo = null;
	private String serverId = null;
	private String gameCode = null;
	private String extraData = null;
	private boolean sandbox = false;
	private String channelName = null;
	
	// Item
	private String[] productIds = null;
	private int[] productPrices = null;
	private int[] productGamecoin = null; 
	
	private String propsName = "diamond";
	private String productID = null;
	private int price = 0;
	private int gamecoin = 0;
	private int payItemId = 0;
	private BluePayCallback callback;
	private SYBluePayCallback mSYCallback;
	private BluePay mBluePay;
	/**
	 * Static, so each payment overwrites the value seen by any other code that reads transationId
	 * or customId.
	 */
	public static String transationId = "";
	public static String customId;
	/**
	 * Never assigned in this class, so every payBySMS call here gets 0.
	 */
	int smsId = 0;
	private String mPrice;
	/**
	 * The only message code bluePay_handler acts on.
	 */
	public static final int BLUEPAY_MSG_PAY  = 300000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
	}
	
	/**
	 * channelName must be present, because equals is called on it directly. In "bpsms" mode the
	 * dialog opens only when both price and payItemId are positive; a missing int extra reads as
	 * 0, so then no dialog and no layout are set up.
	 */
	private void getIntentParam()
	{
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = this.getIntent().getExtras();
		mUserInfo = (UserInfo)bundle.getSerializable("userinfo_key");
		serverId = bundle.getString("server_id_key");
		gameCode = bundle.getString("game_code_key");
		extraData = bundle.getString("extra_date_key");
		sandbox = bundle.getBoolean("sandbox_key");
		channelName = bundle.getString("channelname_key");
		if(channelName.equals("bpsms")){
			price = bundle.getInt("mol_price_key");
			payItemId = bundle.getInt("userid");
			mSYCallback = new SYBluePayCallback(this);
			if(price > 0 && payItemId > 0){
				String message = "ยืนยันไปเติมเงิน" + price + "THB?";
				new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton("ยืนยัน", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The price is read in whole THB and sent in hundredths, so 50 becomes
							// "5000".
							mPrice = String.valueOf((price*100));
							Utils.showLogE(AlteRioSDK.isDebug, "=================================mPrice" + mPrice);
							// The payment is queued through the handler, which runs bluePay() on
							// the thread that created bluePay_handler.
							bluePay_handler.sendEmptyMessage(BLUEPAY_MSG_PAY);
						}
					}).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlteRioBluePaySMSActivity.this.finish();
						}
					}).show();
			}
		}else{
			callback = new BluePayCallback(this);
			showView();
		}
	}
	
	/**
	 * Layout and view ids are looked up by resource name through the SDK context (mContext), not
	 * through this activity's own resources.
	 */
	private void showView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_third_sms"), null);
		setContentView(mView);
		
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_1")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_2")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_3")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_4")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close")).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		//得到需要进行的内容
		productIds = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_productid"));
		productPrices = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_price"));
		productGamecoin = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_gamecoin"));
		
		if (productIds != null && productPrices != null) {
			if (productIds.length >= 0 && productPrices.length >= 0) {
				int id = v.getId();
				if (id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_1")) 
				{
					productID = productIds[0];
					price = productPrices[0];
					gamecoin = productGamecoin[0];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_2")) 
				{
					productID = productIds[2];
					price = productPrices[2];
					gamecoin = productGamecoin[2];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_3")) 
				{
					productID = productIds[3];
					price = productPrices[3];
					gamecoin = productGamecoin[3];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_4")) 
				{
					productID = productIds[4];
					price = productPrices[4];
					gamecoin = productGamecoin[4];
				}else if (id == ResourceUtil.getId(mContext, "ddl_pay_switch_close")) { 
					productID = null;
					price = 0;
					this.finish();
				}
				
				// Price, product id and coin count must all be set before confirmation. For
				// example, price 30 and gamecoin 300 show a dialog quoting 30 THB for 300
				// diamonds.
				if(price > 0 && productID != null && gamecoin > 0){
					String message = "คุณยืนยันการชำระเงิน" + price + "THBชื้อ"+gamecoin+"เพชรหรือไม่?";
					new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton("ยืนยัน", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPrice = String.valueOf((price*100));
								bluePay_handler.sendEmptyMessage(BLUEPAY_MSG_PAY);
							}
						}).setNegativeButton("ยกเลิก", null).show();
				}
			}
		}
	}
	/**
	 * Runs bluePay() when BLUEPAY_MSG_PAY arrives and ignores any other message code.
	 */
	private Handler bluePay_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				case BLUEPAY_MSG_PAY:
					bluePay();
					break;
			}
		}
	};
	/**
	 * Does nothing unless gameCode is non-empty and a user is present. sand is 1 for live and 0
	 * for sandbox, and it is embedded in the order id.
	 */
	public void bluePay() {
		Utils.showLogE(AlteRioSDK.isDebug, "bluePay()");
		mBluePay = BluePay.getInstance();
		if(gameCode != null && gameCode.length() > 0 && mUserInfo != null){
			customId = mUserInfo.getUserId();
			int sand = 1;
			if(sandbox){
				sand = 0;
			}
			long tid = System.currentTimeMillis();
			// The "bpsms" order id has the form serverId_tid_extraData_gameCode_a_sand_payItemId.
			// For example, server "s1", extra "x", game "g1", live mode and item 7 give
			// "s1_T_x_g1_a_1_7", where T is the current time in milliseconds.
			if(channelName.equals("bpsms")){
				DDLLog.D(mContext, "pay channel:" + channelName, TAG);
				// After this rename, a later call to bluePay() takes the else branch.
				channelName = "bluepaysms";
				transationId = serverId + "_" + tid + "_" + extraData + "_" + gameCode + "_a_" + sand + "_" + payItemId;
				Utils.showLogE(AlteRioSDK.isDebug, "locorderid===" + transationId);
				mBluePay.payBySMS(this, transationId, "THB", mPrice, smsId, propsName, true, mSYCallback);
			}else{
				// This id has no "_a_" part and no item id. Only the "bluepaysms" channel goes on
				// to start a payment; any other channel name just builds and logs the id.
				transationId = serverId + "_" + tid + "_" + extraData + "_" + gameCode + "_" + sand;
				Utils.showLogE(AlteRioSDK.isDebug, "locorderid===" + transationId);
				if(channelName.equals("bluepaysms")){
					DDLLog.D(mContext, "pay channel:" + channelName, TAG);
					mBluePay.payBySMS(this, transationId, "THB", mPrice, smsId, propsName, true, callback);
					Utils.showLogE(AlteRioSDK.isDebug, "bluepaysms  transationId:" + transationId + "--Price："+mPrice);
				}
			}
		}
		
	}
}
