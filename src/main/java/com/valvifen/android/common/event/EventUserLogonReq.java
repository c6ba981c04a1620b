/*
 * Immutable logon request holding a nonce plus the account, its encpass and a background flag, the
 * same values an EventUserAuthorizeRes carries.
 */
package com.valvifen.android.common.event;

public class EventUserLogonReq {
	private String nonce;
	private String account;
	private String encpass;
	private boolean background;

	public EventUserLogonReq(String nonce, String account, String encpass, boolean background) {
		this.nonce = nonce;
		this.account = account;
		this.encpass = encpass;
		this.background = background;
	}

	public String getNonce() {
		return nonce;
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
