package com.valvifen.android.common.event;

public class EventContactManUpdateRes {
	private int resultCode;
	private String resultMsg;

	public EventContactManUpdateRes(int resultCode, String resultMsg) {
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
