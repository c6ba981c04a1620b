/*
 * Result event for a password change, carrying just a code and message.
 */
package com.valvifen.android.common.event;

public class EventUserChgPassRes extends EventResult {
	public EventUserChgPassRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
