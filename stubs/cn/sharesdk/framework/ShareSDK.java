/*
 * Stand-in for ShareSDK (social sharing service, not served by any registry): hands out platforms
 * whose shares complete at once through their listener, with no network.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	// Nothing to set up: the stand-in's platforms need no keys or servers.
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
