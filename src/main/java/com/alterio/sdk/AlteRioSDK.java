/*
 * Singleton facade that a game calls to set up accounts, payments, tracking and Facebook sharing,
 * and to open the login, account and payment screens. init stores the activity and app credentials
 * in the shared instance, builds the floating menu, picks the payment channel URL from the sandbox
 * flag and starts the Kochava, Facebook and BluePay libraries, so setSandbox must be called before
 * init for the sandbox URL to be chosen. login either replays stored credentials against the
 * account API on a background thread or opens UserSystemActivity. A successful auto-login updates
 * the floating menu, stores the UserInfo and reports to the game's LoginCallback through
 * popupWelcomeView. Most static methods reach the instance through the static sdk field, so
 * getInstance or init must run first.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.alterio.sdk.data.PayInfo;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.floatwindow.FloatWindowManager;
import com.alterio.sdk.util.CallBack;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.MainCallBack;
import com.alterio.sdk.util.ParseXML;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.Utils;
import com.alterio.sdk.util.dispath;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.kochava.android.tracker.Feature;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AlteRioSDK {
	public static String TAG = AlteRioSDK.class.getSimpleName();
	final static String deviceType = "android";
	/**
	 * Activity handed to init. Every page launch, toast and resource lookup in this class goes
	 * through it, so it must be set before any menu or page call.
	 */
	public Activity context;
	public static String SANDBOX_ENVIRONMENT = "0";
	public static String RELEASE_ENVIRONMENT = "1";
	String appId;
	String appKey;
	/**
	 * Changed only by setSandbox. init reads it to choose the channel URL, getApiUrl reads it to
	 * choose the API host, and both pay methods pass it on as "sandbox_key".
	 */
	private boolean isSandbox;
	/**
	 * Set by init. login does nothing past storing the callback until this is true.
	 */
	private boolean isInitSuccess;
	private UserInfo userInfo;
	/**
	 * Shared instance created by getInstance. The static helpers read it directly and treat null
	 * as "not set up".
	 */
	public static AlteRioSDK sdk;
	private FloatWindowManager floatManager;
	private WelcomeView welcomeView;
	/**
	 * Passed as the "screen" extra to every user-system page. It stays portrait unless
	 * setScreenOritation changes it.
	 */
	private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Created in initThirdSDK only when a context is given. The share and invite dialogs register
	 * their callbacks with it.
	 */
	private static CallbackManager callbackManager;
	public static LoginRegisterCallback loginRegisterCallback;
	static LogoutCallback logoutCallback;
	/**
	 * Replaced on each login call. popupWelcomeView calls loginSuccess on it and logout calls
	 * logout on it.
	 */
	LoginCallback loginCallback;
	/**
	 * Filled by init from one of two string resources, chosen by the sandbox flag at that moment.
	 */
	public static String channelUrl =null;

	/**
	 * Stays null until initThirdSDK runs, which makes kochavaTrack a no-op before init.
	 */
	public static Feature kTracker = null;
	
	
	
	
	/**
	 * Starts true and is overwritten by setSandbox, so debug logging follows the sandbox flag once
	 * that is called.
	 */
	public static boolean isDebug=true;

	/**
	 * Lazily creates the single instance. It is synchronized so that two threads calling it at
	 * once cannot create two instances.
	 */
	public static synchronized AlteRioSDK getInstance() {
		if (sdk == null)
			sdk = new AlteRioSDK();
		return sdk;
	}
	public static boolean isSandBox(){
		return getInstance().isSandbox;
	}
	
	
	public static void init(Activity context,final String appId,
			final String appKey, final String kochavaKey,LoginRegisterCallback mLoginRegisterCallback) {
		// The context must be stored before intitFloatWindow, because the float manager and the
		// resource lookups use sdk.context.
		getInstance().context = context;
		getInstance().appId = appId;
		getInstance().appKey = appKey;
		getInstance().intitFloatWindow(context);
		getInstance().isInitSuccess = true;
		OldAccount.switchToNew(context);
		// With sandbox on, the "_sandbox" variant of the channel URL resource is used; otherwise
		// the release one is.
		if(!isSandBox()){
		channelUrl=sdk.context.getResources().getString(
				ResourceUtil.getStringId(sdk.context, "ddl_pay_channel_url"));
		}else{
			channelUrl=sdk.context.getResources().getString(
					ResourceUtil.getStringId(sdk.context, "ddl_pay_channel_url_sandbox"));
		}
		
		// Third-party setup runs last, and also stores the login/register callback.
		initThirdSDK(context, kochavaKey, mLoginRegisterCallback);
	}
	

	/**
	 * Starts a thread that fetches the channel list and returns the result list at once. The names
	 * of enabled channels are added to that list later, as the thread finishes, and nothing is
	 * added if the fetch fails.
	 */
	public static ArrayList<String> getChannel(final String channelUrl) {
		final ArrayList<String> channelString = new ArrayList<String>();
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (channelUrl != null
						) {

					List<PayInfo> channelPayInfos = getPayChannel(channelUrl);
					// Filled under the list's lock, which pay holds while the list is copied.
					synchronized (channelString) {
						if (channelPayInfos != null
								&& channelPayInfos.size() > 0) {
							for (int i = 0; i < channelPayInfos.size(); i++) {
								// Only channels whose enable flag is set are named. For example,
								// entries A (enabled) and B (disabled) give the list [A].
								if (channelPayInfos.get(i).isPayChannelEnable()
										) {
									channelString
											.add(channelPayInfos.get(i)
													.getPayChannelName());
								}
							}
						
						}
					}

				} else {
					Utils.showLogE(isDebug, "===channelUrl is null");
					DDLLog.E(sdk.context, "===channelUrl is null", TAG);
				}
			}
		});
		thread.start();
		
		return channelString;
	}


	private static void initThirdSDK(Activity context, final String kochavaKey,
			LoginRegisterCallback mLoginRegisterCallback) {
		// Creates the Kochava tracker with the given key, turns on its debug and error output, and
		// records an "sdk_init" event.
		kTracker = new Feature(context, kochavaKey, false);
		kTracker.enableDebug(true);
		kTracker.setErrorDebug(true);
		kTracker.event("sdk_init", "true");
		Utils.showLogD(isDebug, "====Kochava init ok");
		
		// Facebook is set up only with a non-null context. Without it callbackManager stays null.
		if (context != null) {
			FacebookSdk.sdkInitialize(context);
			callbackManager = CallbackManager.Factory.create();
			Utils.showLogD(isDebug, "====FB init ok");
		}
		// BluePay reports its result asynchronously. Code "200" configures the library, "404" is
		// only logged, and any other code is ignored.
		Client.init(context, new BlueInitCallback() {
			
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				try
				{
					Utils.showLogD(isDebug, "===BluePay init resultDesc:"+ resultDesc); 
					if(loginResult.equals("200"))
					{
						Utils.showLogD(isDebug, "===BluePay init Success");
						// setLandscape(false) puts BluePay screens in portrait mode, to match the
						// default screenOrientation.
						BluePay.setLandscape(false);
						byte checkNum = 6;
						BluePay.getInstance().setCheckNum(checkNum);
						BluePay.setShowCardLoading(true);
					}
					else if(loginResult.equals("404"))
					{
						 Utils.showLogD(isDebug, "===BluePay init fail");
					}
				}catch(Exception e)
				{
					Utils.showLogD(isDebug, "===BluePay init"+e.getMessage());
					
				}
			}
		});
		setLoginRegisterCallback(mLoginRegisterCallback);
		
	}
	/**
	 * Sends a custom event to the tracker. Any exception is printed and swallowed, so a tracking
	 * failure never reaches the caller.
	 */
	public static void kochavaTrack(String eventName,String eventValue){
    	try {
    		if (kTracker != null) {
    			kTracker.event(eventName, eventValue);
    			Utils.showLogD(true, "Kochava eventName:"+eventName+"=eventValue:"+eventValue);
    		}
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
	
	public static void setLoginRegisterCallback(
			LoginRegisterCallback mLoginRegisterCallback) {
		loginRegisterCallback = mLoginRegisterCallback;
	}

	/**
	 * 检查SDK初始化
	 */
	private static boolean checkInit() {
		// Tests only that an instance exists; it does not check that init was called.
		if (sdk == null) {
			DDLLog.E(null, "checkInit", TAG);
			return false;
		}
		return true;
	}

	/**
	 * 注销登录
	 */
	public static void logout() {

		// Order matters: the float window is hidden and the user cleared before the game's logout
		// callback runs, so the callback sees a logged-out state.
		if (checkInit()) {
			sdk.floatManager.dismiss();
			sdk.setUserInfo(null);
			if (sdk.loginCallback != null)
				sdk.loginCallback.logout();
			// Clearing the flag lets the float window show again after the next login.
			FloatWindowManager.isHide = false;
		}

	}

	/**
	 * 增加浮动菜单
	 */
	public static void addMeun(String menuText, int menuImage,
			View.OnClickListener menuAction) {
		// Adds to the shared float manager, which is created on first use.
		getFloatWindowManager().addMeun(menuText, menuImage, menuAction);
	}

	/**
	 * 初始化账号浮动菜单
	 */
	public void intitFloatWindow(final Context context) {
		// Menu 0 opens the account center. replaceVisitorFloatWindow and replaceUserFloatWindow
		// swap this slot later, depending on the user type.
		getFloatWindowManager().addMeun(
				context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_account")),
				ResourceUtil.getDrawableId(sdk.context, "ddl_float_zh"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUserCenter();
					}
				});
		// Menu 1 hides the float window and sets the shared isHide flag, the same as
		// hideFloatWindow does.
		getFloatWindowManager().addMeun(
				context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_hide")),
				ResourceUtil.getDrawableId(sdk.context, "ddl_float_gonglue"),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(
								context,
								context.getText(ResourceUtil.getStringId(sdk.context,
										"ddl_usersys_hide_toast")), Toast.LENGTH_SHORT)
								.show();
						FloatWindowManager.isHide = true;
						sdk.floatManager.dismiss();
					}
				});
	}

	/**
	 * 隐藏浮标悬浮窗
	 */
	public static void hideFloatWindow() {
		if (checkInit()) {
			// isHide is a static flag on FloatWindowManager, set here before dismissing the
			// window.
			FloatWindowManager.isHide = true;
			sdk.floatManager.dismiss();
		}
	}

	/**
	 * 显示浮标悬浮窗
	 */
	public static void showFloatWindow() {
		if (checkInit()) {
			FloatWindowManager.isHide = false;
			sdk.floatManager.show();
		}
	}

	/**
	 * 将第一个菜单替换为绑定账号菜单
	 */
	public void replaceVisitorFloatWindow(Context context) {
		// Used for guest users: slot 0 becomes a "bind account" entry that opens the bind page.
		getFloatWindowManager().replaceMeun(
				0,
				context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_bind")),
				ResourceUtil.getDrawableId(sdk.context, "ddl_float_bind"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBindAccount();
					}
				});
	}

	/**
	 * 将第一个菜单替换为账号菜单
	 */
	public void replaceUserFloatWindow(Context context) {
		// Used for registered users: slot 0 goes back to the account-center entry.
		getFloatWindowManager().replaceMeun(
				0,
				context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_account")),
				ResourceUtil.getDrawableId(sdk.context, "ddl_float_zh"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUserCenter();
					}
				});
	}

	/**
	 * Returns null when no instance exists. Otherwise it creates the manager once with
	 * sdk.context, so a manager first asked for before init is tied to a null context.
	 */
	public static FloatWindowManager getFloatWindowManager() {
		return sdk == null ? null
				: (sdk.floatManager == null ? (sdk.floatManager = new FloatWindowManager(
						sdk.context)) : sdk.floatManager);
	}

	/**
	 * Dismisses the float window only if one was ever created.
	 */
	public static void onDestory() {
		if (sdk != null && sdk.floatManager != null)
			sdk.floatManager.dismiss();
	}

	/**
	 * 检查自动登陆
	 */
	private boolean checkAutoLogin(String userName, String pass, String sign) {
		// Returns true only when a stored ChangedPassword exists and is not "0", and the
		// "autoLoginChecked" preference equals "checked". That preference defaults to "checked"
		// when absent. For example, ChangedPassword "1" with no stored checkbox value gives true.
		try {
			DDLLog.V(context, "checkAutoLogin", TAG);
			String checked = SharedPreferencesUtil.getValue(context,
					"autoLoginChecked", "checked");
			String changedPassword = SharedPreferencesUtil.getValue(context,
					"ChangedPassword", null);
			// A missing or "0" ChangedPassword forces the login page, whatever the checkbox says.
			if (changedPassword == null || "0".equals(changedPassword))
				return false;
			if ("checked".equals(checked))// 勾选
				return true;
		} catch (Exception e) {
			DDLLog.E(context, "checkAutoLogin catch = " + Log.getStackTraceString(e), TAG);
		}
		return false;
	}

	/**
	 * 设置沙盒环境及调试模式
	 */
	public static void setSandbox(boolean isSandbox) {
		// Debug logging is tied to the sandbox flag: sandbox on means debug on.
		getInstance().isSandbox = isSandbox;
		isDebug = isSandbox;
	}

	/**
	 * 登录：满足条件时自动登录，否则显示登录页面
	 */
	public static void login(LoginCallback callback) {
		// Reads the saved user name, password hash, sign and user type from preferences. It
		// auto-logs in when checkAutoLogin allows it and otherwise opens the login page.
		DDLLog.V(null, "login", TAG);
		try {
			if (checkInit()) {
				sdk.loginCallback = callback;
				if (getInstance().isInitSuccess) {
					DDLLog.V(sdk.context, "login isInitSuccess", TAG);
					String userName = SharedPreferencesUtil.getValue(sdk.context, "username", "");
					String mUserPass = SharedPreferencesUtil.getValue(sdk.context, "pwMD5", "");
					String mUserSign = SharedPreferencesUtil.getValue(sdk.context, "sign", "");
					String mUserType = SharedPreferencesUtil.getValue(sdk.context, "userType", "");
					DDLLog.V(sdk.context, "login userName = " + userName, TAG);
					final Map<String, String> data = new HashMap<String, String>();
					data.put("UserName", userName);
					data.put("Password", mUserPass);
					data.put("Sign", mUserSign);
					// These four keys are the body of the account login request. Guests get two
					// more keys below.
					data.put("AppId", getInstance().appId);
					if (getInstance().checkAutoLogin(userName, mUserPass,
							mUserSign)) {
						Log.e("Unity", "checkAutoLogin--------------------------");
						String url = getApiUrl() + "Login";
						// A stored visitor type switches the request to the guest endpoint and
						// adds UserType and DeviceId.
						if(Strings.isNotEmpty(mUserType) && mUserType.equals(UserSystemActivity.USERTYPE_VISITOR)){ //游客登录
							data.put("UserType", mUserType);
							data.put("DeviceId", Strings.getDeviceId(getInstance().context));
							url = getApiUrl() + "Guest/GuestLogin";
						}
						DDLLog.V(sdk.context, "login autoLogin ", TAG);
						getInstance().autoLogin(data, url);
					} else {
						DDLLog.V(sdk.context, "login viewLogin ", TAG);
						getInstance().viewLogin();
					}
				}
			}
		} catch (Exception e) {
			DDLLog.E(sdk.context, "login catch = " + Log.getStackTraceString(e), TAG);
		}

	}

	/**
	 * 显示帐号绑定页面
	 */
	public static void showBindAccount() {
		// Without a logged-in user, a toast is shown and no page is opened.
		if(sdk.userInfo == null){
			Toast.makeText(sdk.context, sdk.context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_no_login")), Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.setClass(sdk.context, UserSystemActivity.class);
			intent.putExtra("apiUrl", getApiUrl());
			intent.putExtra("screen", screenOrientation);
			intent.putExtra("uri", "ddlUserManager.html");
			// All user pages load the same ddlUserManager.html. They differ only by a boolean
			// extra: showBindAccount, showUserInfo or isSwitchAccount. The login page carries none
			// of these extras.
			intent.putExtra("showBindAccount", true);
			sdk.context.startActivity(intent);
		}
	}

	/**
	 * 设置窗口方向
	 */
	public static void setScreenOritation(int screen) {
		screenOrientation = screen;
	}

	/**
	 * 显示登录界面
	 */
	private void viewLogin() {
		// Opens UserSystemActivity with the API base URL, the orientation and the user-manager
		// page. Exceptions are logged, not thrown.
		try {
			DDLLog.V(sdk.context, "viewLogin start", TAG);
			Intent intent = new Intent();
			intent.setClass(sdk.context, UserSystemActivity.class);
			intent.putExtra("apiUrl", getApiUrl());
			intent.putExtra("screen", screenOrientation);
			intent.putExtra("uri", "ddlUserManager.html");
			DDLLog.V(sdk.context, "viewLogin end", TAG);
			sdk.context.startActivity(intent);
		} catch (Exception e) {
			DDLLog.E(sdk.context, "viewLogin catch = " + Log.getStackTraceString(e), TAG);
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin(final Map<String, String> data, final String url) {
		DDLLog.V(sdk.context, "autoLogin", TAG);
		// The loading dialog shows before the request and is hidden on the main thread before the
		// reply is examined, so every outcome removes it.
		LoadingDialog.show(getInstance().context);
		dispath.async(new CallBack() {
			@Override
			public void run() {
				// The network call runs off the main thread. The result is handled back on the
				// main thread, because it touches views.
				final JSONObject json = Strings.jsonWithContentsOfURL(url, data);
				dispath_main(new MainCallBack() {
					@Override
					public void callBack() {
						LoadingDialog.hideLoading();
						try {
							DDLLog.V(sdk.context, "autoLogin callBack", TAG);
							if (json == null || "".equals(json)) {
								// The request failed: the login page lets the user log in by hand.
								viewLogin();
								return;
							}
							// For example, a reply with UId and ChangedPassword "1" logs the user
							// in, while ChangedPassword "0" or no UId reopens the login page. If a
							// key read with getString is missing, it throws, and the catch below
							// only logs.
							if (json.has("UId") && !"0".equals(json.getString("ChangedPassword"))) {
								DDLLog.V(sdk.context, "autoLogin callBack if ", TAG);
								userInfo = new UserInfo();
								userInfo.setUserName(data.get("UserName"));
								userInfo.setUserId(json.getString("UId"));
								userInfo.setToken(json.getString("Token"));
								userInfo.setChangedPassword(json.getString("ChangedPassword"));
								userInfo.setBindType(json.getString("BindType"));
								userInfo.setUserType(json.getString("UserType"));
								// Guests get the bind entry in menu slot 0; other users get the
								// account entry.
								if(userInfo.getUserType().equals(UserSystemActivity.USERTYPE_VISITOR)){
									replaceVisitorFloatWindow(context);
								}else{
									replaceUserFloatWindow(context);
								}
								getFloatWindowManager().show();
								// The user is stored before popupWelcomeView, which reads userInfo
								// to notify the game and to show the name.
								getInstance().setUserInfo(userInfo);
								popupWelcomeView();
							} else {
								DDLLog.V(sdk.context, "autoLogin callBack else", TAG);
								viewLogin();
							}
						} catch (JSONException e) {
							DDLLog.E(sdk.context, "autoLogin catch = " + Log.getStackTraceString(e), TAG);
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 显示账号中心页面
	 */
	private void showUserCenter() {
		// Opens the user page on its account-info view. The API URL comes from getApiUrl, which
		// shows a toast in sandbox mode.
		Intent intent = new Intent();
		intent.setClass(sdk.context, UserSystemActivity.class);
		intent.putExtra("apiUrl", getApiUrl());
		intent.putExtra("screen", screenOrientation);
		intent.putExtra("uri", "ddlUserManager.html");
		intent.putExtra("showUserInfo", true);
		sdk.context.startActivity(intent);
	}

	/**
	 * 登录时弹出欢迎信息通知框
	 */
	void popupWelcomeView() {
		// Every login path ends here with the user stored, so the game is told of the login here.
		// The view is created once and reused on later logins. Guests see the localized visitor
		// label instead of a user name.
		if (userInfo != null) {
			if (loginCallback != null)
				loginCallback.loginSuccess(userInfo);
			if (welcomeView == null)
				welcomeView = new WelcomeView(context);
			String s = "";
			if(UserSystemActivity.USERTYPE_VISITOR.equals(userInfo.getUserType()))
				s = context.getResources().getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_visitor"));
			else 
				s = userInfo.getUserName();
			welcomeView.setPlayerName(s);
			welcomeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSwitchAccount();
				}
			});
			welcomeView.starAnimation();
		}
	}

	/**
	 * 弹出切换账号页面
	 */
	private void showSwitchAccount() {
		// Reached by tapping the welcome view. It opens the user page in account-switch mode.
		Intent intent = new Intent();
		intent.setClass(sdk.context, UserSystemActivity.class);
		intent.putExtra("apiUrl", getApiUrl());
		intent.putExtra("screen", screenOrientation);
		intent.putExtra("uri", "ddlUserManager.html");
		intent.putExtra("isSwitchAccount", true);
		sdk.context.startActivity(intent);
	}

	/**
	 * 支付方式
	 */
	public static void pay(final ArrayList<String> channel, final UserInfo userInfo,
			final String serverId, final String extraData) {

		
		// Checks the arguments and builds the launch on a new thread, so pay returns at once.
		// Toasts are posted back to the UI thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Any null argument, or an empty bind type, aborts with a toast. For example, a
				// guest whose BindType is "" cannot open the payment page.
				if ((sdk.context == null) || (userInfo == null) || (serverId == null)
						|| (userInfo.getBindType().equals("")) || (channel == null)
						|| (extraData == null)) {
					// Toast 必须在主线程显示
					if (sdk.context != null)
					sdk.context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									sdk.context,
									sdk.context.getString(ResourceUtil.getStringId(
											sdk.context, "ddl_open_paypage_faild")),
									Toast.LENGTH_LONG).show();
						}
					});
					Utils.showLogD(isDebug, "alterio pay error, the params is wrong.");
					return;
				} else {
					// The game code comes from the "ddl_pay_game_code" resource. It is passed to
					// the channel-switch activity with the user, server, extra data, sandbox flag
					// and the channel list, such as the one getChannel fills.
					String gameCode = sdk.context.getResources().getString(
							ResourceUtil.getStringId(sdk.context, "ddl_pay_game_code"));

					if (gameCode != null) {
					
						Intent intent = new Intent();
						intent.setClass(sdk.context, AlteRioPaywaySwitchActivity.class);

						Bundle mBundle = new Bundle();
						mBundle.putSerializable("userinfo_key", userInfo);
						mBundle.putString("server_id_key", serverId);
						mBundle.putString("game_code_key", gameCode);
						mBundle.putString("extra_date_key", extraData);
						mBundle.putBoolean("sandbox_key", isSandBox());
						mBundle.putStringArrayList("channel_key", channel);

						intent.putExtras(mBundle);

						// startActivity copies the extras, the channel list with them, under the
						// list's lock.
						synchronized (channel) {
							sdk.context.startActivity(intent);
						}

						Utils.showLogD(isDebug,
								"alterio pay, show switch pay channel activity.");

					}
				}
				
			}
		});
		
		thread.start();
	}
	   
	  /**
	     * 支付方式
	     */
	    public static void shiyuan_pay(final String channel,final int price ,final UserInfo userInfo,final String serverId, final String extraData,final int payItemId) {
	       
	        
	       // Same argument checks as pay, plus price and payItemId must both be above zero. For
	       // example, price 0 shows the failure toast.
	       Thread thread=new Thread(new Runnable() {
	    	   @Override
	    	public void run() {
	    		   if ((sdk.context == null) || (userInfo == null)|| (serverId == null) || (price<=0) || (payItemId<=0)
	                       || (userInfo.getBindType().equals("")) || (channel == null)
	                       || (extraData == null)) {
	                   // Toast 必须在主线程显示
	                   if (sdk.context != null)
	                   sdk.context.runOnUiThread(new Runnable() {
	                       @Override
	                       public void run() {
	                           Toast.makeText(
	                                   sdk.context,
	                                   sdk.context.getString(ResourceUtil.getStringId(
	                                           sdk.context, "ddl_open_paypage_faild")),
	                                   Toast.LENGTH_LONG).show();
	                       }
	                   });
	                   Utils.showLogD(isDebug, "alterio pay error, the params is wrong.");
	                   return;
	               } else {
	                   String gameCode = sdk.context.getResources().getString(
	                           ResourceUtil.getStringId(sdk.context, "ddl_pay_game_code"));

	                   if (gameCode != null) {
	                	   Utils.showLogE(isDebug, "=================================");
	                       Intent intent = new Intent();
	                       Bundle mBundle = new Bundle();
	                       // "molsms" opens the MoL web payment page. Every other channel name
	                       // opens the BluePay SMS page.
	                       if(channel.equals("molsms")){
	                    	   Log.e("Unity", "channel====="+channel);
	                    	   intent.setClass(sdk.context, AlteRioMoLPayWebActivity.class);
	                    	  
	                       }else{
	                    	   intent.setClass(sdk.context, AlteRioBluePaySMSActivity.class);
	                       }
	                      
	                       // payItemId travels under the key "userid", and price under
	                       // "mol_price_key".
	                       mBundle.putInt("userid", payItemId);
	                       mBundle.putString("channelname_key",channel);
	                       mBundle.putInt("mol_price_key", price);
	                       mBundle.putString("extra_date_key", extraData);
	                       mBundle.putSerializable("userinfo_key", userInfo);
	                       mBundle.putString("server_id_key", serverId);
	                       mBundle.putString("game_code_key", gameCode);
	                       mBundle.putBoolean("sandbox_key", isSandBox());
	    
	                       intent.putExtras(mBundle);

	                       sdk.context.startActivity(intent);

	                       Utils.showLogD(isDebug,
	                               "alterio pay, show switch pay channel activity.");
	                   }
	               }
			}
		});
	       thread.start();
	    }
	

	/**
	 * Downloads the channel description and turns it into PayInfo items. It returns null for a
	 * non-network URL, a parse failure or any exception, and an empty list when the count is
	 * absent.
	 */
	public static List<PayInfo> getPayChannel(String channelUrl) {

		InputStream is = null;
		List<PayInfo> payChannelInfos = null;

		if (!URLUtil.isNetworkUrl(channelUrl)) {

			return null;
		}
		try {
			URL url = new URL(channelUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setUseCaches(false);
			// Timeouts are in milliseconds: 100 s to connect and 300 s to read.
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(300000);
			conn.connect();
			is = conn.getInputStream();
			
			if (is == null) {
				
				return null;
			}
			// ParseXML reads the list itself, so this connection is done with.
			is.close();
			conn.disconnect();
			ParseXML parser = new ParseXML();
			try {
				// The parser fetches the URL again itself. A parse exception returns null.
				parser.parse(channelUrl);
			} catch (Exception e) {
				return null;
			}
			Properties pro = parser.getProps();

			int i;
			int iPaymentchannelSize = 0;
			// The "paymentchannels" count sets how many indexed entries are read. For example, "2"
			// reads paymentchannelid0/1, paymentchannelname0/1 and paymentchannelenable0/1.
			if ((pro.getProperty("paymentchannels") != null))
				iPaymentchannelSize = Integer.parseInt(pro
						.getProperty("paymentchannels"));
			payChannelInfos = new ArrayList<PayInfo>();
			for (i = 0; i < iPaymentchannelSize; i++) {
				PayInfo item = new PayInfo();
				if ((pro.getProperty("paymentchannelid" + i) != null))
					item.setPayChannelId(pro.getProperty("paymentchannelid" + i));
				item.setPayChannelName(pro.getProperty("paymentchannelname" + i));

				DDLLog.I(sdk.context, item.getPayChannelName(), TAG);
				if ((pro.getProperty("paymentchannelenable" + i) != null))
					item.setPayChannelEnable((Integer.parseInt(pro
							.getProperty("paymentchannelenable" + i)) == 1));
				payChannelInfos.add(item);
			}
			DDLLog.I(sdk.context, "共有多少支付渠道： " + payChannelInfos.size(), TAG);
		} catch (Exception e) {
			e.printStackTrace();
			payChannelInfos = null;
		}
		return payChannelInfos;
	}

	/**
	 * 获取URL
	 */
	private static String getApiUrl() {
		// Shows a sandbox toast on every call in sandbox mode, which means on each login request
		// and each user-page launch.
		if (isSandBox())
			Toast.makeText(
					getInstance().context,
					getInstance().context.getString(ResourceUtil.getStringId(sdk.context,
							"ddl_usersys_sandbox")), Toast.LENGTH_LONG).show();
		// The base URL is chosen by the sandbox flag. Endpoint names such as "Login" are appended
		// by callers.
		String url = isSandBox()
				? "http://test.sdk-host.example:83/api/"
				: "https://account.sdk-host.example:447/api/";
		Utils.showLogD(true, "====url:"+url);
		return url;
	}
	/**
	 * Package-level access used by the user-system pages; it returns null when nobody is logged
	 * in.
	 */
	UserInfo getUserInfo() {
		return userInfo;
	}

	void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * The host activity has to pass its activity results to this manager, or the Facebook share
	 * and invite callbacks never fire.
	 */
	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * Does nothing unless the path is non-empty and a callback is given. The image file is decoded
	 * into a bitmap and shared as a single photo, and only if the dialog can show photo content.
	 */
	public static void facebookShare(Activity context,final String sharePath,final FacebookCallback<Sharer.Result> facebookCallback){
		if (sharePath!=null&&sharePath.length()>0&&facebookCallback!=null) {
			
			ShareDialog fbShareDialog = new ShareDialog(context);
			fbShareDialog.registerCallback(callbackManager, facebookCallback);
			Utils.showLogD(isDebug, "facebookeShare sharePath:"+sharePath);
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				Bitmap image = BitmapFactory.decodeFile(sharePath);
				SharePhoto photo = new SharePhoto.Builder()
										.setBitmap(image)
										.build();
				SharePhotoContent fbShareContent = new SharePhotoContent.Builder()
														.addPhoto(photo)
														.build();
				
				fbShareDialog.show(fbShareContent);
	            Utils.showLogD(isDebug, "facebookeShare");
	            
			}
		}
	}
	
	
	
	/**
	 * Does nothing unless both URLs are non-empty and a callback is given. The invite is shown
	 * only if the dialog is available, and exceptions are logged, not thrown.
	 */
	public static void facebookInvite(Activity context,String appLinkUrl,String previewImageUrl,FacebookCallback<AppInviteDialog.Result> inviteCallback){
		try {
			if (appLinkUrl!=null&&appLinkUrl.length()>0&&previewImageUrl!=null&&previewImageUrl.length()>0&&inviteCallback!=null) {
				
				AppInviteDialog fbInviteDialog = new AppInviteDialog(context);
				fbInviteDialog.registerCallback(callbackManager, inviteCallback);
				
				if (AppInviteDialog.canShow()) {
					AppInviteContent content = new AppInviteContent.Builder()
							.setApplinkUrl(appLinkUrl)
							.setPreviewImageUrl(previewImageUrl)
							.build();
					fbInviteDialog.show(content);
					Utils.showLogD(true, "facebookInvite=="+"appLink:"+appLinkUrl+"\n====imageUrl:"+previewImageUrl);
				}
			}
		}catch (Exception e) {
			Utils.showLogD(isDebug, "facebookInvite Exception:"+e.getMessage());
			
		}
		
	}

	/**
	 * Returns the activity passed to init, or null before init.
	 */
	public Activity getContext() {
		return this.context;
	}

}
