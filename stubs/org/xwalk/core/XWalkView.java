/*
 * Stand-in for Crosswalk (a web renderer, not served by any registry): an android.webkit.WebView
 * with Crosswalk's load, clients, history and JavaScript interface calls.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;

public class XWalkView extends WebView {
	private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
	private XWalkUIClient uiClient = new XWalkUIClient(this);
	private final StringBuilder shims = new StringBuilder();
	private boolean failed;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				failed = false;
				evaluateJavascript(shims.toString(), null);
				resourceClient.onLoadStarted(XWalkView.this, url);
				uiClient.onPageLoadStarted(XWalkView.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				evaluateJavascript(shims.toString(), null);
				resourceClient.onLoadFinished(XWalkView.this, url);
				uiClient.onPageLoadStopped(XWalkView.this, url,
						failed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				failed = true;
				resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				resourceClient.onReceivedSslError(XWalkView.this, proceed -> {
					if (proceed) {
						handler.proceed();
					} else {
						handler.cancel();
					}
				}, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				resourceClient.onProgressChanged(XWalkView.this, newProgress);
			}

			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
				uiClient.openFileChooser(XWalkView.this, uri -> callback.onReceiveValue(uri == null ? null : new Uri[] { uri }),
						TextUtils.join(",", params.getAcceptTypes()), String.valueOf(params.isCaptureEnabled()));
				return true;
			}
		});
	}

	// A null content loads the url; "javascript:" urls run in the current page.
	public void load(String url, String content) {
		if (content != null) {
			loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
		} else if (url.startsWith("javascript:")) {
			evaluateJavascript(url.substring("javascript:".length()), null);
		} else {
			loadUrl(url);
		}
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	public void setUIClient(XWalkUIClient client) {
		uiClient = client;
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return new XWalkNavigationHistory(this);
	}

	public void onDestroy() {
		destroy();
	}

	/*
	 * WebView exposes only methods carrying android's own annotation, so the object is reached
	 * through a Bridge registered as name + "_bridge", and each page gets a script defining
	 * window.name with one function per method carrying org.xwalk.core.JavascriptInterface.
	 */
	@Override
	public void addJavascriptInterface(Object object, String name) {
		shims.append("window.").append(name).append("={");
		for (Method m : object.getClass().getMethods()) {
			if (m.isAnnotationPresent(JavascriptInterface.class)) {
				shims.append(m.getName()).append(":function(){return window.").append(name).append("_bridge.call('")
						.append(m.getName()).append("',JSON.stringify([].slice.call(arguments)));},");
			}
		}
		shims.append("};");
		super.addJavascriptInterface(new Bridge(object), name + "_bridge");
	}

	public static class Bridge {
		private final Object target;

		Bridge(Object target) {
			this.target = target;
		}

		// args is a JSON array of the call's arguments; the result comes back as a string.
		@android.webkit.JavascriptInterface
		public String call(String method, String args) throws Exception {
			JSONArray a = new JSONArray(args);
			for (Method m : target.getClass().getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (m.getName().equals(method) && types.length == a.length() && m.isAnnotationPresent(JavascriptInterface.class)) {
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						values[i] = value(types[i], a, i);
					}
					m.setAccessible(true);
					Object r = m.invoke(target, values);
					return r == null ? null : String.valueOf(r);
				}
			}
			throw new NoSuchMethodException(method);
		}

		private static Object value(Class<?> type, JSONArray a, int i) throws JSONException {
			if (type == boolean.class) {
				return a.getBoolean(i);
			} else if (type == int.class) {
				return a.getInt(i);
			} else if (type == String[].class) {
				JSONArray items = a.getJSONArray(i);
				String[] s = new String[items.length()];
				for (int j = 0; j < s.length; j++) {
					s[j] = items.getString(j);
				}
				return s;
			}
			return a.isNull(i) ? null : a.getString(i);
		}
	}
}
