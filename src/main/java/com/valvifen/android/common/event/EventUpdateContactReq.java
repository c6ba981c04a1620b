/*
 * Request to refresh one contact, identified by holderId, groupId and userId in the same way as
 * MainerApplication's contact rows.
 */
package com.valvifen.android.common.event;

public class EventUpdateContactReq {
	private long userId;
	private long groupId;
	private long holderId;

	public EventUpdateContactReq(long userId, long groupId, long holderId) {
		this.userId = userId;
		this.groupId = groupId;
		this.holderId = holderId;
	}

	public long getUserId() {
		return userId;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getHolderId() {
		return holderId;
	}
}
