/*
 * Row of tbl_push_topic_attach_s shared by several push objects, which obj tells apart. The
 * constructor sets every field except id and readed, which starts false. Compared with PushTopic
 * it adds obj, the sender's name and icon, content and pid. No accessors exist, so the class only
 * writes rows.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// a push about a class topic (objects 2, 3, 18, 19); names as in PushCommon
@Table(name = "tbl_push_topic_attach_s")
public class PushTopicAttach {
	private int id;
	private int obj;
	private long fuid;
	private String funame;
	private String fuicon;
	private long gid;
	private long tid;
	private String content;
	private long pid;
	private String photofile;
	private long crttime;
	private long holderId;
	private boolean readed;

	public PushTopicAttach() {
	}

	public PushTopicAttach(int obj, long fuid, String funame, String fuicon, long gid, long tid, String content,
			long pid, String photofile, long crttime, long holderId) {
		this.obj = obj;
		this.fuid = fuid;
		this.funame = funame;
		this.fuicon = fuicon;
		this.gid = gid;
		this.tid = tid;
		this.content = content;
		this.pid = pid;
		this.photofile = photofile;
		this.crttime = crttime;
		this.holderId = holderId;
	}

}
