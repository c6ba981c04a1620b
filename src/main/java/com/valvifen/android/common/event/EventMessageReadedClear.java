/*
 * Event naming the userId whose read messages are to be cleared.
 */
package com.valvifen.android.common.event;

public class EventMessageReadedClear {
	private long userId;

	public EventMessageReadedClear(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
