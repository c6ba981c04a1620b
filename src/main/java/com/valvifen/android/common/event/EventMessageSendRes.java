package com.valvifen.android.common.event;

public class EventMessageSendRes {
	private int resultCode;
	private String resultMsg;

	public EventMessageSendRes(String eventId, int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public EventMessageSendRes(int resultCode, String resultMsg) {
		this(null, resultCode, resultMsg);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
