/*
 * The reply to the resource listing: data holds one page of DocItems plus totalcnt, the count over
 * all pages. ResourceTypeActivity turns each DocItem into a ResourceItem and keeps loading pages
 * while it holds fewer items than totalcnt.
 */
package com.valvifen.android.resource.response;

import java.util.List;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.ResourceItem;

public class PSKBResourceList extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * This is the total across all pages, not the size of docs; e.g. 25 with a page size of 10
		 * means three pages.
		 */
		private int totalcnt;
		private List<DocItem> docs;

		public int getTotalcnt() {
			return totalcnt;
		}

		public List<DocItem> getDocs() {
			return docs;
		}
	}

	// One resource document as the listing, detail and special calls all carry it.
	public static class DocItem {
		private int resid;
		private String title;
		private String iconfile;
		private long updatetime;
		private int readcnt;
		private int favorcnt;
		/**
		 * ResourceTypeActivity reads a nonzero value as favorited and 0 as not favorited.
		 */
		private int myfavorid;
		private int myflowerid;
		private String weburl;
		private String format;
		private String content;
		private String shareurl;
		private List<ResourceItem.PicItem> pictures;
		private int showstyle;
		private int doctype;
		private String type;
		private String redirect;
		/**
		 * ResourceTypeActivity takes the first entry as the item's category, or an empty string
		 * when the list is null or empty.
		 */
		private List<String> allcats;

		public int getResid() {
			return resid;
		}

		public String getTitle() {
			return title;
		}

		public String getIconfile() {
			return iconfile;
		}

		public long getUpdatetime() {
			return updatetime;
		}

		public int getReadcnt() {
			return readcnt;
		}

		public int getFavorcnt() {
			return favorcnt;
		}

		public int getMyfavorid() {
			return myfavorid;
		}

		public int getMyflowerid() {
			return myflowerid;
		}

		public String getWeburl() {
			return weburl;
		}

		public String getFormat() {
			return format;
		}

		public String getContent() {
			return content;
		}

		public String getShareurl() {
			return shareurl;
		}

		public List<ResourceItem.PicItem> getPictures() {
			return pictures;
		}

		public int getShowstyle() {
			return showstyle;
		}

		public int getDoctype() {
			return doctype;
		}

		public String getType() {
			return type;
		}

		public String getRedirect() {
			return redirect;
		}

		public List<String> getAllcats() {
			return allcats;
		}
	}
}
