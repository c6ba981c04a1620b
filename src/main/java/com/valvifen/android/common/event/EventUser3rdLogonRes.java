/*
 * Result event for a third-party sign-in, carrying only a code and message.
 */
package com.valvifen.android.common.event;

public class EventUser3rdLogonRes extends EventResult {
	public EventUser3rdLogonRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
