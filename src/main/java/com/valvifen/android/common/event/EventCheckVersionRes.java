package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.Version;

public class EventCheckVersionRes {
	private int resultCode;
	private String resultMsg;
	private Version version;

	public EventCheckVersionRes(int resultCode, String resultMsg, Version version) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.version = version;
	}

	public EventCheckVersionRes(int resultCode, String resultMsg) {
		this(resultCode, resultMsg, null);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public Version getVersion() {
		return version;
	}
}
