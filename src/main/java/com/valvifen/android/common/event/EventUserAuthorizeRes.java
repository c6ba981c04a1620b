/*
 * Result event that adds a nonce to the account, encpass and background flag, which together are
 * exactly what EventUserLogonReq takes.
 */
package com.valvifen.android.common.event;

public class EventUserAuthorizeRes extends EventResult {
	private String account;
	private String encpass;
	private String nonce;
	private boolean background;

	public EventUserAuthorizeRes(int resultCode, String resultMsg, String account, String encpass, String nonce, boolean background) {
		super(resultCode, resultMsg);
		this.account = account;
		this.encpass = encpass;
		this.nonce = nonce;
		this.background = background;
	}

	public EventUserAuthorizeRes(int resultCode, String resultMsg) {
		// Short form that sets account, encpass and nonce to null and background to false.
		this(resultCode, resultMsg, null, null, null, false);
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public String getNonce() {
		return nonce;
	}

	public boolean isBackground() {
		return background;
	}
}
