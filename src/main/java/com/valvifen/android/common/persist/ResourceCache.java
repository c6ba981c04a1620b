/*
 * Row of tbl_resource_cache_s for a downloaded resource page. The first constructor leaves id at
 * 0, and the second also sets it. otherLevels is held in memory only. userId, topLevel and
 * otherLevels have no getters here.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

import java.util.List;

// a resource page the user downloaded; localPath is relative to the resource cache folder
@Table(name = "tbl_resource_cache_s")
public class ResourceCache {
	private int id;
	private int resid;
	private long userId;
	private long updateTime;
	private String title;
	private String topLevel;
	// not a column: SmartRecord stores plain values only
	private transient List<String> otherLevels;
	private String localPath;

	public ResourceCache() {
	}

	public ResourceCache(int resid, long userId, long updateTime, String title, String topLevel,
			List<String> otherLevels, String localPath) {
		this.resid = resid;
		this.userId = userId;
		this.updateTime = updateTime;
		this.title = title;
		this.topLevel = topLevel;
		this.otherLevels = otherLevels;
		this.localPath = localPath;
	}

	public ResourceCache(int id, int resid, long userId, long updateTime, String title, String topLevel,
			List<String> otherLevels, String localPath) {
		this(resid, userId, updateTime, title, topLevel, otherLevels, localPath);
		// id is assigned after the chained call because that constructor has no id parameter.
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getResId() {
		return resid;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getTitle() {
		return title;
	}

	public String getLocalPath() {
		return localPath;
	}

}
