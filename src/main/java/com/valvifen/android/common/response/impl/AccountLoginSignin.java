/*
 * Reply to an account sign-in, whose data gives the user id, an access token with its expiretime,
 * and profile fields. Data is static and not final, so Account3rdLoginSignin.Data can extend it.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AccountLoginSignin extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Gson fills each field from the JSON key of the same name, and a missing key leaves 0, false
	 * or null.
	 */
	public static class Data {
		private long userid;
		private String accesstoken;
		private long expiretime;
		private String mobilephone;
		private String headfile;
		private boolean changepasswd;
		private String realname;
		private String nickname;
		private String gender;
		private int credits;

		public long getUserid() {
			return userid;
		}

		public String getAccesstoken() {
			return accesstoken;
		}

		public long getExpiretime() {
			return expiretime;
		}

		public String getMobilephone() {
			return mobilephone;
		}

		public String getHeadfile() {
			return headfile;
		}

		public boolean isChangepasswd() {
			return changepasswd;
		}

		public String getRealname() {
			return realname;
		}

		public String getNickname() {
			return nickname;
		}

		public String getGender() {
			return gender;
		}

		public int getCredits() {
			return credits;
		}
	}
}
