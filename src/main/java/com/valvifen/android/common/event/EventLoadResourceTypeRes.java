/*
 * Reply to a resource-type load, with a result code and a message.
 */
package com.valvifen.android.common.event;

public class EventLoadResourceTypeRes extends EventResult {
	public EventLoadResourceTypeRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
