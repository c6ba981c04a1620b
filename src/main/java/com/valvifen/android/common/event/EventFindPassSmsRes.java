/*
 * Reply to a password-recovery SMS request, carrying the mobile number and the SMS code alongside
 * the result.
 */
package com.valvifen.android.common.event;

public class EventFindPassSmsRes extends EventResult {
	private String mobile;
	private String smsCode;

	public EventFindPassSmsRes(int resultCode, String resultMsg, String mobile, String smsCode) {
		super(resultCode, resultMsg);
		this.mobile = mobile;
		this.smsCode = smsCode;
	}

	/**
	 * Form for replies without data: mobile and smsCode stay null.
	 */
	public EventFindPassSmsRes(int resultCode, String resultMsg) {
		this(resultCode, resultMsg, null, null);
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}
}
