/*
 * Row of tbl_push_inform_s built by its constructor, which sets every field except id and readed.
 * readed therefore starts false, and it has no setter or getter here. No other accessors exist
 * either, so the class serves only to write a row.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// a school notice push; names as in PushCommon.Data
@Table(name = "tbl_push_inform_s")
public class PushInform {
	private int id;
	private long fuid;
	private String funame;
	private String fuicon;
	private long gid;
	private long nid;
	private String noticetitle;
	private String content;
	private int noticetype;
	private String photofile;
	private long crttime;
	private long holderId;
	private boolean readed;

	public PushInform() {
	}

	public PushInform(long fuid, String funame, String fuicon, long gid, long nid, String noticetitle,
			String content, int noticetype, String photofile, long crttime, long holderId) {
		this.fuid = fuid;
		this.funame = funame;
		this.fuicon = fuicon;
		this.gid = gid;
		this.nid = nid;
		this.noticetitle = noticetitle;
		this.content = content;
		this.noticetype = noticetype;
		this.photofile = photofile;
		this.crttime = crttime;
		this.holderId = holderId;
	}

}
