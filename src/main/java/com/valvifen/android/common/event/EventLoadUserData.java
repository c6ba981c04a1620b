/*
 * Request to load one user's data; action is passed through unchanged as an int code.
 */
package com.valvifen.android.common.event;

public class EventLoadUserData {
	private long userId;
	private int action;

	public EventLoadUserData(long userId, int action) {
		this.userId = userId;
		this.action = action;
	}

	public long getUserId() {
		return userId;
	}

	public int getAction() {
		return action;
	}
}
