/*
 * Row of tbl_message_last_s summarising one conversation, with the same type, data, time, comed
 * and sended fields as MessageItem plus unreadNum. The unique key is userId alone, not paired with
 * holderId. Only userId and unreadNum can be read back through this class.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

// the last chat message with the peer userId, and how many of the peer's are unread
@Table(name = "tbl_message_last_s")
public class MessageLast {
	private int id;
	@Unique
	private long userId;
	private long holderId;
	private byte type;
	private String data;
	private long time;
	private boolean comed;
	private boolean sended;
	private int unreadNum;

	public MessageLast() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setComed(boolean comed) {
		this.comed = comed;
	}

	public void setSended(boolean sended) {
		this.sended = sended;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

}
