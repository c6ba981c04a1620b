/*
 * Carries one int server time under the pair 7, 2, the pair TimeRes_Decoder matches.
 */
package com.valvifen.engine.push.message;

public class TimeRes extends Header {

	private int serverTime;

	public TimeRes() {
		super(7, 2);
	}

	public TimeRes(int serverTime) {
		this();
		this.serverTime = serverTime;
	}

	@Override
	protected int body() {
		// Four bytes for the single int that TimeRes_Encoder puts; the encoder sizes its buffer
		// from this count.
		return 4;
	}

	public int getServerTime() {
		return serverTime;
	}

	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}
}
