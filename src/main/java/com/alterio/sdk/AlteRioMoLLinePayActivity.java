/*
 * Shows a six-item product picker and, when an item is tapped, forwards that item's id, price and
 * coin count to AlteRioMoLPayWebActivity. The incoming intent extras are kept in bundle and
 * reused: molPayWeb adds the item keys to it and passes the whole bundle on. As a result, the web
 * activity also receives the server, game, user and channel extras this activity was started with.
 * Product data comes from resource arrays looked up by name on each tap.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alterio.sdk.util.ResourceUtil;

public class AlteRioMoLLinePayActivity extends Activity implements View.OnClickListener {
	private Bundle bundle = null;
	private Context mContext = null;
	
	// Item
	private String[] productIds;
	private int[] productPrices;
	private int[] productGamecoin; 
		
	private String productID;
	private int price;
	private int gamecoin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		showView();
	}
	private void showView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_mol_linepay_pay"), null);
		setContentView(mView);
		
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_1")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_2")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_3")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_4")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_5")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_third_linepay_item_6")).setOnClickListener(this);
		mView.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close")).setOnClickListener(this);
	}
	/**
	 * bundle is this activity's own extras object, and molPayWeb writes into it. Each tap
	 * therefore overwrites the item keys left by the previous tap.
	 */
	private void getIntentParam()
	{
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = this.getIntent().getExtras();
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
				if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_1")) 
				{
					productID = productIds[0];
					price = productPrices[0];
					gamecoin = productGamecoin[0];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_2")) 
				{
					productID = productIds[1];
					price = productPrices[1];
					gamecoin = productGamecoin[1];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_3")) 
				{
					productID = productIds[3];
					price = productPrices[3];
					gamecoin = productGamecoin[3];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_4")) 
				{
					productID = productIds[5];
					price = productPrices[5];
					gamecoin = productGamecoin[5];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_5")) 
				{
					productID = productIds[6];
					price = productPrices[6];
					gamecoin = productGamecoin[6];
				}else if (id == ResourceUtil.getId(mContext, "ddl_third_linepay_item_6")) 
				{
					productID = productIds[7];
					price = productPrices[7];
					gamecoin = productGamecoin[7];
				}else if (id == ResourceUtil.getId(mContext, "ddl_pay_switch_close")) { 
					productID = null;
					price = 0;
					this.finish();
				}
				// Launches only when price, coin count and product id are all set. For example,
				// item 2 with price 100 and gamecoin 1000 opens the web page with those values.
				// This activity is not finished, so it stays on the back stack.
				if(price > 0 && productID != null && gamecoin > 0){
					molPayWeb(price,gamecoin,productID);
				}
			}
		}
	}
	
	/**
	 * Stores the item under "mol_name_key", "mol_price_key" and "mol_gamecoin_key", which the web
	 * activity reads back (it reads at least the price).
	 */
	private void molPayWeb(int price, int gamecoin, String productID) {
		bundle.putString("mol_name_key", productID);
		bundle.putInt("mol_price_key", price);
		bundle.putInt("mol_gamecoin_key", gamecoin);
		Intent intent = new Intent();
		intent.setClass(AlteRioMoLLinePayActivity.this, AlteRioMoLPayWebActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
