/*
 * Acknowledges a MessageReq by its seqNo and fromId, with sid 3 and cid 2.
 */
package com.valvifen.engine.push.message;

public class MessageRes extends Header {

	private int seqNo;
	private String fromId;

	public MessageRes() {
		super(3, 2);
	}

	public MessageRes(int seqNo, String fromId) {
		this();
		this.seqNo = seqNo;
		this.fromId = fromId;
	}

	@Override
	protected int body() {
		// seqNo 4 plus the length-prefixed fromId: "ab" gives 4+6 = 10, so len is 22.
		return 4 + size(fromId);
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
}
