/*
 * Reply with a result code and whether unread messages exist; unlike most replies, it does not
 * extend EventResult.
 */
package com.valvifen.android.common.event;

public class EventSelectedUnreadMessageRes {
	private int resultCode;
	private boolean unreadmessage;

	public EventSelectedUnreadMessageRes(int resultCode, boolean unreadmessage) {
		this.resultCode = resultCode;
		this.unreadmessage = unreadmessage;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isUnreadmessage() {
		return unreadmessage;
	}
}
