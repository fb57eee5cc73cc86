/*
 * Lists the payment channels passed in the extras as an expandable list and routes a tapped
 * channel either to a payment activity or to a BluePay card payment. onCreate runs getIntentParam,
 * initData and initView in that order: the extras and context feed the list data, and initView can
 * only attach the adapter that initData built. The extras bundle is shared state: the click
 * handler writes the chosen channel under channelname_key and the routes forward the whole bundle.
 * For BluePay card channels it instead builds an order id from the extras and calls BluePay
 * directly, with BluePayCallback as the listener.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bluepay.pay.BluePay;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlteRioPaywaySwitchActivity extends Activity {
	/**
	 * Extras of the launching intent; click handling adds channelname_key to it, and each activity
	 * route forwards it whole.
	 */
	private Bundle bundle = null;
	private Context mContext = null;
	private UserInfo mUserInfo = null;
	/**
	 * Read once from the extras; bluePayCard joins these into the order id.
	 */
	private String serverId = null;
	private String gameCode = null;
	private String extraData = null;
	/**
	 * Value of sandbox_key; bluePayCard turns it into the last part of the order id.
	 */
	private boolean sandbox = false;
	/**
	 * Channel names in display order; initData turns them into group headers and children.
	 */
	private ArrayList<String> channels = null;

	/**
	 * List data built by initData: first holds one header drawable id per group, and second maps
	 * each header's position to one of the three per-provider child lists.
	 */
	ExpandableListAdapter adapter;
	List<Integer> first;
	Map<Integer, List<ExpandableListChildItem>> second;
	List<ExpandableListChildItem> googleSecond;
	List<ExpandableListChildItem> bluepaySecond;
	List<ExpandableListChildItem> molSecond;

 	private ImageView close = null;
	private BluePay mBluePay;
	
    /**
     * Passed to every BluePay card payment call; created in getIntentParam with this activity.
     */
    private BluePayCallback callback;
	/**
	 * Sent to BluePay as the product name in each card payment.
	 */
	private String propsName = "alterio";
	public static String transationId="";
	/**
	 * Set to the user's id in bluePayCard right before each card payment.
	 */
	public static String customId;
	private String channelName = "";

	private String sign = "YOUR_SIGN_KEY";
	private ExpandableListView expandableListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Requesting no title must come before any content is added; setContentView runs later, in
		// initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// initData needs mContext and channels from getIntentParam, and initView attaches the list
		// only when initData has created the adapter.
		getIntentParam();
		initData();
		initView();

	}

	private void getIntentParam() {
		bundle = getIntent().getExtras();
		mContext = AlteRioSDK.getInstance().getContext();
		// A missing string key leaves its field null, and a missing sandbox_key reads as false.
		mUserInfo = (UserInfo) bundle
				.getSerializable("userinfo_key");
		serverId = bundle.getString("server_id_key");
		gameCode = bundle.getString("game_code_key");
		extraData = bundle.getString("extra_date_key");
		sandbox = bundle.getBoolean("sandbox_key");
		callback =new BluePayCallback(this);
		channels = bundle.getStringArrayList("channel_key");
		Utils.showLogE(AlteRioSDK.isDebug, channels.toString());
		expandableListView = new ExpandableListView(mContext);
		

	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "ddl_payswitch"), null);
		setContentView(view);

		expandableListView = (ExpandableListView) findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_list"));

		// Removes the default group arrow and sets a transparent selector, so taps draw no
		// highlight.
		expandableListView.setGroupIndicator(null);
		expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		expandableListView.setVerticalScrollBarEnabled(false);
		close = (ImageView) view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close"));

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// adapter is null when the extras held no channel list, which leaves the list empty and
		// without a click listener.
		if (adapter != null) {
			expandableListView.setAdapter(adapter);
			expandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// The tapped child is compared with each route name in turn, and only
							// the first equal one runs.
							if (adapter.getChild(groupPosition, childPosition)
									.equals("google")) {
								googlePay();
							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepaylinepay")) {
								// BluePay branches also record channelName, which picks the
								// activity in bluePay or the card type in bluePayCard; the mol
								// branches set only the bundle key.
								bundle.putString("channelname_key", "bluepaylinepay");
								channelName = "bluepaylinepay";
								bluePay(channelName);

							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepaytruemoney")) {
								bundle.putString("channelname_key", "bluepaytruemoney");
								channelName = "bluepaytruemoney";
								bluePayCard(channelName);
							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepay12call")) {
								bundle.putString("channelname_key", "bluepay12call");
								channelName = "bluepay12call";
								bluePayCard(channelName);

							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepayhappy")) {
								bundle.putString("channelname_key", "bluepayhappy");
								channelName = "bluepayhappy";
								bluePayCard(channelName);

							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepaysms")) {
								bundle.putString("channelname_key", "bluepaysms");
								channelName = "bluepaysms";
								bluePay(channelName);

							} else if (adapter.getChild(groupPosition,
									childPosition).equals("bluepaybank")) {
								bundle.putString("channelname_key", "bluepaybank");
								channelName = "bluepaybank";
								bluePay(channelName);

							} else if (adapter.getChild(groupPosition,
									childPosition).equals("12call")) {
								bundle.putString("channelname_key", "12call");
								// 12call, dtachappy, truemoney and molpoints all open the same web
								// activity and differ only in the channelname_key value they
								// forward.
								molPay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("dtachappy")) {
								bundle.putString("channelname_key", "dtachappy");
								molPay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("truemoney")) {
								bundle.putString("channelname_key", "truemoney");
								molPay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("molpoints")) {
								bundle.putString("channelname_key", "molpoints");
								molPay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("linepay")) {
								bundle.putString("channelname_key", "linepay");
								molLinePay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("mpay")) {
								bundle.putString("channelname_key", "mpay");
								molLinePay();
							}else if (adapter.getChild(groupPosition,
									childPosition).equals("psms")) {
								bundle.putString("channelname_key", "psms");
								molSMSPay();
							}
							// Returning true marks the child click as handled.
							return true;
						}
					});
		}
	}
	protected void molPay() {
		// Each route copies the current bundle, including the channelname_key just written, into a
		// new intent; nothing starts when there were no extras.
		if (bundle != null) {
			Intent mIntent = new Intent(this, AlteRioMoLPayWebActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}
	protected void molSMSPay() {
		if (bundle != null) {
			Intent mIntent = new Intent(this, AlteRioMolPaySMSActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}
	protected void molLinePay() {
		if (bundle != null) {
			Intent mIntent = new Intent(this, AlteRioMoLLinePayActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}

	private void googlePay() {
		if (bundle != null) {
			Intent mIntent = new Intent(this, AlteRioGooglePayActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}

	private void bluePay(String channel) {
		Class classname = null;
		// Maps the three non-card BluePay channels to their activities; apart from channelname_key
		// the bundle is forwarded unchanged.
		if (channel.equals("bluepaysms") && bundle != null) {
			classname = AlteRioBluePaySMSActivity.class;

		} else if (channel.equals("bluepaylinepay") && bundle != null) {
			classname = AlteRioBluePayLinePayActivity.class;
		} else if (channel.equals("bluepaybank") && bundle != null) {
			classname = AlteRioBluePayBankActivity.class;
		}
		Intent mIntent = new Intent(this, classname);
		mIntent.putExtras(bundle);
		startActivity(mIntent);

	}

	private void bluePayCard(String channel) {
		 // Nothing happens unless a non-empty game code and a user are present.
		 if(gameCode != null && gameCode.length() > 0){
		    	if(mUserInfo != null){
		    		customId = mUserInfo.getUserId();
		    		int intSandbox;
		    		// Sandbox mode writes 0 and live mode writes 1 as the last part of the order
		    		// id.
		    		if (sandbox) {
		    			intSandbox = 0;
		    		} else {
		    			intSandbox = 1;
		    		}
		    		long timeStamp = System.currentTimeMillis();
		    		// Example: serverId "s1", time 1234, extraData "x", gameCode "g", not sandbox
		    		// gives "s1_1234_x_g_a_1". transationId and customId are static, so the last
		    		// order is visible to other classes.
		    		transationId = serverId + "_" + timeStamp + "_" + extraData + "_" + gameCode + "_" + "a" + "_" + intSandbox;
					  Utils.showLogE(AlteRioSDK.isDebug, "bluepay orderid="+transationId);
					    // Each card channel calls payByCashcard with the same ids, product name
					    // and listener, and differs only in the card type string: truemoney,
					    // 12call or happy.
					    mBluePay =BluePay.getInstance();
					    if (channel.equals("bluepaytruemoney")){
					    	mBluePay.payByCashcard(this, customId+"",
									transationId + "", propsName, "truemoney", "", null,
									callback);   
					    	 Utils.showLogE(AlteRioSDK.isDebug, "bTrueMoney method： customId:"+customId+"--transationId："+transationId);
						} else if(channel.equals("bluepay12call")){
							mBluePay.payByCashcard(this, customId+"",
									String.valueOf(transationId), propsName, "12call", "", null, callback) ;
						       Utils.showLogE(AlteRioSDK.isDebug, "b12Call method： customId:"+customId+"--transationId："+transationId);
						}else if(channel.equals("bluepayhappy")){
							mBluePay.payByCashcard(this, customId+"",
									String.valueOf(transationId), propsName, "happy", "", null, callback);   
							  Utils.showLogE(AlteRioSDK.isDebug, "bHappy method： customId:"+customId+"--transationId："+transationId);
						}
		    	}  
		    }
	
	}

	
	/**
	 * Group headers go into first in the order google, bluepay and mol appear in channels. Each
	 * child list in second is keyed by the position of its own header.
	 */
	private void initData() {
		// When channels is null, no lists and no adapter are created.
		if(channels!=null){
		first = new ArrayList<Integer>();
		googleSecond = new ArrayList<ExpandableListChildItem>();
		bluepaySecond = new ArrayList<ExpandableListChildItem>();
		molSecond = new ArrayList<ExpandableListChildItem>();
		second = new HashMap<Integer, List<ExpandableListChildItem>>();
		// Example: channels [mol, google, 12call] gives first = [mol header, google header] and
		// second = {0: molSecond, 1: googleSecond}, with 12call added to molSecond. A child may
		// come before its header because it goes into the shared list object, but children of a
		// provider whose header never appears are never mapped in second. Unknown names are
		// skipped.
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).equals("google")) {
				// The key is first.size() taken before the add, so it equals the header's index. A
				// repeated google entry adds a second header that points at the same list and puts
				// a second child into it.
				second.put(first.size(), googleSecond);
				first.add(ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_google"));
				ExpandableListChildItem googleChild = new ExpandableListChildItem(
						"google", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_gp_child"));
				googleSecond.add(googleChild);
			} else if (channels.get(i).equals("bluepay")) {
				second.put(first.size(), bluepaySecond);
				first.add(ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_bluepay"));

			} else if (channels.get(i).equals("bluepaytruemoney")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepaytruemoney", ResourceUtil
								.getDrawableId(mContext, "ddl_pay_txt_truemoney"));
				bluepaySecond.add(bluepayChild);

			} else if (channels.get(i).equals("bluepay12call")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepay12call", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_12call"));
				bluepaySecond.add(bluepayChild);

			} else if (channels.get(i).equals("bluepayhappy")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepayhappy", ResourceUtil
								.getDrawableId(mContext, "ddl_pay_txt_happy"));
				bluepaySecond.add(bluepayChild);

			} else if (channels.get(i).equals("bluepaysms")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepaysms", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_sms"));
				bluepaySecond.add(bluepayChild);

			} else if (channels.get(i).equals("bluepaylinepay")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepaylinepay", ResourceUtil.getDrawableId(mContext,
								"ddl_pay_txt_linepay"));
				bluepaySecond.add(bluepayChild);

			} else if (channels.get(i).equals("bluepaybank")) {
				ExpandableListChildItem bluepayChild = new ExpandableListChildItem(
						"bluepaybank", ResourceUtil.getDrawableId(mContext,
								"ddl_pay_txt_bank"));
				bluepaySecond.add(bluepayChild);

			}else if (channels.get(i).equals("mol")) {
				second.put(first.size(), molSecond);
				first.add(ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_mol"));

			}	else if (channels.get(i).equals("moltruemoney")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"truemoney", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_truemoney"));
				molSecond.add(molChild);
			}	else if (channels.get(i).equals("12call")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"12call", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_12call"));
				molSecond.add(molChild);
			} else if (channels.get(i).equals("dtachappy")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"dtachappy", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_dtachappy"));
				molSecond.add(molChild);
			}else if (channels.get(i).equals("molpoints")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"molpoints", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_molpoints"));
				molSecond.add(molChild);
			}else if (channels.get(i).equals("molpsms")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"psms", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_easy2pay"));
				molSecond.add(molChild);
			}else if (channels.get(i).equals("mollinepay")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"linepay", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_linepay"));
				molSecond.add(molChild);
			}else if (channels.get(i).equals("molmpay")) {
				ExpandableListChildItem molChild = new ExpandableListChildItem(
						"mpay", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_mpay"));
				molSecond.add(molChild);
			}

		}
		// Built only after the loop, so the adapter sees the finished headers and the map from
		// position to children.
		adapter = new ExpandableListAdapter(mContext, first, second);
		}
	}
	
}
