package com.valvifen.android.common.event;

public class EventUserChgPassBySmsRes {
	private int resultCode;
	private String resultMsg;

	public EventUserChgPassBySmsRes(int resultCode, String resultMsg) {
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
