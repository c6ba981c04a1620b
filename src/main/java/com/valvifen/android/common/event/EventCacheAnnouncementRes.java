/*
 * Reply for a queued announcement, with a result code and a message.
 */
package com.valvifen.android.common.event;

public class EventCacheAnnouncementRes extends EventResult {
	public EventCacheAnnouncementRes(String eventId, int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
