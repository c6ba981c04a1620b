/*
 * Event carrying one received MessageItem, held as given.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.MessageItem;

public class EventMessageReceive {
	private MessageItem message;

	public EventMessageReceive(MessageItem message) {
		this.message = message;
	}

	public MessageItem getMessage() {
		return message;
	}
}
