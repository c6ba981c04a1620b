/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the device's model, maker,
 * system version and Android id.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DevMan {

	private final Context m_context;

	public DevMan(Context context) {
		m_context = context;
	}

	public String getAndroidID() {
		return Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceInfo() {
		return Build.MODEL + " (" + Build.DEVICE + ")";
	}

	public String getVendorInfo() {
		return Build.MANUFACTURER + " " + Build.BRAND;
	}

	public String getVersionInfo() {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}
}
