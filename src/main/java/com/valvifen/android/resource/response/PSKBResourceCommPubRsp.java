/*
 * The reply to publishing a comment: Result's status plus, in data, the comid the new comment was
 * given.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

public class PSKBResourceCommPubRsp extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int comid;

		public int getComid() {
			return comid;
		}
	}
}
