/*
 * Request to refresh dispatch, carrying the account, its encrypted password and whether the logon
 * is anonymous, plus a background flag for running it in the background.
 */
package com.valvifen.android.common.event;

public class EventUpdateDispatchReq {
	private String account;
	private String encpass;
	private boolean anonymous;
	private boolean background;

	public EventUpdateDispatchReq(String account, String encpass, boolean anonymous, boolean background) {
		this.account = account;
		this.encpass = encpass;
		this.anonymous = anonymous;
		this.background = background;
	}

	/**
	 * Shorter form for callers in the foreground; background is false.
	 */
	public EventUpdateDispatchReq(String account, String encpass, boolean anonymous) {
		this(account, encpass, anonymous, false);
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
