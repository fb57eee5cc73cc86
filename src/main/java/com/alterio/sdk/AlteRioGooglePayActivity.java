/*
 * Shows seven in-app products, buys the tapped one through Google Play billing, and reports the
 * purchase to a game server that decides whether coins are credited. onCreate reads the launching
 * Intent's extras and the product tables from resources, then posts a message that builds the
 * IabHelper. A click fills productID, mPrice and gamecoins and posts a pay message. The billing
 * result returns through onActivityResult into mPurchaseFinishedListener, which starts a
 * CoinRequestThread to post a signed form, parse the JSON reply, consume the purchase on codes 0,
 * 4 or 6, and log analytics. All UI work goes through gpPay_Handler.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.IabHelper;
import com.alterio.sdk.gpPayUtil.IabResult;
import com.alterio.sdk.gpPayUtil.Inventory;
import com.alterio.sdk.gpPayUtil.PostAsync;
import com.alterio.sdk.gpPayUtil.Purchase;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.UtilMD5;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 支付界面
 * */
public class AlteRioGooglePayActivity extends Activity implements View.OnClickListener {
	//calllog日志
	private String TAG = "DDLLog";

	//Facebook 支付事件名
	private static final String FBPAY = "Android_Google_pay";
	
	//显示/隐藏loading
	public static final int GPPAY_MSG_HIDELODING = 230002;
	/**
	 * Message codes dispatched by gpPay_Handler; they only need to be distinct from one another.
	 */
	public static final int GPPAY_MSG_SHOWLODING = 230001;
	
	//Google pay init Tag
	public static final int GP_MSG_INIT_IabHelp = 200001;
	//start Google pay flow
	public static final int GP_MSG_PAY = 200002;
	//Google pay Result
	public static final int GP_MSG_PAY_RESULT = 200003;
	
	//google pay iabhelper
	public static IabHelper mIabHelper = null;
	/**
	 * Passed to launchPurchaseFlow; onActivityResult forwards to the helper only results that
	 * carry this code.
	 */
	public static final int RC_REQUEST = 10001; // 购买流程的请求码
	/**
	 * Both keys are read from string resources; initIapHelper uses the test key when sandbox is
	 * true.
	 */
	private String base64EncodedPublicKey = null;
	private String base64EncodedPublicKeyTest = null;
	
	//Google 支付
	//和服务器进行沟通的签名秘匙
	private static final String caculate = "YOUR_PAY_SIGN_SECRET";
	
	/**
	 * Extras of the launching Intent, read once in getIntentParam.
	 */
	private Bundle bundle = null;
	
	/**
	 * Taken from the AlteRioSDK singleton rather than this activity, and used for every resource
	 * lookup and for the analytics logger.
	 */
	private Context mContext = null;
	private UserInfo mUserInfo = null;
	
	private String serverId = null;
	private String gameCode = null;
	private String extraData = null;
	private boolean sandbox = false;
	/**
	 * Copied from mUserInfo; it goes into both the signature string and the posted Puid field.
	 */
	private String userId = null;
	
	/**
	 * Parallel tables indexed by item position: item N reads index N-1, so each array needs at
	 * least seven entries for all seven items to work.
	 */
	private String[] productIds = null;
	private int[] productPrices = null;
	private int[] productAmounts = null;
	
	/**
	 * Selection set by onClick and read later by pay and by CoinRequestThread, so a later click
	 * replaces the values a running thread still uses.
	 */
	private String productID = null;
	/**
	 * Built in pay just before the purchase flow starts; it is part of both the signature and the
	 * post.
	 */
	private String orderID = "";
	/**
	 * Price in hundredths: sendCoinRequest divides it by 100 for analytics, so 499 is tracked as
	 * 4.99.
	 */
	private int mPrice = 0;
	private int gamecoins = 0;
	private String callBackUrl = null;
	private String callBackUrlTest = null;
	
	/**
	 * Raw purchase JSON and signature captured from the billing result Intent. Once set, they are
	 * replaced only by a later onActivityResult with non-null data or by the fallback in
	 * sendCoinRequest when they are empty.
	 */
	private String purchaseData = null; 
	private String dataSignature = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentParam has to run first because it sets mContext, which initDataForArray and
		// showView both use.
		super.onCreate(savedInstanceState);
		
		//获取用户数据
		getIntentParam();
		initDataForArray();
		
		//显示界面
		showView();
	}

	/**
	 * 获取用户数据
	 * */
	private void getIntentParam(){
		// The SDK context has to be set before this activity starts, or every later resource
		// lookup fails.
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = getIntent().getExtras();
		// The activity needs extras that contain a UserInfo, because getUserId is called on it
		// without a null check below.
		mUserInfo = (UserInfo) bundle.getSerializable("userinfo_key");	
		
		//用户数据
		serverId = bundle.getString("server_id_key");
		gameCode = bundle.getString("game_code_key");
		extraData = bundle.getString("extra_date_key");
		// Bundle.getBoolean returns false when the key is absent, so a missing flag means
		// production mode.
		sandbox = bundle.getBoolean("sandbox_key");

		userId = mUserInfo.getUserId();
	}
	
	private void initDataForArray(){
		//GooglePlay支付功能的公钥
        base64EncodedPublicKey = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "google_pay_public_key"));
        base64EncodedPublicKeyTest = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"google_pay_public_key_test"));
		
        productIds = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_productId"));
        productPrices = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_price"));
        productAmounts = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_gamecoin"));
        
        // Production and test callback URLs; sendCoinRequest picks one according to sandbox.
        callBackUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_callback_url"));
        callBackUrlTest = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_callback_url_test"));
        
        
        //Google支付操作,初始化mhelper
        if(base64EncodedPublicKey != null){
        	// The helper is built later on the main looper, after onCreate returns, so setup is
        	// still pending when the layout appears.
        	gpPay_Handler.sendEmptyMessage(GP_MSG_INIT_IabHelp);
        }else if(base64EncodedPublicKey.length() <= 0){
        	throw new RuntimeException("Please put your app's google play public key in ddl_strings.xml.");
        }
	}
	
	/**
	 * 显示界面
	 * */
	public void showView(){
		//取出控件资源
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and set as the whole content view.
		View container = layoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_google_pay"), null);
		
		setContentView(container);
		
		// findViewById returns null for an id the layout lacks, so all seven items and the close
		// view must exist or setOnClickListener throws.
		View paySwitch1 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_1"));
		View paySwitch2 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_2"));
		View paySwitch3 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_3"));
		View paySwitch4 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_4"));
		View paySwitch5 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_5"));
		View paySwitch6 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_6"));
		View paySwitch7 = container.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_7"));
		View payClose = container.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close"));
		
		paySwitch1.setOnClickListener(this);
		paySwitch2.setOnClickListener(this);
		paySwitch3.setOnClickListener(this);
		paySwitch4.setOnClickListener(this);
		paySwitch5.setOnClickListener(this);
		paySwitch6.setOnClickListener(this);
		paySwitch7.setOnClickListener(this);
		
		payClose.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Loading is shown at once; every path below that does not start a purchase hides it
		// again.
		gpPay_Handler.sendEmptyMessage(GPPAY_MSG_SHOWLODING);
		
		// Missing resource arrays end the click with loading hidden.
		if(productIds == null || productPrices == null || productAmounts == null || productIds.length < 0 || productPrices.length < 0 || productAmounts.length < 0){
			gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
			return;
		}else{
			//获取点击内容
			int id = v.getId();
			
			//判断点击目标,获取计费数据
			if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_1")){
				// Item 1 maps to index 0, and so on up to item 7 at index 6.
				productID = productIds[0];
				mPrice = productPrices[0];
				gamecoins = productAmounts[0];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_2")){
				productID = productIds[1];
				mPrice = productPrices[1];
				gamecoins = productAmounts[1];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_3")){
				productID = productIds[2];
				mPrice = productPrices[2];
				gamecoins = productAmounts[2];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_4")){
				productID = productIds[3];
				mPrice = productPrices[3];
				gamecoins = productAmounts[3];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_5")){
				productID = productIds[4];
				mPrice = productPrices[4];
				gamecoins = productAmounts[4];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_6")){
				productID = productIds[5];
				mPrice = productPrices[5];
				gamecoins = productAmounts[5];
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_7")){
				productID = productIds[6];
				mPrice = productPrices[6];
				gamecoins = productAmounts[6];
			}else if(id == ResourceUtil.getId(mContext, "ddl_pay_switch_close")){
				// Clearing the selection makes the validity check below fail, so loading is hidden
				// while the activity finishes.
				productID = null;
				mPrice = 0;
				gamecoins = 0;
				
				AlteRioGooglePayActivity.this.finish();
			}
			
			//判断获取的计费点数据是否有效,无效直接返回
			if(mPrice > 0 && productID != null && gamecoins != 0){
				//显示loading,进行支付
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_SHOWLODING);
				
				//Google支付操作放在UI线程里面
				gpPay_Handler.sendEmptyMessage(GP_MSG_PAY);
			}else{
				// Reached for the close view, an unmatched view, or a table entry whose price is
				// not positive, whose product id is null, or whose coin count is zero.
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler gpPay_Handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GP_MSG_INIT_IabHelp:
				initIapHelper();
				break;
			case GP_MSG_PAY:
				pay();
				break;
			case GP_MSG_PAY_RESULT:
				// The key must match the one handleResult puts into the Bundle.
				String msgString = msg.getData().getString("GP_PAY_RESULT_DATA");
				Toast.makeText(AlteRioGooglePayActivity.this, msgString, Toast.LENGTH_LONG).show();
				break;
			case GPPAY_MSG_SHOWLODING:
				LoadingDialog.show(AlteRioGooglePayActivity.this);
				break;
			case GPPAY_MSG_HIDELODING:
				LoadingDialog.hideLoading();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or those arriving after the helper was disposed, are
		// ignored.
		if(RC_REQUEST == requestCode && mIabHelper != null){
			Utils.showLogD(true, "get the google play pay requestCode,handle the call back.");
			if (data != null) {
				// Captured before handleActivityResult, because that call runs the purchase
				// listener, which starts the thread that reads these fields.
				purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			}
			mIabHelper.handleActivityResult(requestCode, resultCode, data);
		}
		
	};
	
	@Override
	protected void onDestroy() {
		// mIabHelper is static, so it is disposed and cleared here, and a later instance of this
		// activity starts with no helper.
		super.onDestroy();
		// 程序销毁时调用IabHelper的dispose()方法
		if (mIabHelper != null){
			Utils.showLogD(AlteRioSDK.isDebug, "onDestroy mIabHelper dispose.");
			mIabHelper.dispose();
			mIabHelper = null;
		}
	};
	
	private void initIapHelper() {
		Utils.showLogD(AlteRioSDK.isDebug, "Creating IAB helper.");
		
		//创建IabHelper对象
		String gpBase64key = base64EncodedPublicKey;
		
		// Sandbox mode verifies purchases against the test public key.
		if(sandbox){
			gpBase64key = base64EncodedPublicKeyTest;
		}
		
		mIabHelper = new IabHelper(AlteRioGooglePayActivity.this, gpBase64key);

		// enable debug logging (for a production application, you should set
		// this to false).
		mIabHelper.enableDebugLogging(false);
		// Initialize the SDK
		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously. Neither branch changes any state, so a failed setup is
		// only logged.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Utils.showLogD(AlteRioSDK.isDebug, "Setup failed.Problem setting up in-app billing: " + result);
					//Google pay is not support
				} else if (mIabHelper != null) {
					// IAB is fully set up. 
					Utils.showLogD(AlteRioSDK.isDebug, "Setup successful. Querying inventory.");
				}
				
			}
		});
	}
	
	//支付
	public synchronized void pay(){
		Utils.showLogD(AlteRioSDK.isDebug, "start Google pay method.");
		try {
			// When an earlier exception disposed the helper, this branch rebuilds it and buys
			// nothing. The user must tap again once setup completes.
			if (mIabHelper == null && base64EncodedPublicKey != "" && base64EncodedPublicKey.length() > 0) {
				Utils.showLogD(AlteRioSDK.isDebug, "pay error mIabHelp is null.and reInit the iabHelp.");
				
				initIapHelper();
				
				// The helper is set up again; the next tap buys.
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
			} else if (extraData == null || gameCode == null || gameCode.length() <= 0 || mUserInfo == null) {
				// Missing extras, an empty game code or a missing UserInfo end the purchase
				// silently with loading hidden.
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
			} else {
				//计算OrderId
				int isSandbox = 1;
				
				// isSandbox ends as 0 when sandbox is true and 1 otherwise.
				if(sandbox){
					isSandbox = 0;
				}
				long orderTimestamp = System.currentTimeMillis();
				// For example, serverId "s1", timestamp 1234567 and extraData "x" give
				// "s1_1234567_x_1" outside sandbox mode.
				orderID = serverId + "_" + orderTimestamp + "_" + extraData + "_" + isSandbox;
				
				// extraData goes to the helper as the developer payload; the result comes back
				// through onActivityResult.
				mIabHelper.launchPurchaseFlow(AlteRioGooglePayActivity.this, productID, RC_REQUEST,
						mPurchaseFinishedListener, extraData);
			}
		} catch (IllegalStateException e) {
			// Any failure disposes the helper, so the next pay call takes the rebuild branch
			// above.
			e.printStackTrace();
			if (mIabHelper != null){
				mIabHelper.dispose();
				mIabHelper = null;
			}
			gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
		} catch (Exception e) {
			e.printStackTrace();
			if (mIabHelper != null){
				mIabHelper.dispose();
				mIabHelper = null;
			}
			gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
		}
	}
	
	@SuppressLint("NewApi")
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// 处理支付结果
			if (result.isFailure()) {
				// Loading is hidden for every failure response; those not matched below, such as a
				// user cancel, end here.
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
				Utils.showLogD(true, "OnIabPurchaseFinishedListener result isFailure and response is :" + result.getResponse());
				// 没有购买成功，去查询是否有这个商品的支付情况
				if(purchase != null){
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result isFailure and purchase is not null.");
					// A purchase object returned with a failure is still reported to the server.
					CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
					coinRequestThread.start();
				}else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
					
					// The product is owned but unconsumed, so the inventory is queried for it and
					// any purchase found is reported again. This lets a purchase the server never
					// accepted be retried.
					mIabHelper.queryInventoryAsync(true, Arrays.asList(productID), new IabHelper.QueryInventoryFinishedListener() {
					@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						Purchase purchase = inv.getPurchase(productID);

						if (purchase != null) {
							Utils.showLogD(true, "OnIabPurchaseFinishedListener finish gp flow and start the coinRequest task2" + productID);
							CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
							coinRequestThread.start();
						}
					}
				});
				} else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE){
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
					// Each of the following four responses shows a dialog whose title and message
					// come from string resources.
					String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
					String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_billing_unavailable"));
					new AlertDialog.Builder(AlteRioGooglePayActivity.this)
					.setTitle(title)
					.setMessage(message)
					.create()
					.show();
				} else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR){
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
					// Same dialog pattern, with the developer-error message.
					String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
					String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_developer_error"));
					new AlertDialog.Builder(AlteRioGooglePayActivity.this)
					.setTitle(title)
					.setMessage(message)
					.create()
					.show();
				} else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ERROR){
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ERROR");
					// Same dialog pattern, with the general-error message.
					String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
					String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_error"));
					new AlertDialog.Builder(AlteRioGooglePayActivity.this)
					.setTitle(title)
					.setMessage(message)
					.create()
					.show();
				}  else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE){		
					Utils.showLogD(true, "OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
					// Same dialog pattern, with the item-unavailable message.
					String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
					String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_item_unavailable"));
					new AlertDialog.Builder(AlteRioGooglePayActivity.this)
					.setTitle(title)
					.setMessage(message)
					.create()
					.show();
				}
			} else {
		
				// 支付成功后向游戏服务器验证支付结果并通知服务器
				Utils.showLogD(AlteRioSDK.isDebug, "OnIabPurchaseFinishedListener finish gp flow and start the coinRequest task1");
				// Loading is not hidden on success; the thread shows it again and handleResult
				// hides it when the server replies.
				CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
				coinRequestThread.start();
			}
		}
	};
	
	/**
	 * Runs the server report off the main thread, because the post is awaited with a blocking get.
	 */
	class CoinRequestThread extends Thread{
		//日志在fb后台对价格进行跟踪统计
		private Double fbPriceTrack = 0d;
		
		private Purchase purchase;
		
		public CoinRequestThread(Purchase purchase){
			this.purchase = purchase;
		}
		
		@Override
		public void run() {
			//Start get Sku and order request
			gpPay_Handler.sendEmptyMessage(GPPAY_MSG_SHOWLODING);
			
			// An empty result means nothing was posted or the post returned nothing; handleResult
			// then only hides loading.
			String result = sendCoinRequest(purchase);
			
			handleResult(result);
		}
		
		/**
		 * Rebuilds the purchase JSON from the Purchase fields by concatenation. String fields are
		 * quoted and the time and state are not, so a state of 0 gives "purchaseState":0. Any
		 * exception yields null.
		 */
		private String getPurchaseData(Purchase purchase){
			String mPurchaseData = null;
			
			try{
				mPurchaseData = "{\"orderId\":\"";
                mPurchaseData += purchase.getOrderId();
                mPurchaseData += "\",\"packageName\":\"";
                mPurchaseData += purchase.getPackageName();
                mPurchaseData += "\",\"productId\":\"";
                mPurchaseData += purchase.getSku();
                mPurchaseData += "\",\"purchaseTime\":";
                mPurchaseData += purchase.getPurchaseTime();
                mPurchaseData += ",\"purchaseState\":";
                mPurchaseData += purchase.getPurchaseState();
                mPurchaseData += ",\"developerPayload\":\"";
                mPurchaseData += purchase.getDeveloperPayload();
                mPurchaseData += "\",\"purchaseToken\":\"";
                mPurchaseData += purchase.getToken();
                mPurchaseData += "\"}";
			}catch(Exception e){
				e.printStackTrace();
				mPurchaseData = null;
			}
			
			return mPurchaseData;
		}
		
		private String sendCoinRequest(Purchase purchase) {
			Utils.showLogD(AlteRioSDK.isDebug, "CoinRequestTask doInBackground sendCoinRequest");
			String purchaseInfo = "";

			// A null purchase returns the empty string, which handleResult treats as nothing to
			// credit.
			if (purchase == null) {
				// 没有购买数据,返回空结果
			} else {

				String mThirdOrderId = purchase.getOrderId();
				Utils.showLogE(AlteRioSDK.isDebug, "google thirdorderid:" + mThirdOrderId);
				
				String mUserID = userId;

				String mServerId = serverId;

				String mExtraData = extraData;

				String purchaseTime = String.valueOf(purchase.getPurchaseTime());

				// Base64.DEFAULT inserts line breaks into long output; the result is URL-encoded
				// again in the form below.
				String base64EncodedPurchaseData = Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT);

				// The pieces are joined without separators, so the server has to join the same
				// values in the same order. For example, price 499 and 50 coins place "49950"
				// before the secret.
				String mSignString = orderID + mThirdOrderId
						+ mUserID + mPrice + gamecoins + caculate;
				
				// UtilMD5 produces the digest sent as the Sign field, which is left unencoded in
				// the form.
				String mSign = UtilMD5.getMD5(mSignString);
				Utils.showLogD(AlteRioSDK.isDebug, "mSign:" + mSign);
			
				//没有从回调中拿到购买数据时,从purchase中重新获取
				if(purchaseData == null || purchaseData.length() <= 0){
					 purchaseData = getPurchaseData(purchase);
					 Utils.showLogD(true, "purchaseData is null reget purchaseData");
				}
				
				if(dataSignature == null || dataSignature.length() <= 0){
					dataSignature = purchase.getSignature();
					 Utils.showLogD(true, "dataSignature is null reget dataSignature");
				}
				
				String mCallurl = callBackUrl;
				
				if(sandbox){
					mCallurl = callBackUrlTest;
				}
				
				Utils.showLogD(AlteRioSDK.isDebug, "google mCallurl:" + mCallurl);

				// Round-trips the purchase time through a string to get the long formatted as
				// DataTime.
				long mDataTime = Long.parseLong(purchaseTime);
				
				// A URL-encoded form. Gamecoins, Price, DataTime and Sign are inserted unencoded,
				// and ThVersion is always "1".
				String postData = String.format("OrderId=%s&ThirdOrderId=%s&Puid=%s&ServerId=%s&Gamecoins=%s&ProductId=%s&Price=%s&Extra=%s&DataTime=%s&StoreTransaction=%s&Gamecode=%s&Sign=%s&ThVersion=%s&INAPPPURCHASEDATA=%s&INAPPDATASIGNATURE=%s", Strings.encode(orderID), Strings.encode(mThirdOrderId), Strings.encode(mUserID), Strings.encode(mServerId), gamecoins, Strings.encode(purchase.getSku()), mPrice, Strings.encode(mExtraData), mDataTime, Strings.encode(base64EncodedPurchaseData), Strings.encode(gameCode), mSign, "1", Strings.encode(purchaseData), Strings.encode(dataSignature));
				Utils.showLogD(AlteRioSDK.isDebug, "google url:" + mCallurl + postData);
				
				// With a null URL nothing is posted and the empty result means loading is simply
				// hidden.
				if (mCallurl != null) {
					PostAsync postAsync = new PostAsync();
					postAsync.setUri(mCallurl);
					postAsync.setPostData(postData);

					try {
						// get blocks this thread until the post finishes. On an exception its
						// message becomes the result, which then fails JSON parsing in
						// handleResult, or counts as empty when the message is null.
						purchaseInfo = postAsync.execute().get();
						Utils.showLogD(AlteRioSDK.isDebug, "goole resulturl:" + purchaseInfo);
					} catch (Exception ex) {
						purchaseInfo = ex.getMessage();
						Utils.showLogD(true, "CoinRequestTask onPostExecute Exception:" + purchaseInfo);
					}
					
					// Set whether or not the post threw, for example 499 becomes 4.99.
					fbPriceTrack = mPrice / 100d;
				}
			}
			
			return purchaseInfo;
		}
		
		private void handleResult(String result){
			if(result == null || result.length() == 0){
				// The post failed: nothing to credit.
				gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
			}else{
				Utils.showLogD(true, "CoinRequestTask onPostExecute result is:" + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reply must be a JSON object with an integer "result" field; anything
					// else lands in the catch blocks.
					int code = jsonObject.getInt("result");
					
					//成功
					if (code == 0) {
						// Code 0: show a success toast, consume the purchase synchronously on this
						// background thread, hide loading, then log analytics.
						String msgString = "Google pay success";
						Message msg = new Message();
						msg.what = GP_MSG_PAY_RESULT;
						Bundle bundle = new Bundle();
						bundle.putString("GP_PAY_RESULT_DATA", msgString);
						msg.setData(bundle);
						
						gpPay_Handler.sendMessage(msg);
						
						//同步方法消除纪录
						mIabHelper.consumeSynchronize(purchase);
						
						//隐藏Loading
						gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
						
						if(fbPriceTrack != 0){
							//Facebook Analytic
							analytic();
						}
					} else if (code == 4 || code == 6) {
						//订单已经存在，消除购买纪录
						mIabHelper.consumeSynchronize(purchase);
						// Codes 4 and 6 consume the purchase so it is not reported again, with no
						// toast and no analytics.
						Utils.showLogD(true, "CoinRequestTask onPostExecute orderId is exist purchase id ");
						gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
					} else {
						if(code != 0){
							// Any other code shows a failure toast and leaves the purchase
							// unconsumed, so a later tap on the same product can get
							// ITEM_ALREADY_OWNED and resend it through the inventory query.
							String msgString = "Google pay failed";
							Message msg = new Message();
							msg.what = GP_MSG_PAY_RESULT;
							Bundle bundle = new Bundle();
							bundle.putString("GP_PAY_RESULT_DATA", msgString);
							msg.setData(bundle);
							
							gpPay_Handler.sendMessage(msg);
						}
						
						//隐藏Loading
						gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
					}
				} catch (JSONException e) {
					// Reached, for example, when the result is an exception message rather than
					// JSON.
					e.printStackTrace();
					Utils.showLogD(true,
							"CoinRequestTask onPostExecute JSONException :" + e.getMessage());
					gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
				} catch (Exception e) {
					Utils.showLogD(true,
							"CoinRequestTask onPostExecute Exception :" + e.getMessage());
					//隐藏Loading
					gpPay_Handler.sendEmptyMessage(GPPAY_MSG_HIDELODING);
				}
			}
		}
		
		/**
		 * Logs the price to Facebook as a standard payment event and as the custom FBPAY event,
		 * then to kTracker when one is set. An exception is swallowed so analytics cannot affect
		 * the payment flow.
		 */
		private void analytic(){
			try{
				//Facebook Analytic
				Bundle parameters = new Bundle();
				// The value is logged in USD whatever the product's store currency is.
				parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
				parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Success");
				parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "Google_Android_Payment");
				AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
				logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, fbPriceTrack, parameters);
				logger.logEvent(FBPAY,fbPriceTrack,parameters);
				Utils.showLogD(true, "facebook trace google pay price:" + fbPriceTrack);
			
				//kochava track
				if (AlteRioSDK.kTracker != null) {
					// Reads the user id from the SDK's current UserInfo, not from the userId
					// field; for id 123 the payload puid is "uid123".
					String mPuid = AlteRioSDK.getInstance().getUserInfo().getUserId();
					
					JSONObject valuePayload = new JSONObject();
					valuePayload.put("price", String.valueOf(fbPriceTrack));
					valuePayload.put("puid", "uid" + mPuid);

					AlteRioSDK.kTracker.event("sdk_pay_android", valuePayload.toString());
					Utils.showLogD(true, "kochava track google pay price:" + fbPriceTrack);
				}
			}catch (Exception e) {}
		}
	}
}
