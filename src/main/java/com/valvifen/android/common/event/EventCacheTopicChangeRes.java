package com.valvifen.android.common.event;

public class EventCacheTopicChangeRes {
	private int resultCode;
	private String resultMsg;

	public EventCacheTopicChangeRes(String eventId, int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public EventCacheTopicChangeRes(int resultCode, String resultMsg) {
		this(null, resultCode, resultMsg);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
