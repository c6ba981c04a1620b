/*
 * Immutable request carrying an account, its encpass and a background flag, the same trio that
 * EventUserAuthorizeRes and EventUserLogonReq hold.
 */
package com.valvifen.android.common.event;

public class EventUserAuthorizeReq {
	private String account;
	private String encpass;
	private boolean background;

	public EventUserAuthorizeReq(String account, String encpass, boolean background) {
		this.account = account;
		this.encpass = encpass;
		this.background = background;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public boolean isBackground() {
		return background;
	}
}
