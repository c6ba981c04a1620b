package com.valvifen.android.common.event;

public class EventLoadResourceTypeRes {
	private int resultCode;
	private String resultMsg;

	public EventLoadResourceTypeRes(int resultCode, String resultMsg) {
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
