/*
 * Reply to the authorize step, whose data holds only a nonce, the same field EventUserAuthorizeRes
 * and EventUserLogonReq carry.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AccountLoginAuthorize extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String nonce;

		public String getNonce() {
			return nonce;
		}
	}
}
