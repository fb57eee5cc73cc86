package com.alterio.sdk.gpPayUtil;

import android.os.AsyncTask;
import android.util.Log;

import com.alterio.sdk.util.Strings;

/**
 * POSTs form data to a URL off the main thread; the result is the answer's body, or "" when the
 * call fails.
 */
public class PostAsync extends AsyncTask<Void, Void, String> {
	private String uri;
	private String postData;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return Strings.post(uri, postData);
		} catch (Exception e) {
			Log.e("PostAsync", uri + ": " + e);
			return "";
		}
	}
}
