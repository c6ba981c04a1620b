/*
 * The reply to a favorite call: Result's status plus the favorid it carries in data.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

public class PSKBResourceFavorite extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int favorid;

		public int getFavorid() {
			return favorid;
		}
	}
}
