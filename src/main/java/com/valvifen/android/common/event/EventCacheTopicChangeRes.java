/*
 * Reply for a queued topic change; the two-argument form passes a null eventId.
 */
package com.valvifen.android.common.event;

public class EventCacheTopicChangeRes extends EventResult {
	public EventCacheTopicChangeRes(String eventId, int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public EventCacheTopicChangeRes(int resultCode, String resultMsg) {
		this(null, resultCode, resultMsg);
	}
}
