/*
 * Request to process one queued announcement; it carries the CacheAnnouncement record passed to
 * the constructor.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.CacheAnnouncement;

public class EventCacheAnnouncementReq {
	private CacheAnnouncement cacheAnnouncement;

	public EventCacheAnnouncementReq(CacheAnnouncement cacheAnnouncement) {
		this.cacheAnnouncement = cacheAnnouncement;
	}

	public CacheAnnouncement getCacheAnnouncement() {
		return cacheAnnouncement;
	}
}
