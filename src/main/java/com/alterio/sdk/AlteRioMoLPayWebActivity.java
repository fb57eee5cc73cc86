/*
 * Opens a payment page in a WebView after asking a server for the page address. onCreate reads the
 * intent extras, sets up the WebView, and then sendpostData builds an order id and form-style
 * parameters and posts them with PostAsync to the live or test callback URL taken from string
 * resources. The response string is treated as a page URL, wrapped in a Message and sent to
 * molpayHandler, whose loadPage either shows it or, when it is empty, shows a toast and finishes.
 * Inside the page, sms links and one payment host are handed to other apps, and every other URL
 * loads in the same WebView.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PostAsync;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class AlteRioMoLPayWebActivity extends Activity {
	private Bundle bundle = null;
	private Context mContext = null;
	private UserInfo mUserInfo = null;
	private String serverId = null;
	private String gameCode = null;
	private String extraData = null;
	private boolean sandbox = false;
	private String channelName = null;
	private int price;
	
	private String callBackUrl = null;
	private static final String MOL_WEB_URL = "mol_web_url";
	private static final int MOL_WEB_RESULT = 40001;
	private WebView molWebView;
	private String callBackUrlTest = null;
	private String mCallbackUrl = null;
	private String referenceId = null;
	private String userid;
	private static final String FBPAY = "Android_Mol_pay";
	double fbPriceTrack = 0.00;
	private static final double THB2USRATE = 0.028;
	private int payItemId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		initView();
		sendpostData();
	}

	/**
	 * channelName must be present, because equals is called on it. payItemId is read only for
	 * "molsms"; price comes from "mol_price_key", which the picker activity sets.
	 */
	private void getIntentParam() {
	    mContext = AlteRioSDK.getInstance().getContext();
	    bundle = this.getIntent().getExtras();
	    serverId = bundle.getString("server_id_key");
	    gameCode = bundle.getString("game_code_key");
	    extraData = bundle.getString("extra_date_key");
	    sandbox = bundle.getBoolean("sandbox_key");
	    channelName = bundle.getString("channelname_key");
	    price = bundle.getInt("mol_price_key");
	    mUserInfo = (UserInfo)bundle.getSerializable("userinfo_key");
	    if(channelName.equals("molsms")){
		    payItemId = bundle.getInt("userid");
	    }
	    // Both URLs are read here, and sendpostData later picks one according to sandbox.
	    callBackUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_mol_pay_callback_url"));
	    callBackUrlTest = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_mol_pay_callback_url_test"));
	}
	private void initView() {
		Utils.showLogD(AlteRioSDK.isDebug, "initView()");
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_mol_pay_web"), null);
		setContentView(mView);
		this.molWebView = (WebView) this.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_web_view"));
		// Passing true also drops disk-cached files, so the page is fetched again.
		this.molWebView.clearCache(true);
		this.molWebView.setWebViewClient(new MolWebviewClient());
		this.molWebView.setWebChromeClient(molWebChromeClient);
		// The class-level SuppressLint annotation covers this JavaScript setting.
		this.molWebView.getSettings().setJavaScriptEnabled(true);
		this.molWebView.getSettings().setDefaultTextEncodingName("gb2312");
		this.molWebView.getSettings().setSupportZoom(false);
	}
	
	class MolWebviewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Utils.showLogD(AlteRioSDK.isDebug, "shouldOverrideUrlLoading url:" + url);
			// Links starting with "sms" are opened by whatever app handles the view intent, not
			// inside the page.
			if (url.startsWith("sms")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.setData(Uri.parse(url));
				webview.getContext().startActivity(sendIntent);
			}   else if (url.startsWith("https://web-pay.line.me")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse(url));
				webview.getContext().startActivity(sendIntent);
			} else {
				 webview.loadUrl(url);
			 }
			return true;
		}

		
		// web ssl
		@Override
		public void onReceivedSslError(WebView mWebview, final SslErrorHandler handler, SslError error) {
			Utils.showLogD(true, "onReceivedSslError");
			AlertDialog.Builder builder = new AlertDialog.Builder(AlteRioMoLPayWebActivity.this);
			builder.setMessage("notification_error_ssl_cert_invalid");
			builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.show();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
		}
		
	}

	WebChromeClient molWebChromeClient = new WebChromeClient() {

	    @Override
	    public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Utils.showLogD(AlteRioSDK.isDebug, "mol web jump page success,title:" + title);
	    }
	};
	/**
	 * Back closes the whole activity instead of stepping back through the WebView's history.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    finish();
	    return true;
	   }
	   return super.onKeyDown(keyCode, event);
	  }
	
	/**
	 * For "molsms" the channel is renamed "psms", and the order id becomes
	 * serverId_tid_extraData_a_payItemId, for example "s1_T_x_a_7". Every other channel gets
	 * serverId_tid_extraData_a.
	 */
	private void sendpostData() {
		long tid = System.currentTimeMillis();
		if(channelName.equals("molsms")){
			channelName = "psms";
			referenceId = serverId+"_"+tid+"_"+extraData+"_a_"+payItemId;
			Utils.showLogE(AlteRioSDK.isDebug, "locorderid===" + referenceId);
		}else{
			referenceId = serverId+"_"+tid+"_"+extraData + "_a";
			Utils.showLogE(AlteRioSDK.isDebug, "locorderid===" + referenceId);
		}
		
		String params = null;
		mCallbackUrl = callBackUrl;
		// Sandbox mode switches to the test callback URL and sets sand to 0; live mode keeps 1.
		int sand = 1;
		if(sandbox){
			mCallbackUrl = callBackUrlTest;
			sand = 0;
		}
		userid = mUserInfo.getUserId();
		
		// The channels "psms", "linepay" and "mpay" also send a price with a THB suffix. For
		// example, price 50 adds "price=50THB" before the order id; other channels send no price.
		if(!channelName.equals("psms") && !channelName.equals("linepay") && !channelName.equals("mpay")){
			params = String.format("orderid=%s&uid=%s&gamecode=%s&channel=%s&serverid=%s&sandbox=%s", referenceId,mUserInfo.getUserId(),gameCode,channelName,serverId,sand);
		}else{
			String productprice = String.valueOf(price)+"THB";
			params = String.format("price=%s&orderid=%s&uid=%s&gamecode=%s&channel=%s&serverid=%s&sandbox=%s",productprice,referenceId,userid,gameCode,channelName,serverId,sand);
		}
		Utils.showLogD(AlteRioSDK.isDebug, "mol url===" + mCallbackUrl + params);
        // The post runs off the main thread; its answer comes back in onPostExecute.
        PostAsync pa = new PostAsync() {
			@Override
			protected void onPostExecute(String resulturl) {
				Utils.showLogD(AlteRioSDK.isDebug, "mol resulturl===" + resulturl);
				// The local bundle shadows the field and carries only the result URL to the
				// handler.
				Message mMessage = new Message();
				mMessage.what = MOL_WEB_RESULT;
				Bundle bundle = new Bundle();
				bundle.putString(MOL_WEB_URL, resulturl);
				mMessage.setData(bundle);
				molpayHandler.sendMessage(mMessage);
			}
        };
        pa.setUri(mCallbackUrl);
        pa.setPostData(params);
        pa.execute();
	}
	/**
	 * Forwards the MOL_WEB_RESULT message data to loadPage and ignores any other message code.
	 */
	private Handler molpayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MOL_WEB_RESULT:
					loadPage(msg.getData());
					break;
			}
		}
	};
	
	/**
	 * Does nothing when data is null. A null or empty URL closes the activity, and otherwise the
	 * URL loads if the WebView exists.
	 */
	private void loadPage(Bundle data) {
		if(data != null){
			String url = data.getString(MOL_WEB_URL);
			if(url == null || url.length() == 0){
				// The order post failed: there is no page to show.
				Toast.makeText(this, ResourceUtil.getStringId(mContext, "ddl_open_paypage_faild"), Toast.LENGTH_LONG).show();
				finish();
			}else if(this.molWebView != null){
				this.molWebView.loadUrl(url);
			}
		}
	}
}
