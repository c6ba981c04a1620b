package com.valvifen.android.common.event;

public class EventLoginHuanXinRes {
	private int resultCode;
	private String resultMess;

	public EventLoginHuanXinRes(int resultCode, String resultMess) {
		this.resultCode = resultCode;
		this.resultMess = resultMess;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMess() {
		return resultMess;
	}
}
