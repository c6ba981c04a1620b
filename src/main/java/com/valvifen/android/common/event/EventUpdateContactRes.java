/*
 * Reply saying, for one userId, whether that contact needs updating.
 */
package com.valvifen.android.common.event;

public class EventUpdateContactRes {
	private long userId;
	private boolean needUpdate;

	public EventUpdateContactRes(long userId, boolean needUpdate) {
		this.userId = userId;
		this.needUpdate = needUpdate;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}
}
