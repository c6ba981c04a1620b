/*
 * Models a response whose data part holds a count and a list of categories, each category carrying
 * its own list of subcategories of the same type, so the categories form a tree of any depth. Only
 * getters and setters are defined here, next to whatever Result supplies.
 */
package com.valvifen.android.common.response;

import java.util.List;

public class PSKBResourceType extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * totalcnt is stored separately and is not derived from the list's size; categorys stays
		 * null until set.
		 */
		private int totalcnt;
		private List<CatItem> categorys;

		public int getTotalcnt() {
			return totalcnt;
		}

		public void setTotalcnt(int totalcnt) {
			this.totalcnt = totalcnt;
		}

		public List<CatItem> getCategorys() {
			return categorys;
		}

		public void setCategorys(List<CatItem> categorys) {
			this.categorys = categorys;
		}

	}

	public static class CatItem {
		private int upid;
		private int catid;
		private String iconfile;
		private int level;
		private String name;
		/**
		 * Here hasgrade is a boolean, whereas ResourceType keeps it as an int, so any conversion
		 * between the two must map it explicitly.
		 */
		private boolean hasgrade;
		/**
		 * subcats has no initializer and is null until set, so code walking the tree must handle
		 * null as well as an empty list.
		 */
		private List<CatItem> subcats;

		public int getUpid() {
			return upid;
		}

		public void setUpid(int upid) {
			this.upid = upid;
		}
		
		public int getCatid() {
			return catid;
		}

		public void setCatid(int catid) {
			this.catid = catid;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isHasgrade() {
			return hasgrade;
		}

		public void setHasgrade(boolean hasgrade) {
			this.hasgrade = hasgrade;
		}

		public List<CatItem> getSubcats() {
			return subcats;
		}

		public void setSubcats(List<CatItem> subcats) {
			this.subcats = subcats;
		}
	}
}
