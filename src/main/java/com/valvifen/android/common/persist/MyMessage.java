/*
 * Row of tbl_my_message_s for a push-SDK message, built in one go by the long constructor, with
 * notifyid unique so no two rows share a notification id. read is the only field that can change
 * afterwards, through setRead. op has no getter, so it is stored but never read through this
 * class.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

// a message of the push SDK (its payload), shown as a notification
@Table(name = "tbl_my_message_s")
public class MyMessage {
	private int id;
	@Unique
	private long notifyid;
	// 1 web page, 2 credit store, 3 article, 4 special
	private int objtype;
	private int op;
	private int objid;
	private long pushtime;
	private String locktitle;
	private String lockmsg;
	private String weburl;
	private String extdata;
	private boolean read;

	public MyMessage() {
	}

	public MyMessage(long notifyid, int objtype, int op, int objid, long pushtime, String locktitle,
			String lockmsg, String weburl, String extdata, boolean read) {
		this.notifyid = notifyid;
		this.objtype = objtype;
		this.op = op;
		this.objid = objid;
		this.pushtime = pushtime;
		this.locktitle = locktitle;
		this.lockmsg = lockmsg;
		this.weburl = weburl;
		this.extdata = extdata;
		// read comes from the caller, so a message can be stored already marked as read.
		this.read = read;
	}

	public int getId() {
		return id;
	}

	public long getNotifyid() {
		return notifyid;
	}

	public int getObjtype() {
		return objtype;
	}

	public int getObjid() {
		return objid;
	}

	public long getPushtime() {
		return pushtime;
	}

	public String getLocktitle() {
		return locktitle;
	}

	public String getLockmsg() {
		return lockmsg;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getExtdata() {
		return extdata;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
