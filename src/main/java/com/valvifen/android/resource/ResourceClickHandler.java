/*
 * Turns a tap on a banner or a resource item into an activity start. Each method first builds an
 * Intent for ResourceWebViewerActivity with the item's url, title and id, then branches on one int
 * from the item: it sets the viewer's bottom-bar and loading flags, swaps the target to
 * ResourceSpecialActivity, or, for the credits store, rebuilds the URL from the application's
 * server address and token and swaps the target to CreditActivity. The credits branch needs a
 * non-empty token; without one a short toast is shown and nothing starts.
 */
package com.valvifen.android.resource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity;
import com.valvifen.android.resource.util.StringUtil;

public class ResourceClickHandler implements IConfig {

	public static void proc_banner_click(Context context, ResourcePostersLasest.Item item) {
		int resId = item.getResid();
		String title = item.getTitle();
		String url = item.getWeburl();
		int linktype = item.getLinktype();
		int restype = item.getRestype();
		String redirect = item.getRedirect();
		
		// These three extras are put before the branch and stay on the intent even when setClass
		// later changes its target, since setClass replaces only the component.
		Intent intent = new Intent(context, ResourceWebViewerActivity.class);
		intent.putExtra("WEBVIEW.URL", url);
		intent.putExtra("WEBVIEW.TITLE", title);
		intent.putExtra("WEBVIEW.RESID", resId);
		// linktype 1 shows the loading indicator without the bottom bar, 2 defers to restype, 3
		// opens the credits store, and any other value turns both flags off.
		if (linktype == 1) {
			intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
			intent.putExtra("WEBVIEW.LOADING.SHOW", true);
		} else if (linktype == 2) {
			// Within linktype 2, restype 1 shows the bottom bar, 2 opens ResourceSpecialActivity,
			// and anything else turns both flags off.
			if (restype == 1) {
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", true);
				intent.putExtra("WEBVIEW.LOADING.SHOW", false);
			} else if (item.getRestype() == 2) {
				intent.setClass(context, ResourceSpecialActivity.class);
			} else {
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
				intent.putExtra("WEBVIEW.LOADING.SHOW", false);
			}
		} else if (linktype == 3) {
			// The cast requires the application object to be a MyKidApplication; any other type
			// throws ClassCastException here.
			MyKidApplication application = (MyKidApplication) context.getApplicationContext();
			if (StringUtil.isNullOrEmpty(application.getToken())) {
				// The toast tells the user to log in first, and the early return skips
				// startActivity.
				Toast.makeText(context, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// For example, server S, token T and redirect R give
				// S/credits/storehome/index?accesstoken=T&timestamp=<millis>&redirect=R, R encoded as
				// a query value (its own '?', '&' and '=' escaped). The redirect parameter is added
				// only when redirect is non-empty.
				url = application.getApisServerURL()
						+ "/credits/storehome/index?accesstoken="
						+ application.getToken() + "&timestamp=" + System.currentTimeMillis()
						+ (StringUtil.isNullOrEmpty(redirect) ? "" : ("&redirect=" + Uri.encode(redirect, "/:")));
				// CreditActivity receives the built URL under "url" with fixed colour strings,
				// while the WEBVIEW.URL extra still holds the item's original weburl.
				intent.setClass(context, CreditActivity.class);
				intent.putExtra("navColor", "#0acbc1");
				intent.putExtra("titleColor", "#ffffff");
				intent.putExtra("url", url);
			}
		} else {
			intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
			intent.putExtra("WEBVIEW.LOADING.SHOW", false);
		}

		context.startActivity(intent);
	}

	/**
	 * Mirrors proc_banner_click with showstyle in place of linktype and doctype in place of
	 * restype: showstyle 1, 0 and 2 match linktype 1, 2 and 3.
	 */
	public static void proc_resource_click(Context context, ResourceItem item) {

		int resId = item.getId();
		String title = item.getTitle();
		String url = item.getWebUrl();
		int showstyle = item.getShowstyle();
		int doctype = item.getDoctype();

		String redirect = item.getRedirect();
		
		Intent intent = new Intent(context, ResourceWebViewerActivity.class);
		intent.putExtra("WEBVIEW.URL", url);
		intent.putExtra("WEBVIEW.TITLE", title);
		intent.putExtra("WEBVIEW.RESID", resId);
		if (showstyle == 1) {
			intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
			intent.putExtra("WEBVIEW.LOADING.SHOW", true);
		} else if (showstyle == 0) {
			// doctype 0 shows the bottom bar, 2 opens ResourceSpecialActivity, 3 shows only the
			// loading indicator, and 1 leaves both flag extras unset rather than false.
			if (doctype == 0) {
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", true);
				intent.putExtra("WEBVIEW.LOADING.SHOW", false);
			} else if (doctype == 1) {
				// opens the web viewer with only the url, title and resid extras
			} else if (doctype == 2) {
				intent.setClass(context, ResourceSpecialActivity.class);
			} else if (doctype == 3) {
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
				intent.putExtra("WEBVIEW.LOADING.SHOW", true);
			} else {
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
				intent.putExtra("WEBVIEW.LOADING.SHOW", false);
			}
		} else if (showstyle == 2) {
			MyKidApplication application = (MyKidApplication) context.getApplicationContext();
			if (StringUtil.isNullOrEmpty(application.getToken())) {
				Toast.makeText(context, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// With redirect "/goods/list?id=5", Uri.encode keeps '/' and ':' and gives
				// "/goods/list%3Fid%3D5", so the redirect cannot split the outer query; the
				// timestamp differs on every call.
				url = application.getApisServerURL()
						+ "/credits/storehome/index?accesstoken="
						+ application.getToken() + "&timestamp=" + System.currentTimeMillis()
						+ (StringUtil.isNullOrEmpty(redirect) ? "" : ("&redirect=" + Uri.encode(redirect, "/:")));
				
				intent.setClass(context, CreditActivity.class);
				intent.putExtra("navColor", "#0acbc1");
				intent.putExtra("titleColor", "#ffffff");
				intent.putExtra("url", url);
			}
		} else {
			intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
			intent.putExtra("WEBVIEW.LOADING.SHOW", false);
		}

		// Reached on every branch except the missing-token return.
		context.startActivity(intent);

	}

}
