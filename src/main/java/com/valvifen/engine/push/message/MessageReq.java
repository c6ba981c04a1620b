/*
 * A message frame (sid 3, cid 1) that the client both sends and receives, carrying two ids, a
 * creation time, a type byte, raw data and an attach string.
 */
package com.valvifen.engine.push.message;

public class MessageReq extends Header {

	private int seqNo;
	private String fromId;
	private String toId;
	private int createTime;
	private byte type;
	private byte[] msgData;
	private String attach;

	public MessageReq() {
		super(3, 1);
	}

	@Override
	protected int body() {
		// seqNo 4 + fromId + toId + createTime 4 + type 1 + msgData + attach; ASCII ids "a" and
		// "b", 3 data bytes and attach "xy" give 4+5+5+4+1+7+6 = 32, so len is 44.
		return 4 + size(fromId) + size(toId) + 4 + 1 + size(msgData) + size(attach);
	}

	public int getMsgLen() {
		// 0 for null data, matching size(byte[]).
		return msgData == null ? 0 : msgData.length;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getMsgData() {
		return msgData;
	}

	public void setMsgData(byte[] msgData) {
		this.msgData = msgData;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}
}
