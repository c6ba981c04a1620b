/*
 * Row of tbl_message_item_s for one chat message, set and read through accessors. The byte type
 * decides how data and extra are read, as the comment on it lists. No column is marked unique, so
 * the table does not itself stop a repeated eventId. readed and sended have setters but no getters
 * here.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// one chat message between the holder and the peer userId
@Table(name = "tbl_message_item_s")
public class MessageItem {
	private int id;
	private String eventId;
	private String sequence;
	private long holderId;
	private long userId;
	// 1 text, 2 audio (data is the file path, extra its length in seconds), 3 image, 4 video, 9 push
	private byte type;
	private String data;
	private String extra;
	private long time;
	// true when the peer sent it
	private boolean comed;
	private boolean readed;
	private boolean sended;

	public MessageItem() {
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * sequence has only a setter, so nothing in this class reads it back.
	 */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isComed() {
		return comed;
	}

	public void setComed(boolean comed) {
		this.comed = comed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setSended(boolean sended) {
		this.sended = sended;
	}

}
