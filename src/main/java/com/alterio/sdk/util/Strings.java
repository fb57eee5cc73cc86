package com.alterio.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Strings {
	private static final String TAG = "Strings";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * POSTs the fields form-encoded and parses the answer; null when the call or the parse fails.
	 * Blocking: call it off the main thread.
	 */
	public static JSONObject jsonWithContentsOfURL(String url, Map<String, String> data) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : data.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
			}
			return new JSONObject(post(url, body.toString()));
		} catch (Exception e) {
			Log.e(TAG, "jsonWithContentsOfURL " + url + ": " + e);
			return null;
		}
	}

	public static JSONObject jsonWithContentsOfURL(String url, JSONObject data) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			fields.put(key, data.optString(key));
		}
		return jsonWithContentsOfURL(url, fields);
	}

	/** A form value, URL-encoded as UTF-8; null reads "null". */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * POSTs a form-encoded body and returns the answer's body; throws on a failed call or an HTTP
	 * error status.
	 */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode());
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;)
			buffer.write(chunk, 0, n);
		in.close();
		return buffer.toString("UTF-8");
	}
}
