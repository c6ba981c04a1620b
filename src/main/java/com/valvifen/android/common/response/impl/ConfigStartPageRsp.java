/*
 * Reply listing the start pages together with a dataversion number. Each CfgStartPage has the same
 * four fields as the persisted StartPage constructor takes, so its values map across one to one.
 */
package com.valvifen.android.common.response.impl;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class ConfigStartPageRsp extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int dataversion;
		/**
		 * pages stays null, not empty, when the JSON has no pages key.
		 */
		private List<CfgStartPage> pages;

		public int getDataversion() {
			return dataversion;
		}

		public List<CfgStartPage> getPages() {
			return pages;
		}
	}

	/** One start page: its image file on the file server and the time span (ms) it shows in. */
	public static class CfgStartPage {
		private String photofile;
		private long begintime;
		private long endtime;
		private String title;

		public String getPhotofile() {
			return photofile;
		}

		public long getBegintime() {
			return begintime;
		}

		public long getEndtime() {
			return endtime;
		}

		public String getTitle() {
			return title;
		}
	}
}
