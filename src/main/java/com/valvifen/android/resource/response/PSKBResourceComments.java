/*
 * The reply to a comment listing: totalcnt counts all comments while comments holds the returned
 * ones, each with its comid, text, createtime and the owning user's id, nickname and headfile.
 */
package com.valvifen.android.resource.response;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class PSKBResourceComments extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int totalcnt;
		private List<CommItem> comments;

		public int getTotalcnt() {
			return totalcnt;
		}

		public List<CommItem> getComments() {
			return comments;
		}
	}

	public static class CommItem {
		private int comid;
		private String content;
		private long createtime;
		/**
		 * The author arrives as a nested object, not as flat fields on the comment.
		 */
		private Owner ownuser;

		public int getComid() {
			return comid;
		}

		public String getContent() {
			return content;
		}

		public long getCreatetime() {
			return createtime;
		}

		public Owner getOwnuser() {
			return ownuser;
		}
	}

	public static class Owner {
		private long userid;
		private String nickname;
		private String headfile;

		public long getUserid() {
			return userid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getHeadfile() {
			return headfile;
		}
	}
}
