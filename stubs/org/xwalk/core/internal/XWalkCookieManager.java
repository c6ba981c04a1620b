/*
 * Stand-in for Crosswalk (a web renderer, not served by any registry): its cookie store, which is
 * the WebView's CookieManager.
 */
package org.xwalk.core.internal;

import android.webkit.CookieManager;

public class XWalkCookieManager {

	public void removeAllCookie() {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
