/*
 * Reply to an anonymous sign-in, giving a user id, a user name and an access token with its
 * expiretime, but none of the profile fields of AccountLoginSignin.Data.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AnonymSignin extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long userid;
		private String username;
		private String accesstoken;
		private long expiretime;

		public long getUserid() {
			return userid;
		}

		public String getUsername() {
			return username;
		}

		public String getAccesstoken() {
			return accesstoken;
		}

		public long getExpiretime() {
			return expiretime;
		}
	}
}
