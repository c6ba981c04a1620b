/*
 * Result event holding an account, its encpass and the anonymous and background flags. The code
 * and message go to EventResult.
 */
package com.valvifen.android.common.event;

public class EventUpdateDispatchRes extends EventResult {
	private String account;
	private String encpass;
	private boolean anonymous;
	private boolean background;

	public EventUpdateDispatchRes(int resultCode, String resultMsg, String account, String encpass, boolean anonymous, boolean background) {
		super(resultCode, resultMsg);
		this.account = account;
		this.encpass = encpass;
		this.anonymous = anonymous;
		this.background = background;
	}

	/**
	 * Sets account and encpass to null and both flags to false, so a reader must not assume the
	 * credentials are present.
	 */
	public EventUpdateDispatchRes(int resultCode, String resultMsg) {
		this(resultCode, resultMsg, null, null, false, false);
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isBackground() {
		return background;
	}
}
