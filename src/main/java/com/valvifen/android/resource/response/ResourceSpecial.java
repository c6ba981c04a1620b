/*
 * The reply for a special: a DocItem with a brief and subdocs, each subdoc again a Data, so a
 * special can nest further specials.
 */
package com.valvifen.android.resource.response;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class ResourceSpecial extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data extends PSKBResourceList.DocItem {
		private String brief;
		private List<Data> subdocs;

		public String getBrief() {
			return brief;
		}

		public List<Data> getSubdocs() {
			return subdocs;
		}
	}
}
