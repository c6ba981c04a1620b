/*
 * Reply to a message send; the two-argument form passes a null eventId.
 */
package com.valvifen.android.common.event;

public class EventMessageSendRes extends EventResult {
	public EventMessageSendRes(String eventId, int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public EventMessageSendRes(int resultCode, String resultMsg) {
		this(null, resultCode, resultMsg);
	}
}
