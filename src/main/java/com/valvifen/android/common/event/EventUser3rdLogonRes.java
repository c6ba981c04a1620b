package com.valvifen.android.common.event;

public class EventUser3rdLogonRes {
	private int resultCode;
	private String resultMsg;

	public EventUser3rdLogonRes(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
