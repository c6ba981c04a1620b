/*
 * Shares one item through ShareSDK. It initialises the SDK, fills ShareParams from every argument,
 * and hands them to the platform named by PLATFORM with the caller's listener attached.
 */
package com.valvifen.android.resource.util;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareUtil {
	// The platform the app shares to; the share's end comes back through the listener.
	private static final String PLATFORM = "Wechat";

	public static void showShare(PlatformActionListener listener, Context context, String title, String titleUrl,
			String text, String imageUrl, String url, String comment, String site, String siteUrl) {
		// Called on every share, so callers need no separate start-up step before getPlatform.
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setUrl(url);
		sp.setComment(comment);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		Platform platform = ShareSDK.getPlatform(PLATFORM);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
