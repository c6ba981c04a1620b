/*
 * Carries a client id string to whoever handles the event.
 */
package com.valvifen.android.common.event;

public class EventUpdateClientId {
	private String clientid;

	public EventUpdateClientId(String clientid) {
		this.clientid = clientid;
	}

	public String getClientid() {
		return clientid;
	}
}
