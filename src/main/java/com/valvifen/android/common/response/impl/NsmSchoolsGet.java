package com.valvifen.android.common.response.impl;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class NsmSchoolsGet extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> schools;

		public List<Item> getSchools() {
			return schools;
		}
	}

	public static class Item {
		private long schoolid;
		private String name;
		private String address;
		private String siteurl;
		private String phone;
		private long wholegroupid;
		private long parentgroupid;
		private long teachergroupid;
		private List<FeatureItem> features;

		public long getSchoolid() {
			return schoolid;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getSiteurl() {
			return siteurl;
		}

		public String getPhone() {
			return phone;
		}

		public long getWholegroupid() {
			return wholegroupid;
		}

		public long getParentgroupid() {
			return parentgroupid;
		}

		public long getTeachergroupid() {
			return teachergroupid;
		}

		public List<FeatureItem> getFeatures() {
			return features;
		}
	}

	/** A feature switch of the school for one app type (e.g. "parentcontact", "teachplan", "coccomment"). */
	public static class FeatureItem {
		private String apptype;
		private String name;
		private boolean enableflag;

		public String getApptype() {
			return apptype;
		}

		public String getName() {
			return name;
		}

		public boolean isEnableflag() {
			return enableflag;
		}
	}
}
