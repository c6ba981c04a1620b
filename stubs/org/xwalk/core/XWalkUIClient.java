/*
 * Stand-in for Crosswalk (a web renderer, not served by any registry): the page and file-chooser
 * callbacks an XWalkView makes from its WebViewClient and WebChromeClient.
 */
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {

	public enum LoadStatus {
		FINISHED, FAILED
	}

	public XWalkUIClient(XWalkView view) {
	}

	public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		uploadFile.onReceiveValue(null);
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}
}
