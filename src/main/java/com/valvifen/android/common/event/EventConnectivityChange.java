/*
 * Immutable snapshot of network state, with the same three flags that MainerApplication keeps:
 * active, wifi and mobile.
 */
package com.valvifen.android.common.event;

public class EventConnectivityChange {
	private boolean active;
	private boolean wifi;
	private boolean mobile;

	public EventConnectivityChange(boolean active, boolean wifi, boolean mobile) {
		this.active = active;
		this.wifi = wifi;
		this.mobile = mobile;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isWifi() {
		return wifi;
	}

	public boolean isMobile() {
		return mobile;
	}
}
