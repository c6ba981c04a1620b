/*
 * One resource's details reply, whose data has exactly the fields of a listing's DocItem.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

public class PSKBResourceItem extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data extends PSKBResourceList.DocItem {
	}
}
