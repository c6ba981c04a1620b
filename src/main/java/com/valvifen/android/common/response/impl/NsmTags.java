package com.valvifen.android.common.response.impl;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class NsmTags extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Tag> tags;

		public List<Tag> getTags() {
			return tags;
		}
	}

	public static class Tag {
		private long tagid;
		private String name;
		private int type;

		public void setTagid(long tagid) {
			this.tagid = tagid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
