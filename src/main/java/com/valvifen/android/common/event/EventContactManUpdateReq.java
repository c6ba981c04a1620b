/*
 * Request to update the contacts of one group for one holder, both given as long ids.
 */
package com.valvifen.android.common.event;

public class EventContactManUpdateReq {
	private long groupId;
	private long holderId;

	public EventContactManUpdateReq(long groupId, long holderId) {
		this.groupId = groupId;
		this.holderId = holderId;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getHolderId() {
		return holderId;
	}
}
