/*
 * Result event for the SMS password change, with a code and message only.
 */
package com.valvifen.android.common.event;

public class EventUserChgPassBySmsRes extends EventResult {
	public EventUserChgPassBySmsRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
