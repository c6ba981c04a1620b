/*
 * Request to send one MessageItem, held as given.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.MessageItem;

public class EventMessageSendReq {
	private MessageItem message;

	public EventMessageSendReq(MessageItem message) {
		this.message = message;
	}

	public MessageItem getMessage() {
		return message;
	}
}
