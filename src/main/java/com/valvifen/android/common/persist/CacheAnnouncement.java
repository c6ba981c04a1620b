/*
 * Row of tbl_cache_announcement_s holding an announcement kept on the device, keyed uniquely by
 * eventId. The photo list is folded into one newline-joined string on the way in and split back
 * into a list on the way out, so the row holds plain values only.
 */
package com.valvifen.android.common.persist;

import android.text.TextUtils;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

import java.util.Arrays;
import java.util.List;

@Table(name = "tbl_cache_announcement_s")
public class CacheAnnouncement {
	private int id;
	@Unique
	private String eventId;
	private long holderId;
	private long schoolId;
	private int announType;
	private String announTitle;
	private String announContent;
	// the photo paths, one a line (SmartRecord stores plain values only)
	private String announPhotos;
	private String recvgroupids;
	private int readertype;

	public CacheAnnouncement() {
	}

	public CacheAnnouncement(String eventId, long holderId, long schoolId, int announType, String announTitle,
			String announContent, List<String> announPhotos, String recvgroupids, int readertype) {
		this.eventId = eventId;
		this.holderId = holderId;
		this.schoolId = schoolId;
		this.announType = announType;
		this.announTitle = announTitle;
		this.announContent = announContent;
		// Joins with a newline: a.jpg and b.jpg become "a.jpg\nb.jpg", and an empty list becomes
		// an empty string.
		this.announPhotos = TextUtils.join("\n", announPhotos);
		this.recvgroupids = recvgroupids;
		this.readertype = readertype;
	}

	public String getEventId() {
		return eventId;
	}

	public long getHolderId() {
		return holderId;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public int getAnnounType() {
		return announType;
	}

	public String getAnnounTitle() {
		return announTitle;
	}

	public String getAnnounContent() {
		return announContent;
	}

	public List<String> getAnnounPhotos() {
		// Undoes the join: an empty string gives an empty list, and a path that contained a
		// newline would come back as two. The list is fixed-size, so add or remove throws.
		return Arrays.asList(TextUtils.split(announPhotos, "\n"));
	}

	public String getRecvgroupids() {
		return recvgroupids;
	}

	public int getReadertype() {
		return readertype;
	}

}
