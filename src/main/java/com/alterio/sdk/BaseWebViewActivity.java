package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterio.sdk.util.SharedPreferencesUtil;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An activity showing one page of the SDK's assets (the "uri" extra) in a WebView. The page calls
 * the activity's public methods through the JavaScript object "ddl":
 * ddl.call("method", JSON.stringify([args...])); the activity calls the page's functions with
 * nativeInvokeJS.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BaseWebViewActivity extends Activity {
	private static final String TAG = "BaseWebViewActivity";
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new PageBridge(), "ddl");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageFinished();
			}
		});
		setContentView(webView);
		loadUri(getIntent().getStringExtra("uri"));
	}

	/** Called when the page has loaded. */
	public void pageFinished() {
	}

	/** Calls the page's JavaScript function with the arguments as string literals. */
	public void nativeInvokeJS(String function, String... args) {
		StringBuilder js = new StringBuilder(function).append('(');
		for (int i = 0; i < args.length; i++)
			js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
		final String script = js.append(')').toString();
		Log.v(TAG, "nativeInvokeJS " + script);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}

	public void loadUri(String uri) {
		webView.loadUrl("file:///android_asset/" + uri);
	}

	public void close() {
		finish();
	}

	public String getValue(String key, String defValue) {
		return SharedPreferencesUtil.getValue(this, key, defValue);
	}

	public void saveValue(String key, String value) {
		SharedPreferencesUtil.saveValue(this, key, value);
	}

	/**
	 * The page's way in: runs the activity's public method of that name and argument count on the
	 * UI thread and answers its result ("" for none).
	 */
	class PageBridge {
		@JavascriptInterface
		public String call(String name, String argsJson) throws Exception {
			JSONArray json = new JSONArray(argsJson == null || argsJson.length() == 0 ? "[]" : argsJson);
			final Object[] args = new Object[json.length()];
			for (int i = 0; i < args.length; i++)
				args[i] = json.isNull(i) ? null : json.getString(i);
			final Method method = find(name, args.length);
			FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					return method.invoke(BaseWebViewActivity.this, args);
				}
			});
			if (Looper.myLooper() == Looper.getMainLooper())
				task.run();
			else
				runOnUiThread(task);
			Object result = task.get();
			return result == null ? "" : result.toString();
		}

		private Method find(String name, int argCount) {
			for (Method method : BaseWebViewActivity.this.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == argCount
						&& BaseWebViewActivity.class.isAssignableFrom(method.getDeclaringClass()))
					return method;
			}
			throw new IllegalArgumentException("no page method " + name + "/" + argCount);
		}
	}
}
