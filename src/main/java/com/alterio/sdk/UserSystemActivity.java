/*
 * Hosts the SDK's web-based account screens and connects them to native login state. Once the page
 * has loaded, pageFinished reads intent extras to pick one entry mode: user center, pay info, bind
 * account, or the default login view with saved credentials and a Facebook callback. Methods
 * marked CalledByJS are invoked from the page and reply through nativeInvokeJS callbacks, reading
 * and writing the shared UserInfo held by AlteRioSDK and values in SharedPreferences. Facebook
 * login goes through fbHandler: the SDK callback posts a message, a worker thread sends the token
 * to the thirdlogin endpoint, and a follow-up message closes the screen on the main thread.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.CalledByJS;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.KeyBoardListener;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemActivity extends BaseWebViewActivity {

	public static String TAG = UserSystemActivity.class.getSimpleName();
	/**
	 * User-type code for a guest account; loginCallBack compares the server's UserType to it to
	 * choose the visitor floating window and the one-time first-login tracking.
	 */
	public static final String USERTYPE_VISITOR = "50";
	/**
	 * Only this type and USERTYPE_PHONE are added to the account history in loginCallBack.
	 */
	private final String USERTYPE_ALTERIO = "1";
	private final String USERTYPE_PHONE = "2";
	public static final String USER_MANAGER_URI = "ddlUserManager.html";
	private final String REVOKE_USER_MANAGER_URI = "https://api.weibo.com/oauth2/revokeoauth2";
	private final String SINA_AUTH_URL = "https://api.weibo.com/oauth2/access_token";
	private final String SINA_SECRET = "";
	private final String SINA_CLIENT_ID = "";

	/**
	 * Upper bound on entries kept by saveAccountHistory, counting the current account at the head.
	 */
	private final int ACCOUNT_HISTORY_MAX = 5;
	/**
	 * Its UTF-8 bytes serve as both the DES key and the IV in getDesString; CBC needs an
	 * eight-byte IV and DESKeySpec needs at least eight bytes, so any other length makes
	 * getDesString fall into its catch.
	 */
	private final String DESKEY ="YOUR_KEY";

	public boolean isFloatWindowInit = false;

	private int screenOrientation;
	/**
	 * Both are read from the launching intent in onCreate; apiUrl goes to the page's modalInit and
	 * prefixes the thirdlogin endpoint.
	 */
	private String apiUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DDLLog.V(this, "onCreate start", TAG);
		KeyBoardListener.getInstance(this).init();

		// Null when the launcher omits the extra.
		apiUrl = getIntent().getStringExtra("apiUrl");
		// Defaults to 0 when absent, which the platform treats as landscape.
		screenOrientation = getIntent().getIntExtra("screen", 0);
		setRequestedOrientation(screenOrientation);
		DDLLog.V(this, "onCreate end", TAG);
	}

	@Override
	public void pageFinished() {
		Utils.showLogD(AlteRioSDK.isDebug, "====pageFinished");
		if (getIntent().getBooleanExtra("showUserInfo", false)) {
			showUserCenter();
			DDLLog.V(this, "onCreate showUserCenter", TAG);
		} else if (getIntent().getBooleanExtra("showPayInfo", false)) {
			setPayInfo();
		} else if (getIntent().getBooleanExtra("showBindAccount", false)) {
			showBindAccount();
		} else {
			DDLLog.V(this, "onCreate setLastAccess", TAG);
			setLastAccess();
			// Only this branch registers the Facebook callback, so ThirdFacebookLogin results
			// arrive only when the screen was opened for login.
			initFacebook();
		}
	}

	private void setPayInfo() {
		
	}

	/**
	 * Opens the login view, passes the API base URL, then gives the page the stored username and
	 * password hash. The last call is skipped when either value is empty, and any exception is
	 * only logged.
	 */
	private void setLastAccess() {
		try {
			nativeInvokeJS("showLoginView", "1", "1", Strings.getDeviceId(this));
			DDLLog.V(this, "setLastAccess start", TAG);
			nativeInvokeJS("modalInit", apiUrl);
			String userName = SharedPreferencesUtil.getValue(this, "username", "");
			String pwMD5 = SharedPreferencesUtil.getValue(this, "pwMD5", "");
			
			if (!"".equals(userName) && !"".equals(pwMD5)) {
				nativeInvokeJS("setLastAccessCallback", userName, pwMD5);
			}
			DDLLog.V(this, "setLastAccess end", TAG);
		} catch (Exception e) {
			DDLLog.E(this, "setLastAccess catch = "+Log.getStackTraceString(e), TAG);
		}
	}

	private void showUserCenter() {
		try {
			JSONObject userinfo = userInfoToJSON();
			nativeInvokeJS("modalInit", apiUrl);
			nativeInvokeJS("showUserCenter", userinfo.toString(), Strings.getDeviceId(this));
		} catch (Exception e) {
			DDLLog.E(this, "showUserCenter catch = "+Log.getStackTraceString(e), TAG);
		}
	}

	/**
	 * Forwards the page's registration result to the static callback only when one is set.
	 */
	public void registerSuc(String result) {
		if (AlteRioSDK.loginRegisterCallback != null) {
			AlteRioSDK.loginRegisterCallback.normalRegisterSuccess(result);
		}
	}

	/**
	 * Unlike showUserCenter, this has no try block, so an exception from the bridge propagates to
	 * pageFinished.
	 */
	private void showBindAccount() {
		JSONObject userinfo = userInfoToJSON();
		nativeInvokeJS("modalInit", apiUrl);
		nativeInvokeJS("showBindAccount", userinfo.toString(), Strings.getDeviceId(this));
	}

	/**
	 * Builds the object the page expects for the current user, or an empty object when there is
	 * none. The username is Base64 encoded with NO_WRAP so it has no line breaks, e.g. "ab"
	 * becomes "YWI=".
	 */
	private JSONObject userInfoToJSON() {
		UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
		JSONObject userInfoJson = new JSONObject();
		if (userInfo != null) {
			try {
				userInfoJson.put("username",
						Base64.encodeToString(userInfo.getUserName().getBytes(), Base64.NO_WRAP));
				userInfoJson.put("uid", userInfo.getUserId());
				userInfoJson.put("token", userInfo.getToken());
				userInfoJson.put("changedPassword", userInfo.getChangedPassword());
				userInfoJson.put("bindType", userInfo.getBindType());
				userInfoJson.put("userType", userInfo.getUserType());
			} catch (JSONException e) {
				DDLLog.E(this, "userInfoToJSON catch = "+Log.getStackTraceString(e), TAG);
				e.printStackTrace();
			}
		}
		return userInfoJson;
	}

	@CalledByJS
	public void setApp() {
		String appid = AlteRioSDK.getInstance().appId;
		String appKey = AlteRioSDK.getInstance().appKey;
		nativeInvokeJS("setAppCallback", appid, appKey);
	}

	@CalledByJS
	public void updateBindType(String bindType) {
		UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
		userInfo.setBindType(bindType);
	}

	@CalledByJS
	public void updateToken(String token) {
		UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
		userInfo.setToken(token);
	}

	@CalledByJS
	public void bindSuccessCallback(String username, String userType) {
		if (AlteRioSDK.getInstance().loginCallback != null) {
			AlteRioSDK.getInstance().loginCallback.visitorBindSuccess(userType);
		}
		UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
		if (userInfo != null) {
			userInfo.setUserName(username);
			userInfo.setUserType(userType);
		}
		saveAccountHistory();
		AlteRioSDK.getInstance().replaceUserFloatWindow(AlteRioSDK.getInstance().context);
	}

	@CalledByJS
	public void updateUserInfo(String userinfoJson) {
		try {
			JSONObject json = new JSONObject(Uri.decode(userinfoJson));
			UserInfo userInfo = AlteRioSDK.getInstance().getUserInfo();
			if (userInfo != null) {
				userInfo.setUserName(json.getString("username"));
				userInfo.setUserType(json.getString("userType"));
				userInfo.setUserId(json.getString("uid"));
				userInfo.setToken(json.getString("token"));
				userInfo.setChangedPassword(json.getString("changedPassword"));
				userInfo.setBindType(json.getString("bindType"));
			}
		} catch (JSONException e) {
			Toast.makeText(this, ResourceUtil.getStringId(this, "ddl_usersys_json_error"), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Handles the page's login result. A decoded object with UId counts as success and replaces
	 * the current user with a new UserInfo; without UId the host's loginFailed runs and a failure
	 * event is tracked.
	 */
	@CalledByJS
	public void loginCallBack(String ret) {
		try {
			// URLDecoder also turns '+' into a space, which Uri.decode in updateUserInfo does not.
			JSONObject json = new JSONObject(URLDecoder.decode(ret, "utf-8"));
			if (json.has("UId")) {
				// When the screen was opened to switch accounts, the host hears about the old
				// user's logout before the new user is stored.
				boolean isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);
				if (isSwitchAccount) {
					AlteRioSDK.getInstance().loginCallback.logout();
				}
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(json.getString("UId"));
				userInfo.setUserName(json.getString("UserName"));
				userInfo.setToken(json.getString("Token"));
				userInfo.setChangedPassword(json.getString("ChangedPassword"));
				userInfo.setBindType(json.getString("BindType"));
				userInfo.setUserType(json.getString("UserType"));
				if (userInfo.getUserType().equals(USERTYPE_VISITOR)) {
					AlteRioSDK.getInstance().replaceVisitorFloatWindow(AlteRioSDK.getInstance().context);
					// kochava visitor_first_login
					try {
						String mVisitorFirstLogin = SharedPreferencesUtil.getValue(this, "visitor_first_login", "0");
						String mVisitorPuid = SharedPreferencesUtil.getValue(this, "visitor_first_puid", "null");
						String mPuidString = userInfo.getUserId();
						Log.d("", "mVisitorfirstLogin:" + mVisitorFirstLogin
								+ "uid:" + mPuidString);
						// The flag becomes "1" after the first tracked guest login, so only the
						// first guest login on this device is tracked.
						if ("0".equals(mVisitorFirstLogin) 
								&& !userInfo.getUserId().equals(mVisitorPuid)) {
							Log.d("", "uid" + userInfo.getUserId());
							AlteRioSDK.kochavaTrack("", "uid" + mPuidString);
							AlteRioSDK.kochavaTrack("", "uid" + mPuidString);
							SharedPreferencesUtil.saveValue(this, "visitor_first_login", "1");
							SharedPreferencesUtil.saveValue(this, "visitor_first_puid", mPuidString);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AlteRioSDK.getInstance().replaceUserFloatWindow(AlteRioSDK.getInstance().context);
				}
				// The new user is stored before the history update and the welcome view.
				AlteRioSDK.getInstance().setUserInfo(userInfo);
				if (USERTYPE_ALTERIO.equals(userInfo.getUserType())
						|| USERTYPE_PHONE.equals(userInfo.getUserType())) {
					saveAccountHistory();
				}
				// The screen closes only when neither value is "0"; e.g. ChangedPassword "0" with
				// BindType "1" keeps it open.
				if (!"0".equals(userInfo.getChangedPassword()) && !"0".equals(userInfo.getBindType())) {
					close();
				}
				AlteRioSDK.getInstance().popupWelcomeView();
			} else {
				// With no login callback set, nothing is reported and no failure event is sent.
				if (AlteRioSDK.getInstance().loginCallback != null) {
					AlteRioSDK.getInstance().loginCallback.loginFailed();
					if (AlteRioSDK.kTracker != null) {
						AlteRioSDK.kTracker.event("sdk_login_failed", "");
						Utils.showLogD(AlteRioSDK.isDebug, "");
					}
				}
            }
		} catch (JSONException e) {
			DDLLog.E(this, "loginCallBack JSONException catch = "+Log.getStackTraceString(e), TAG);
			e.printStackTrace();
			Toast.makeText(this, ResourceUtil.getStringId(this, "ddl_usersys_json_error2"), Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			DDLLog.E(this, "loginCallBack UnsupportedEncodingException catch = "+Log.getStackTraceString(e), TAG);
			e.printStackTrace();
		}
	}

	@CalledByJS
	public void saveAccountHistory() {
		String accountsJson = SharedPreferencesUtil.getValue(this, "accountsHistory", "");
		JSONObject account;
		JSONArray array;
		try {
			String userName = SharedPreferencesUtil.getValue(this, "username", "");
			String pwMD5 = SharedPreferencesUtil.getValue(this, "pwMD5", "");
			account = new JSONObject();
			account.put("username", userName);
			account.put("", pwMD5);
			// A missing or empty history starts from an empty array.
			if (accountsJson != null && accountsJson != "") {
				array = new JSONArray(accountsJson);
			} else {
				array = new JSONArray();
			}
			JSONArray newArray = new JSONArray();
			if(!"".equals(account.get("username"))){
				newArray.put(account);
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// The size check runs before each add, so the list never grows past the cap, and
				// the name check stops the current account from appearing twice.
				if (newArray.length() < ACCOUNT_HISTORY_MAX && !obj.get("username").equals(account.getString("username")) && ! "".equals(obj.getString("username"))) {
					obj.put("username", obj.getString("username"));
					newArray.put(obj);
				}
			}
			// A malformed stored history throws earlier, and the stored value is then left
			// unchanged.
			SharedPreferencesUtil.saveValue(this, "accountsHistory", newArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the auto-login flag and the saved credentials before the SDK-level logout, then
	 * closes the screen.
	 */
	public void logout() {
		SharedPreferencesUtil.saveValue(this, "autoLoginChecked", "false");
		SharedPreferencesUtil.removeValue(this, "username");
		SharedPreferencesUtil.removeValue(this, "pwMD5");
		SharedPreferencesUtil.removeValue(this, "sign");
		AlteRioSDK.logout();
		
		finish();

	}

	@CalledByJS
	public void setAllUsername() {
		String accountsJson = SharedPreferencesUtil.getValue(this, "accountsHistory", "");
		if (Strings.isEmpty(accountsJson)) {
			// An empty history is sent as an empty string, not as "[]".
			nativeInvokeJS("setAllUsernameCallBack", "");
		} else {
			try {
				JSONArray accounts = new JSONArray(accountsJson);
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject obj = accounts.getJSONObject(i);
					String base64Username = Base64.encodeToString(obj.getString("username").getBytes(),
							Base64.NO_WRAP);
					obj.put("username", base64Username);
				}
				nativeInvokeJS("setAllUsernameCallBack", accounts.toString());
			} catch (JSONException e) {
				// On a parse error the page gets no callback.
				e.printStackTrace();
			}
		}
	}

	@CalledByJS
	public void sinaLogin(String state, String code) {

	}

	@CalledByJS
	public void sinaLogin(String error_uri, String error, String error_description, String errorcode, String state) {
		loadUri(USER_MANAGER_URI);
	}

	@CalledByJS
	public void setAutoLoginCheckbox() {
		String autoLoginChecked = getValue("autoLoginChecked", "");
		nativeInvokeJS("setAutoLoginCheckboxCallback", autoLoginChecked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AlteRioSDK.getFloatWindowManager().dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AlteRioSDK.getInstance().getUserInfo() != null) {
			AlteRioSDK.getFloatWindowManager().show();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler fbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserSystemActivity.FACEBOOK_MSG_LOGIN_SUCCESS:
				final Bundle data = msg.getData();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Utils.showLogD(AlteRioSDK.isDebug, "msg FACEBOOK_MSG_LOGIN_SUCCESS");
						facebookLoginSuccess(data);
					}
				}).start();
				break;
			case UserSystemActivity.FACEBOOK_MSG_LOGIN:
				Utils.showLogD(AlteRioSDK.isDebug, "msg FACEBOOK_MSG_LOGIN");
				facebookLoginHanlder();
				break;
			case UserSystemActivity.FACEBOOK_MSG_DDL_LOGIN_SUCCESS:
				Utils.showLogD(AlteRioSDK.isDebug, "msg FACEBOOK_MSG_DDL_LOGIN_SUCCESS");
				UserSystemActivity.this.close();
				AlteRioSDK.getInstance().popupWelcomeView();
				break;
			case UserSystemActivity.FACEBOOK_MSG_DDL_LOGOUT:
				Utils.showLogD(AlteRioSDK.isDebug, "msg FACEBOOK_MSG_DDL_LOGOUT");
				AlteRioSDK.getInstance().loginCallback.logout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Distinct message codes routed by fbHandler.
	 */
	private static final int FACEBOOK_MSG_LOGIN = 0x11001;
	private static final int FACEBOOK_MSG_LOGIN_SUCCESS = 0x11002;
	private static final int FACEBOOK_MSG_DDL_LOGIN_SUCCESS = 0x11003;
	private static final int FACEBOOK_MSG_DDL_LOGOUT = 0x11004;
	
	/**
	 * Registers with the SDK's shared CallbackManager, which onActivityResult feeds. A success
	 * packs the LoginResult into a Bundle for fbHandler; errors and cancellations are only logged,
	 * so the page gets no reply for them.
	 */
	private void initFacebook() {
		Utils.showLogD(true, "=======initFacebook ");
		LoginManager.getInstance().registerCallback(AlteRioSDK.getCallbackManager(),
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Utils.showLogD(AlteRioSDK.isDebug, "facebookLoginSuccess userId: "+loginResult.getAccessToken().getUserId());
						Bundle data = new Bundle();
						data.putSerializable("FACEBOOK_MSG_LOGIN_SUCCESS", loginResult);
						Message msg = new Message();
						msg.what = UserSystemActivity.FACEBOOK_MSG_LOGIN_SUCCESS;
						msg.setData(data);
						fbHandler.sendMessage(msg);
					}

					@Override
					public void onError(FacebookException exception) {
						Utils.showLogD(AlteRioSDK.isDebug, "=======onError : " + exception.getMessage());
					}

					@Override
					public void onCancel() {
						Utils.showLogD(AlteRioSDK.isDebug, "=======onCancel");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.showLogD(AlteRioSDK.isDebug, "===callbackManager onActivityResult");
		try {
			AlteRioSDK.getCallbackManager().onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@CalledByJS
	public void ThirdFacebookLogin() {
		fbHandler.sendEmptyMessage(UserSystemActivity.FACEBOOK_MSG_LOGIN);
	}

	/**
	 * Logs the signing hash, drops any current Facebook session so the user is asked again, then
	 * starts a new login with publish permissions.
	 */
	private void facebookLoginHanlder() {
		String pkName = this.getPackageName();
		Utils.showLogD(AlteRioSDK.isDebug, "facebookLoginHanlder pkName:" + pkName);
		getHashKey(pkName);

		if (AccessToken.getCurrentAccessToken() != null) {
			Utils.showLogD(AlteRioSDK.isDebug, "ThirdFacebookLogin logout");
			LoginManager.getInstance().logOut();
		}
		Utils.showLogD(AlteRioSDK.isDebug, "ThirdFacebookLogin login");
		LoginManager.getInstance().logInWithPublishPermissions(this, null);

	}

	/**
	 * Runs on the worker thread started by fbHandler. It passes the Facebook user id, token,
	 * UserType "4" and app id to Strings.jsonWithContentsOfURL with apiUrl plus "thirdlogin"; a
	 * null result counts as failure.
	 */
	private void facebookLoginSuccess(Bundle data) {
		Utils.showLogD(AlteRioSDK.isDebug,"facebookLoginSuccess");

		LoginResult result = (LoginResult) data.get("FACEBOOK_MSG_LOGIN_SUCCESS");
		JSONObject fbLoginData = new JSONObject();
		try {
			fbLoginData.put("", result.getAccessToken().getUserId());
			fbLoginData.put("AccessToken", result.getAccessToken().getToken());
			fbLoginData.put("UserType", "4");
			fbLoginData.put("AppId", AlteRioSDK.getInstance().appId);
			JSONObject ddlThirdLoginJson = Strings.jsonWithContentsOfURL(apiUrl+"thirdlogin", fbLoginData);
			UserInfo userInfo = new UserInfo();
			if (ddlThirdLoginJson != null) {
				Utils.showLogD(AlteRioSDK.isDebug, "===facebookLoginSuccess get the ddl server post result: "+ddlThirdLoginJson.toString());
				userInfo.setUserId(ddlThirdLoginJson.getString("UId"));
				userInfo.setUserName(ddlThirdLoginJson.getString("UserName"));
				userInfo.setToken(ddlThirdLoginJson.getString("Token"));
				userInfo.setChangedPassword(ddlThirdLoginJson.getString("ChangedPassword"));
				userInfo.setBindType(ddlThirdLoginJson.getString("BindType"));
				userInfo.setUserType(ddlThirdLoginJson.getString("UserType"));
				AlteRioSDK.getInstance().setUserInfo(userInfo);
			} else {
				// The request failed: this runs on a worker thread, and nobody is logged in.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UserSystemActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				});
				// Returning here skips the close message, so the screen stays open.
				return;
			}
			// On success the auto-login flag is cleared before the close message is posted.
			SharedPreferencesUtil.saveValue(this, "autoLoginChecked", "false");
			fbHandler.sendEmptyMessage(UserSystemActivity.FACEBOOK_MSG_DDL_LOGIN_SUCCESS);
			if (AlteRioSDK.loginRegisterCallback != null) {
				// A missing FirstLogin key throws here, after the user is already stored and the
				// close message sent.
				boolean mFBRegisterResult = ddlThirdLoginJson.getBoolean("FirstLogin");
				Utils.showLogD(AlteRioSDK.isDebug, "ddlThirdLoginJson.getBoolean: " + ddlThirdLoginJson.getBoolean("FirstLogin"));
				Utils.showLogD(AlteRioSDK.isDebug, "fbRegisterResult  " + mFBRegisterResult);
				AlteRioSDK.loginRegisterCallback.facebookRegisterSuccess(mFBRegisterResult, userInfo);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Utils.showLogD(AlteRioSDK.isDebug, "===facebookLogin error. " + e1.toString());
		}

	}

	// Logs the SHA hash of each signing certificate of the given package
	@SuppressLint("NewApi")
    public void getHashKey(String packageName) {

		// "SHA" resolves to SHA-1; each digest is written in standard Base64 with a trailing
		// newline.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Utils.showLogD(true, Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Utils.showLogD(AlteRioSDK.isDebug, "NameNotFoundException");
		} catch (NoSuchAlgorithmException e) {
			Utils.showLogD(AlteRioSDK.isDebug, "NoSuchAlgorithmException");
		}
	}
	
	
	@CalledByJS
	public void getDesString(String phone,String callbackString){
		String phoneDES = "";
		try{
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec desKeySpec = new DESKeySpec(DESKEY.getBytes("UTF-8"));  
		    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
		    SecretKey secretKey = keyFactory.generateSecret(desKeySpec);  
			IvParameterSpec iv =  new IvParameterSpec(DESKEY.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE,secretKey, iv);
			byte[] encryptbyte = cipher.doFinal(phone.getBytes());
			phoneDES = new String(Base64.encode(encryptbyte, Base64.NO_WRAP));
		}catch(Exception e){
			e.printStackTrace();
			Log.e("", e.getMessage());
		}
		Log.e("", "callbackString:"+callbackString);
		Log.e("", "phoneDES:"+phoneDES);
		nativeInvokeJS(callbackString, phoneDES);
	}
	@CalledByJS
	public void DDLog(String msg){
		Log.e("", msg);
	}
}
