/*
 * Reply to a third-party sign-in. Its Data inherits every field of AccountLoginSignin.Data, so
 * code reading the shared fields works on both replies.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class Account3rdLoginSignin extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	/** The account sign-in reply plus the user name the backend gave the third-party account. */
	public static class Data extends AccountLoginSignin.Data {
		private String username;

		public String getUsername() {
			return username;
		}
	}
}
