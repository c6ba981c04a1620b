/*
 * Request to record a share, with a type code and the shared resource's int id.
 */
package com.valvifen.android.common.event;

public class EventShareStatisticsReq {
	private int type;
	private int resId;

	public EventShareStatisticsReq(int type, int resId) {
		this.type = type;
		this.resId = resId;
	}

	public int getType() {
		return type;
	}

	public int getResId() {
		return resId;
	}
}
