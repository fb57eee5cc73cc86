/*
 * Connects the Unity game to the AlteRio account and payment SDK, and adds Facebook sharing plus
 * Kochava and Google Analytics tracking. init() must run first: it configures the SDK, caches the
 * channel list and registers callbacks that send tracking events on registration. login() stores
 * the signed-in user in the static userInfos and reports it to Unity through SDKManager messages.
 * enterGame() copies the server and role ids from SDKManager into fields. Both pay paths read
 * userInfos, serverid and roleid, so they need a prior login and enterGame; before enterGame they
 * pass empty strings.
 */
package com.alterio.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.alterio.common.inface.SDKEnterGameInterface;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.data.UserInfo;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SDKInterfaceImpl implements SDKInterface, SDKEnterGameInterface {

    /**
     * This is set only by a successful login and cleared by the SDK's logout. While it is null,
     * pay() and shiyuan_pay() do nothing.
     */
    public static UserInfo userInfos;

    /**
     * AppId, 登录官网注册应用。
     */
    private final static String APP_ID = "YOUR_APP_ID";


    /**
     * AppKey, 登录官网注册应用。
     */
    private final static String APP_KEY = "YOUR_APP_KEY";

    private static final String GOOGLE_ANALYTICS = "YOUR_GOOGLE_ANALYTICS_ID";

    private static final String KochavaKey = "YOUR_KOCHAVA_KEY";

    /**
     * Channel list parsed from the SDK's channelUrl in initSDK; it stays null until init() runs
     * and is passed unchanged to AlteRioSDK.pay.
     */
    ArrayList<String> channel = null;

    /**
     * Role context filled by enterGame and read by both pay methods; a payment made before
     * enterGame sends empty server and role ids.
     */
    String userid = "";
    String serverid = "";
    String roleid = "";
    @Override
    public void enterGame() {
        //进入游戏调用
        userid = SDKManager.puid; //角色所在用户ID
        serverid = String.valueOf(SDKManager.serverid);  //角色所在服务器ID
        roleid = SDKManager.roleid; //角色ID
    }

    @Override
    public void init() {
        //初始化SDK
        initSDK();
        //Google Analyze Trace
        initGoogleAnalytic();
    }

    private void initGoogleAnalytic() {
        // Only obtains the tracker for the configured property id; the result is not kept, and
        // later events go through EasyTracker in googleAnalytic.
        GoogleAnalytics.getInstance(UnityPlayer.currentActivity).getTracker(GOOGLE_ANALYTICS);
        Log.d("alterio", "=====Google analyics初始化");
    }

    private void initSDK() {
        Log.d("Unity","SDKInterfaceImpl--initSDK");
        // The sandbox flag is set before init so it is already in place when the SDK initialises.
        AlteRioSDK.setSandbox(false);
        /*****************************************初始化*******************************************************************/
        AlteRioSDK.init(UnityPlayer.currentActivity, APP_ID, APP_KEY,KochavaKey,null);
        // Read after init returns; the list parsed from it is cached in channel and reused by
        // every pay() call.
        String channelUrl = AlteRioSDK.channelUrl;
        channel =  AlteRioSDK.getChannel(channelUrl);
        AlteRioSDK.setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //游戏屏幕方向
        /*****************************************注册回调************************************************************/
        AlteRioSDK.setLoginRegisterCallback(new LoginRegisterCallback() {
            @Override
            public void normalRegisterSuccess(String uid) {
                //平台注册，Trace Event
                Log.d("alterio","=====Analytic normal register");
                EventStatistics.sendMsg("wjzc","uid"+uid);
                EventStatistics.sendMsg("wjzcall","uid"+uid);
            }

            @Override
            public void facebookRegisterSuccess(boolean isNewRegister, UserInfo userInfo) {
                //facebook注册，Trace Event
                if(isNewRegister) {
                    Log.d("Unity","=====Analytic facebook register");
                    EventStatistics.sendMsg("wjfbzc","uid"+userInfo.getUserId());
                    EventStatistics.sendMsg("wjzcall","uid"+userInfo.getUserId());
                }
            }
        });
        // The Facebook SDK is initialised last, after the AlteRio callbacks are registered.
        FacebookSdk.sdkInitialize(UnityPlayer.currentActivity);
    }

    @Override
    public void login() {
        Log.d("Unity","SDKInterfaceImpl---login");
        AlteRioSDK.login(new LoginCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                // Stored before Unity is notified. The message joins id, name and token with
                // "&@&", so id 42, name bob and token t give "42&@&bob&@&t".
                userInfos = userInfo;
                // 用户登录成功，根据需要进行下一步登录操作
                SDKManager.sendUnityMessage("OnMessageTH", userInfo.getUserId() + "&@&" + userInfo.getUserName() + "&@&" + userInfo.getToken());
                Log.d("Unity","SDKInterfaceImpl--loginSuccess()--userId："+userInfo.getUserId()+"--userName："+userInfo.getUserName());
                EventStatistics.sendMsg("wjpuid","uid"+userInfo.getUserId());
            }

            @Override
            public void loginFailed() {
                // 登录失败
            }

            @Override
            public void logout() {
                // SDK内部登出，请处理登出逻辑，回到首界面
                Log.d("Unity","SDKInterfaceImpl---logout");
                // Cleared before Unity is told about the logout, so pay requests after this point
                // do nothing.
                userInfos = null;
                SDKManager.sendUnityMessage("OnMessageLogout", "");
            }

            @Override
            public void visitorBindSuccess(String uid) {
                // 游客绑定成功
            }
        });
    }

    @Override
    public void logout() {

    }

    @Override
    public void pay(int money, Context context) {
        Log.d("Unity","SDKInterfaceImpl---pay");
        // 进行支付操作，需要登录后调用
        if (userInfos != null && !UserSystemActivity.USERTYPE_VISITOR.equals(userInfos.getUserType())) {
            AlteRioSDK.pay(channel, userInfos, serverid, roleid);
            Log.e("Unity", "SDKInterfaceImpl pay()====roleid:"+ roleid);
        } else if (userInfos != null && UserSystemActivity.USERTYPE_VISITOR.equals(userInfos.getUserType())) {
            //提示游客绑定
            AlteRioSDK.showBindAccount();
        }
    }

    @Override
    public void shiyuan_pay(int moeny, int payItemId, String payChannel,Context context) {
        Log.d("Unity","SDKInterfaceImpl---shiyuan_pay");
        String puid = SDKManager.puid;
        // Same login and visitor checks as pay(), but the caller's payChannel, amount and item id
        // are passed through in place of the cached channel list.
        if (userInfos != null && !UserSystemActivity.USERTYPE_VISITOR.equals(userInfos.getUserType())) {
            AlteRioSDK.shiyuan_pay(payChannel, moeny, userInfos, serverid, roleid, payItemId);
            Log.e("Unity", "SDKInterfaceImpl 十元购====roleid:"+roleid+" channel:"+payChannel+" money:"+moeny+" payItemid"+payItemId);
        } else if (userInfos != null && UserSystemActivity.USERTYPE_VISITOR.equals(userInfos.getUserType())) {
            //提示游客绑定
            AlteRioSDK.showBindAccount();
        }
    }

    @Override
    public void changeAccount() {

    }

    @Override
    public void expandMessage(int code) {
    }

    @Override
    public void facebookShare(Bundle bundle) {
        Log.d("Unity","SDKInterfaceImpl---fbShare");
        // The share source comes from the DDL_URLPATH entry of the bundle; a missing key yields
        // null.
        String src = bundle.getString("DDL_URLPATH");
        AlteRioSDK.facebookShare(UnityPlayer.currentActivity, src, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
                Log.d("Unity","===fb share onCancel");
            }
            @Override
            public void onError(FacebookException error) {
                Log.d("Unity","===fb share FacebookException:" + error.getMessage());
            }
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("Unity","===fb share success");
                // Only success reports back to Unity; cancel and error are just logged, so the
                // game gets no completion message for them.
                SDKManager.sendUnityMessage("OnShareCompleted", "true");
            }

        });
    }

    @Override
    public void eventTrack(Bundle bundle) {
        // One event_name/event_value pair from the bundle is forwarded first to Kochava, then to
        // Google Analytics.
        kochavaTrack(bundle);
        googleAnalytic(bundle);
    }

    private void googleAnalytic(Bundle bundle) {
        String eventName = bundle.getString("event_name");
        String eventValue = bundle.getString("event_value");
        try {
            EasyTracker easyTracker = EasyTracker.getInstance(UnityPlayer.currentActivity);
            // Sent under the fixed category "LoveDance", with the name as action and the value as
            // label. Any exception is swallowed, so a tracking failure never reaches the game, and
            // the log line runs either way.
            easyTracker.send(MapBuilder.createEvent("LoveDance", eventName, eventValue, null).build());
        }catch (Exception e){}
        Log.d("Unity","======googleAnalytic====eventName:"+eventName+"====eventValue:"+eventValue);
    }

    /*************************************************Kochava*********************************************************************************/
    private void kochavaTrack(Bundle bundle){
        String eventName = bundle.getString("event_name");
        String eventValue = bundle.getString("event_value");
        // Kochava tracking is skipped without notice when the SDK has no tracker instance.
        if(AlteRioSDK.kTracker!=null){
            AlteRioSDK.kTracker.event(eventName,eventValue);
            Log.d("Unity","======Kochava====eventName:"+eventName+"====eventValue:"+eventValue);
        }
    }

}
