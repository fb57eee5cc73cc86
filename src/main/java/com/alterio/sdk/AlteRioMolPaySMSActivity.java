/*
 * Presents a layout of four SMS price items and a close button, and turns a tap into a product
 * choice. onCreate first takes the SDK context and the launching extras, then inflates the layout
 * and makes this activity the click listener for all five views. onClick reads parallel product
 * id, price and game-coin arrays from resources and copies one entry of each into fields. When all
 * three are set and positive, it calls molPayWeb, which writes the choice into the received extras
 * bundle and starts AlteRioMoLPayWebActivity with it, so every incoming extra is passed along.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alterio.sdk.util.ResourceUtil;

/**
 * Shows the SMS price tiers and forwards the chosen product to AlteRioMoLPayWebActivity along with
 * the incoming extras.
 */
public class AlteRioMolPaySMSActivity extends Activity implements View.OnClickListener {


	/**
	 * Extras of the launching intent; molPayWeb adds the product keys to this same object before
	 * forwarding it.
	 */
	private Bundle bundle = null;
	private Context mContext = null;
	/**
	 * Last selection made in onClick; molPayWeb reads these fields when building the forwarded
	 * extras.
	 */
	private String productID;
	private int price;
	private int gamecoin;
	private String [] productIds;
	private int[] productPrices;
	private int[]  productGamecoin;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getIntentParam must run first: showView inflates the layout and resolves ids through
    	// mContext, which stays null until then.
    	getIntentParam();    	
    	showView();
        
       
    }
    
    private void showView() {
    	 LayoutInflater inflater = (LayoutInflater) mContext
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	 // The layout and the view ids are resolved from resource names through ResourceUtil.
    	 View view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_third_sms"), null);
         setContentView(view);
         
         View item1 = view.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_1"));
         item1.setOnClickListener(this);
         
         View item2 = view.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_2"));
         item2.setOnClickListener(this);
         
         View item3 = view.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_3"));
         item3.setOnClickListener(this);
         
         View item4 = view.findViewById(ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_4"));
         item4.setOnClickListener(this);
         
         View close = view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close"));
         close.setOnClickListener(this);
       
         
    }
	private void getIntentParam() {
		mContext = AlteRioSDK.getInstance().getContext();
     	bundle = getIntent().getExtras();   
		
	}
  
    @Override
    public void onClick(View v) {
		// The three arrays are read again on every click and are used in parallel, so one index
		// picks the id, price and coin amount of the same product.
		productIds = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_productid"));
		productPrices = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_price"));
		productGamecoin = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_third_pay_gamecoin"));

        if(productIds==null || productPrices==null ||productIds.length<0 || productPrices.length<0){
        	return;
        }
		int id = v.getId();
		if (id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_1")) {
			productID = productIds[0];
			price = productPrices[0];
			gamecoin = productGamecoin[0];
		} else if ((id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_2"))) {			
			productID = productIds[2];
			price = productPrices[2];
			gamecoin = productGamecoin[2];
		}  else if ((id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_3"))) {			
			productID = productIds[3];
			price = productPrices[3];
			gamecoin = productGamecoin[3];
		} else if ((id == ResourceUtil.getId(mContext, "ddl_third_pay_sms_item_4"))) {			
			productID = productIds[4];
			price = productPrices[4];
			gamecoin = productGamecoin[4];
		}else if ((id == ResourceUtil.getId(mContext, "ddl_pay_switch_close"))) {			
			productID = null;
			price =0;
			finish();
		}
		if(price>0 && productID!=null && gamecoin>0){
			molPayWeb(price, gamecoin, productID); 
		}
		
    }
    
   private void molPayWeb(int molPrice, int molGamecoin ,String molProductId) {
    	
		// The keys are added to the received bundle in place, so the web activity gets them
		// together with all the original extras.
		bundle.putString("mol_name_key", productID);
		bundle.putInt("mol_price_key", price);
		bundle.putInt("mol_gamecoin_key", gamecoin);

		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, AlteRioMoLPayWebActivity.class);
	    this.startActivity(intent);        
  }
    
   
}
