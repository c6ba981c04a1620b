/*
 * Reply to a contact update, with a result code and a message.
 */
package com.valvifen.android.common.event;

public class EventContactManUpdateRes extends EventResult {
	public EventContactManUpdateRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
