/*
 * Result event for an upload, pairing the event id with a map of files alongside the code and
 * message.
 */
package com.valvifen.android.common.event;

import java.util.Map;

public class EventUploadFileRes extends EventResult {
	private String eventId;
	private Map<String, String> fileMap;

	public EventUploadFileRes(String eventId, Map<String, String> fileMap, int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
		this.eventId = eventId;
		this.fileMap = fileMap;
	}

	public EventUploadFileRes(int resultCode, String resultMsg) {
		// Short form that leaves eventId and fileMap null.
		this(null, null, resultCode, resultMsg);
	}

	public String getEventId() {
		return eventId;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}
}
