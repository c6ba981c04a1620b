/*
 * Result event for a logout, carrying only a code and message.
 */
package com.valvifen.android.common.event;

public class EventUserLogoutRes extends EventResult {
	public EventUserLogoutRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
