package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

/**
 * The JSON text of a push message of type 9: obj says what it is about (1 topic, 2/3/18/19 topic
 * attachment, 33 school notice, 34 attendance), disp 1 asks for a notification with title and msg.
 */
public class PushCommon extends Result {
	private int obj;
	private int disp;
	private String title;
	private String msg;
	private Data data;

	public int getObj() {
		return obj;
	}

	public int getDisp() {
		return disp;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private long fuid;
		private String funame;
		private String fuicon;
		private long gid;
		private long tid;
		private long nid;
		private long pid;
		private long aid;
		private String noticetitle;
		private String content;
		private int noticetype;
		private String photofile;
		private long crttime;
		private long stuid;
		private String stuname;
		private long babyid;
		private boolean isenter;
		private long timestamp;

		public long getFuid() {
			return fuid;
		}

		public String getFuname() {
			return funame;
		}

		public String getFuicon() {
			return fuicon;
		}

		public long getGid() {
			return gid;
		}

		public long getTid() {
			return tid;
		}

		public long getNid() {
			return nid;
		}

		public long getPid() {
			return pid;
		}

		public long getAid() {
			return aid;
		}

		public String getNoticetitle() {
			return noticetitle;
		}

		public String getContent() {
			return content;
		}

		public int getNoticetype() {
			return noticetype;
		}

		public String getPhotofile() {
			return photofile;
		}

		public long getCrttime() {
			return crttime;
		}

		public long getStuid() {
			return stuid;
		}

		public String getStuname() {
			return stuname;
		}

		public long getBabyid() {
			return babyid;
		}

		public boolean isIsenter() {
			return isenter;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
