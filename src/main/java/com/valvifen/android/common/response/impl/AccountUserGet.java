/*
 * Reply describing a user: usertype, display name, head file and mobile phone, all kept as
 * strings. A missing key leaves its field null.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AccountUserGet extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String usertype;
		private String displayname;
		private String headfile;
		private String mobilephone;

		public String getUsertype() {
			return usertype;
		}

		public String getDisplayname() {
			return displayname;
		}

		public String getHeadfile() {
			return headfile;
		}

		public String getMobilephone() {
			return mobilephone;
		}
	}
}
