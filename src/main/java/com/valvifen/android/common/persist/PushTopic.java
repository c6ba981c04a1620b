/*
 * Row of tbl_push_topic_s. The constructor sets all fields but id and readed, so readed starts
 * false, and the class has no accessors. Unlike PushTopicAttach it stores no sender name, icon or
 * content.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// a new class topic push; names as in PushCommon.Data
@Table(name = "tbl_push_topic_s")
public class PushTopic {
	private int id;
	private long fuid;
	private long gid;
	private long tid;
	private String photofile;
	private long crttime;
	private long holderId;
	private boolean readed;

	public PushTopic() {
	}

	public PushTopic(long fuid, long gid, long tid, String photofile, long crttime, long holderId) {
		this.fuid = fuid;
		this.gid = gid;
		this.tid = tid;
		this.photofile = photofile;
		this.crttime = crttime;
		this.holderId = holderId;
	}

}
