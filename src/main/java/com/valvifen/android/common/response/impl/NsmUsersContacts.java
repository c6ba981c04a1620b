package com.valvifen.android.common.response.impl;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class NsmUsersContacts extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> users;

		public List<Item> getUsers() {
			return users;
		}
	}

	public static class Item {
		private long userid;
		private String displayname;
		private String headfile;
		private String mobilephone;
		private String usertype;
		private String pyshortname;

		public long getUserid() {
			return userid;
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

		public String getUsertype() {
			return usertype;
		}

		public String getPyshortname() {
			return pyshortname;
		}
	}
}
