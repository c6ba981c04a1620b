/*
 * Request to process a change to one queued topic; the CacheTopic record is carried as given.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.CacheTopic;

public class EventCacheTopicChangeReq {
	private CacheTopic topic;

	public EventCacheTopicChangeReq(CacheTopic topic) {
		this.topic = topic;
	}

	public CacheTopic getTopic() {
		return topic;
	}
}
