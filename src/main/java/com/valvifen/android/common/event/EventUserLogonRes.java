package com.valvifen.android.common.event;

public class EventUserLogonRes {
	private int resultCode;
	private String resultMsg;

	public EventUserLogonRes(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public EventUserLogonRes(int resultCode, String resultMsg, boolean background) {
		this(resultCode, resultMsg);
	}

	public EventUserLogonRes(int resultCode, String resultMsg, boolean chgpass, boolean background) {
		this(resultCode, resultMsg);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
