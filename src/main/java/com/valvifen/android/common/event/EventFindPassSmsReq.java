/*
 * Request for a password-recovery SMS to the given mobile number.
 */
package com.valvifen.android.common.event;

public class EventFindPassSmsReq {
	private String mobile;

	public EventFindPassSmsReq(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}
}
