/*
 * Immutable request for signing in through a third-party account, holding its nickname, openid,
 * opentype and token as given. No field is checked, so nulls pass through.
 */
package com.valvifen.android.common.event;

public class EventUser3rdLogonReq {
	private String nickname;
	private String openid;
	private String opentype;
	private String token;

	public EventUser3rdLogonReq(String nickname, String openid, String opentype, String token) {
		this.nickname = nickname;
		this.openid = openid;
		this.opentype = opentype;
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpentype() {
		return opentype;
	}

	public String getToken() {
		return token;
	}
}
