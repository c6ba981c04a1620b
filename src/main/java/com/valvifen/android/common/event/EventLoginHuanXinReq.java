/*
 * Login request carrying a user name and password as plain strings.
 */
package com.valvifen.android.common.event;

public class EventLoginHuanXinReq {
	private String userName;
	private String passwrod;

	public EventLoginHuanXinReq(String userName, String passwrod) {
		this.userName = userName;
		this.passwrod = passwrod;
	}

	public String getUserName() {
		return userName;
	}

	public String getPasswrod() {
		return passwrod;
	}
}
