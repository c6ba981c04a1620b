/*
 * Reply to an SMS code request. data holds the smscode and stays null when the JSON has no data.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class AccountLoginRequestSmscode extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String smscode;

		public String getSmscode() {
			return smscode;
		}
	}
}
