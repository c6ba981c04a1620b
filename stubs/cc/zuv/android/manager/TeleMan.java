/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the phone's identity
 * through TelephonyManager.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TeleMan {

	private final TelephonyManager m_telephony;

	public TeleMan(Context context) {
		m_telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceID() {
		return m_telephony.getDeviceId();
	}
}
