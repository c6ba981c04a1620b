/*
 * Immutable request naming a user, an event and the local file paths to upload, with one fileType
 * that covers every path in the list.
 */
package com.valvifen.android.common.event;

import java.util.List;

public class EventUploadFileReq {
	private long userId;
	private String eventId;
	private List<String> filePaths;
	private int fileType;

	public EventUploadFileReq(long userId, String eventId, List<String> filePaths, int fileType) {
		this.userId = userId;
		this.eventId = eventId;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getFilePaths.
		this.filePaths = filePaths;
		this.fileType = fileType;
	}

	public long getUserId() {
		return userId;
	}

	public String getEventId() {
		return eventId;
	}

	public List<String> getFilePaths() {
		return filePaths;
	}

	public int getFileType() {
		return fileType;
	}
}
