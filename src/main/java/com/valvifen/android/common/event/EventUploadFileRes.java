package com.valvifen.android.common.event;

import java.util.Map;

public class EventUploadFileRes {
	private String eventId;
	private Map<String, String> fileMap;
	private int resultCode;
	private String resultMsg;

	public EventUploadFileRes(String eventId, Map<String, String> fileMap, int resultCode, String resultMsg) {
		this.eventId = eventId;
		this.fileMap = fileMap;
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public EventUploadFileRes(int resultCode, String resultMsg) {
		this(null, null, resultCode, resultMsg);
	}

	public String getEventId() {
		return eventId;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
