/*
 * Runs a wallet-payment screen: it shows seven product items and a close button, confirms the
 * chosen product, and starts a BluePay wallet payment. onCreate reads the intent extras and
 * inflates the layout. onClick picks a product from resource tables, and its confirm button posts
 * a pay message to bluePay_handler, which calls bluePay. bluePay builds the order id into static
 * fields and calls payByWallet, and a BluePayCallback handles the result.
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

/**
 * The activity listens to its own item views; state set in onCreate and onClick is read later by
 * bluePay.
 */
public class AlteRioBluePayLinePayActivity extends Activity implements
		View.OnClickListener {
	/** TAG for the class */
	public static final String TAG = "AlteRioBluePayLinePayActivity";
	private Bundle bundle = null;
	/** Context 上下文对象 */
	private Context mContext = null;
	/** 用户信息 */
	private UserInfo mUserInfo = null;
	/** 服务器ID */
	private String serverId = null;
	/** 游戏code */
	private String gameCode = null;
	/** 额外参数 */
	private String extraData = null;
	/** 沙箱模式 */
	private boolean sandbox = false;
	/** 支付渠道 */
	private String channelName = null;

	/** 产品ID */
	private String[] productIds = null;
	/** 产品价格 */
	private int[] productPrices = null;
	/** 产品游戏币 */
	private int[] productGamecoin = null;

	/** 道具名称 */
	private String propsName = "diamond";
	/** 产品ID */
	private String productID = null;
	/** 产品价格 */
	private int price = 0;
	/** 产品游戏币 */
	private int gamecoin = 0;
	/** 签名 */
	private String sign = "YOUR_SIGN_KEY";

	/** 发起bluepay支付 */
	public static final int BLUEPAY_MSG_PAY = 300000;
	/** 用户ID CUSTOM ID */
	public static String customId;
	/** 订单号 */
	public static String transationId = "";
	/** 支付回调 */
	private BluePayCallback callback;
	/** 支付 */
	private BluePay mBluePay;
	/**
	 * Hundredths of the THB price as a string, set on confirm; e.g. price 30 gives "3000".
	 */
	private String mPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntentParam sets mContext, which showView needs for inflating, so the order here
		// matters.
		getIntentParam();
		showView();
	}

	private void getIntentParam() {
		mContext = AlteRioSDK.getInstance().getContext();
		// Extras are required, because the bundle is dereferenced right away.
		bundle = this.getIntent().getExtras();
		mUserInfo = (UserInfo) bundle.getSerializable("userinfo_key");
		serverId = bundle.getString("server_id_key");
		gameCode = bundle.getString("game_code_key");
		extraData = bundle.getString("extra_date_key");
		sandbox = bundle.getBoolean("sandbox_key");
		channelName = bundle.getString("channelname_key");
		// The callback gets this activity as its context, so the result dialog appears over this
		// screen.
		callback = new BluePayCallback(this);
	}

	private void showView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getLayoutId(mContext,
				"ddl_third_linepay_pay"), null);
		setContentView(view);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_1"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_2"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_3"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_4"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_5"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_6"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_third_linepay_item_7"))
				.setOnClickListener(this);
		view.findViewById(
				ResourceUtil.getId(mContext, "ddl_pay_switch_close"))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 获取产品ID
		productIds = mContext.getResources().getStringArray(
				ResourceUtil.getStringArray(mContext, "ddl_third_pay_productid"));
		// 获取产品价格
		productPrices = mContext.getResources().getIntArray(
				ResourceUtil.getStringArray(mContext, "ddl_third_pay_price"));
		// 获取产品游戏币
		productGamecoin = mContext.getResources().getIntArray(
				ResourceUtil.getStringArray(mContext, "ddl_third_pay_gamecoin"));
		// When a table is missing, the click is ignored.
		if ((productIds == null) || (productPrices == null)
				|| (productIds.length < 0) || (productPrices.length < 0)) {
			return;
		}
		// Items 1 to 7 map to indices 0, 1, 3, 5, 6, 7 and 8, skipping 2 and 4, so each table
		// needs at least nine entries.
		int id = v.getId();
		if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_1")) {
			productID = productIds[0];
			price = productPrices[0];
			gamecoin = productGamecoin[0];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_2")) {
			productID = productIds[1];
			price = productPrices[1];
			gamecoin = productGamecoin[1];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_3")) {
			productID = productIds[3];
			price = productPrices[3];
			gamecoin = productGamecoin[3];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_4")) {
			productID = productIds[5];
			price = productPrices[5];
			gamecoin = productGamecoin[5];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_5")) {
			productID = productIds[6];
			price = productPrices[6];
			gamecoin = productGamecoin[6];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_6")) {
			productID = productIds[7];
			price = productPrices[7];
			gamecoin = productGamecoin[7];
		} else if (id == ResourceUtil.getId(mContext,
				"ddl_third_linepay_item_7")) {
			productID = productIds[8];
			price = productPrices[8];
			gamecoin = productGamecoin[8];
		} else if (id == ResourceUtil.getId(mContext, "ddl_pay_switch_close")) {
			productID = null;
			price = 0;
			finish();
		}
		// These fields keep the last chosen product between clicks until another item or close
		// changes them.
		if ((price > 0) && (productID != null) && (gamecoin > 0)) {
			String payMent = "คุณยืนยันการชำระเงิน" + price + "THB"
					+ "ชื้อ" + gamecoin + "เพชร" + "หรือไม่?";
			new AlertDialog.Builder(this).setMessage(payMent)
					.setPositiveButton("ยืนยัน",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The amount is computed when the user confirms; e.g. 99
									// becomes "9900".
									mPrice = String.valueOf(price * 100); // 分
									bluePay_handler
											.sendEmptyMessage(BLUEPAY_MSG_PAY);
								}

							}).setNegativeButton("ยกเลิก", null).show();
		}
	}

	/**
	 * The Handler is bound to the creating thread's Looper, so bluePay runs on the main thread
	 * after the dialog callback returns.
	 */
	private Handler bluePay_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BLUEPAY_MSG_PAY:
				bluePay();
				break;
			}
		}
	};

	/**
	 * 支付
	 */
	public void bluePay() {
		Utils.showLogE(AlteRioSDK.isDebug, "bluePay()");
		mBluePay = BluePay.getInstance();
		// The order is built only with a non-empty game code and user info.
		if ((gameCode != null) && (gameCode.length() > 0)
				&& (this.mUserInfo != null)) {
			// customId is stored statically and also passed to payByWallet.
			customId = mUserInfo.getUserId();
			// The order id ends in 0 in sandbox mode and in 1 otherwise.
			int intSandbox = 1;
			if (this.sandbox) {
				intSandbox = 0;
			}
			long currentTime = System.currentTimeMillis();
			// Format is serverId_<ms>_extraData_gameCode_a_<flag>. transationId and customId are
			// static, so the newest order overwrites them for every instance.
			transationId = serverId + "_" + currentTime
					+ "_" + extraData + "_" + gameCode + "_a_"
					+ intSandbox + "";
		} else {
			// No order without the user and the game code: nothing is paid.
			Utils.showLogE(AlteRioSDK.isDebug, "bluepaylinepay "
					+ " gameCode is null");
			// The user sees nothing on this path; only the debug log records it.
			return;
		}

		// Only the channel name bluepaylinepay pays, and a missing channel extra would throw here.
		if (this.channelName.equals("bluepaylinepay")) {
			DDLLog.D(mContext, "pay channel:" + this.channelName, TAG);
			// The call passes the user id, order id, currency, hundredths amount, item name, the
			// literal "line", a URI and true. The result arrives in BluePayCallback.onFinished.
			mBluePay.payByWallet(this, customId, transationId, "THB",
					mPrice, propsName, "line", "alterio://com.nikkigame.th",
					true, callback);
			Utils.showLogE(AlteRioSDK.isDebug, "bluepaylinepay " + " customId:"
					+ customId + "--transationId：" + transationId + "--Price："
					+ mPrice);
		}
	}
}
