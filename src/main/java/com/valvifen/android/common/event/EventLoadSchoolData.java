/*
 * Request to load one school's data; action is passed through unchanged as an int code.
 */
package com.valvifen.android.common.event;

public class EventLoadSchoolData {
	private long schoolId;
	private int action;

	public EventLoadSchoolData(long schoolId, int action) {
		this.schoolId = schoolId;
		this.action = action;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public int getAction() {
		return action;
	}
}
