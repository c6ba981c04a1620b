/*
 * A frame the client decodes (sid 1, cid 7), carrying a userId and a reason code.
 */
package com.valvifen.engine.push.message;

public class KickoffReq extends Header {

	private int userId;
	private int reason;

	public KickoffReq() {
		super(1, 7);
	}

	public KickoffReq(int userId, int reason) {
		this();
		this.userId = userId;
		this.reason = reason;
	}

	@Override
	protected int body() {
		// Two ints, userId and reason, at 4 bytes each.
		return 8;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
