/*
 * Row of tbl_push_attend_s, written once through the constructor, which sets every field except
 * id. The class has no getters or setters, so nothing here reads a stored row back, and the field
 * names follow the push payload.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// an attendance push (a child checked in or out); names as in PushCommon.Data
@Table(name = "tbl_push_attend_s")
public class PushAttend {
	private int id;
	private long fuid;
	private String funame;
	private String fuicon;
	private long aid;
	private long stuid;
	private String stuname;
	private long babyid;
	private boolean isenter;
	private long timestamp;
	private long holderId;

	public PushAttend() {
	}

	public PushAttend(long fuid, String funame, String fuicon, long aid, long stuid, String stuname, long babyid,
			boolean isenter, long timestamp, long holderId) {
		this.fuid = fuid;
		this.funame = funame;
		this.fuicon = fuicon;
		this.aid = aid;
		this.stuid = stuid;
		this.stuname = stuname;
		this.babyid = babyid;
		this.isenter = isenter;
		this.timestamp = timestamp;
		this.holderId = holderId;
	}

}
