/*
 * Result event for a logon, holding only the code and message that go to EventResult.
 */
package com.valvifen.android.common.event;

public class EventUserLogonRes extends EventResult {
	public EventUserLogonRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	/**
	 * Chains to the two-argument form.
	 */
	public EventUserLogonRes(int resultCode, String resultMsg, boolean background) {
		this(resultCode, resultMsg);
	}

	public EventUserLogonRes(int resultCode, String resultMsg, boolean chgpass, boolean background) {
		this(resultCode, resultMsg);
	}
}
