package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

public class GslbServers extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String authURL;
		private String apisURL;
		private String fileURL;
		private String pushHost;
		private int pushPort;

		public String getAuthURL() {
			return authURL;
		}

		public String getApisURL() {
			return apisURL;
		}

		public String getFileURL() {
			return fileURL;
		}

		public String getPushHost() {
			return pushHost;
		}

		public int getPushPort() {
			return pushPort;
		}
	}
}
