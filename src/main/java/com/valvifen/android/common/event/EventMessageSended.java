/*
 * Notice that the message with the given eventId was sent; only the id is kept.
 */
package com.valvifen.android.common.event;

public class EventMessageSended {
	private String eventId;

	public EventMessageSended(String eventId, int resultCode, String resultMsg) {
		this.eventId = eventId;
	}

	public String getEventId() {
		return eventId;
	}
}
