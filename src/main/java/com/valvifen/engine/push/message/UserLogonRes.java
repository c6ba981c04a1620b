/*
 * Logon reply under the pair 1, 2 with two ints, result then serverTime.
 */
package com.valvifen.engine.push.message;

public class UserLogonRes extends Header {

	private int result;
	private int serverTime;

	public UserLogonRes() {
		super(1, 2);
	}

	public UserLogonRes(int result, int serverTime) {
		this();
		this.result = result;
		this.serverTime = serverTime;
	}

	@Override
	protected int body() {
		// 8 is the two ints UserLogonRes_Encoder puts.
		return 8;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getServerTime() {
		return serverTime;
	}

	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}
}
