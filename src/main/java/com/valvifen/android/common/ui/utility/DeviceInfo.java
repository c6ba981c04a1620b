/*
 * Static helpers that read device identifiers and the app's version from Android system services,
 * each taking a Context to reach them.
 */
package com.valvifen.android.common.ui.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty device id becomes ""; otherwise the id is fetched a second time to be
		// returned.
		return !TextUtils.isEmpty(tm.getDeviceId()) ? tm.getDeviceId() : "";
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	// The app's versionName, as the web pages are told it.
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

}
