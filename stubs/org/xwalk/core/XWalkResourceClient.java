/*
 * Stand-in for Crosswalk (a web renderer, not served by any registry): the page-load callbacks an
 * XWalkView makes from its WebViewClient and WebChromeClient.
 */
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}

	// The callback takes true to go on despite the error, false to cancel the load.
	public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
		callback.onReceiveValue(false);
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}
}
