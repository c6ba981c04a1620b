/*
 * The reply to the banner call: data.banners lists the posters, each with the resource it points
 * to (resid and restype), its thumbnail, title, web address, link type and redirect.
 */
package com.valvifen.android.resource.response;

import java.util.List;

import com.valvifen.android.common.response.Result;

public class ResourcePostersLasest extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> banners;

		public List<Item> getBanners() {
			return banners;
		}
	}

	public static class Item {
		private int resid;
		private String title;
		private String thumbfile;
		private String weburl;
		private int linktype;
		private int restype;
		private String redirect;

		public int getResid() {
			return resid;
		}

		public String getTitle() {
			return title;
		}

		public String getThumbfile() {
			return thumbfile;
		}

		public String getWeburl() {
			return weburl;
		}

		public int getLinktype() {
			return linktype;
		}

		public int getRestype() {
			return restype;
		}

		public String getRedirect() {
			return redirect;
		}
	}
}
