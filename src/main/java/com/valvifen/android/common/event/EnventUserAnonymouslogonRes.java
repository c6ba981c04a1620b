package com.valvifen.android.common.event;

public class EnventUserAnonymouslogonRes {
	private int resultCode;
	private String resultMsg;

	public EnventUserAnonymouslogonRes(int resultCode, String resultMsg) {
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
