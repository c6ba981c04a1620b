/*
 * Carries one int count under the pair 3, 5, the pair UnReadMsgCntRes_Decoder matches.
 */
package com.valvifen.engine.push.message;

public class UnReadMsgCntRes extends Header {

	private int count;

	public UnReadMsgCntRes() {
		super(3, 5);
	}

	public UnReadMsgCntRes(int count) {
		this();
		this.count = count;
	}

	@Override
	protected int body() {
		// The one int that UnReadMsgCntRes_Encoder puts.
		return 4;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
