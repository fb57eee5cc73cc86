// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_ADDED_PAYMENT_INFO = "fb_mobile_add_payment_info";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
