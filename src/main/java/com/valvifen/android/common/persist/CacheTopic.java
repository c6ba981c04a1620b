/*
 * Row of tbl_cache_topic_s keeping a class topic on the device under a unique eventId, with its
 * photo paths stored as one newline-joined string. submitNum is the only field with a setter, so
 * it alone changes after the row is built, and the constructor leaves it at 0.
 */
package com.valvifen.android.common.persist;

import android.text.TextUtils;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

import java.util.Arrays;
import java.util.List;

@Table(name = "tbl_cache_topic_s")
public class CacheTopic {
	private int id;
	@Unique
	private String eventId;
	private long holderId;
	private long groupId;
	private String topicContent;
	// the photo paths, one a line (SmartRecord stores plain values only)
	private String topicPhotos;
	private int submitNum;

	public CacheTopic() {
	}

	public CacheTopic(String eventId, long holderId, long groupId, String topicContent, List<String> topicPhotos) {
		this.eventId = eventId;
		this.holderId = holderId;
		this.groupId = groupId;
		this.topicContent = topicContent;
		this.topicPhotos = TextUtils.join("\n", topicPhotos);
	}

	public String getEventId() {
		return eventId;
	}

	public long getHolderId() {
		return holderId;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public List<String> getTopicPhotos() {
		// Splits the same way CacheAnnouncement does: an empty string gives an empty list, and the
		// returned list is fixed-size.
		return Arrays.asList(TextUtils.split(topicPhotos, "\n"));
	}

	public int getSubmitNum() {
		return submitNum;
	}

	public void setSubmitNum(int submitNum) {
		this.submitNum = submitNum;
	}

}
