/*
 * Reply carrying a fresh access token.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AccountLoginToken extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String accesstoken;
		/**
		 * Gson matches this field to the JSON key empiretime as spelled here, not to expiretime as
		 * in the sign-in replies.
		 */
		private long empiretime;

		public String getAccesstoken() {
			return accesstoken;
		}

		public long getEmpiretime() {
			return empiretime;
		}
	}
}
