package com.valvifen.android.common.event;

public class EventUpdateDispatchRes {
	private int resultCode;
	private String resultMsg;
	private String account;
	private String encpass;
	private boolean anonymous;
	private boolean background;

	public EventUpdateDispatchRes(int resultCode, String resultMsg, String account, String encpass, boolean anonymous, boolean background) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.account = account;
		this.encpass = encpass;
		this.anonymous = anonymous;
		this.background = background;
	}

	public EventUpdateDispatchRes(int resultCode, String resultMsg) {
		this(resultCode, resultMsg, null, null, false, false);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isBackground() {
		return background;
	}
}
