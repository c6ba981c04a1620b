/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the wifi card's address
 * and IP through WifiManager.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiMan {

	private final WifiManager m_wifi;

	public WifiMan(Context context) {
		m_wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public String getMacAddress() {
		return m_wifi.getConnectionInfo().getMacAddress();
	}

	// WifiInfo holds the IPv4 address as an int, lowest byte first
	public String getIpAddress() {
		int ip = m_wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
