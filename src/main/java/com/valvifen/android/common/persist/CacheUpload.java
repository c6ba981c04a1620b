/*
 * Row of tbl_cache_upload_s recording one local file to upload, with its owner, fileType and
 * creation time. It is filled through setters only, and createDate can be set but is never read
 * back through this class.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_cache_upload_s")
public class CacheUpload {
	private int id;
	private long holderId;
	private int fileType;
	/**
	 * Unique, so a second row for the same local path clashes with the first.
	 */
	@Unique
	private String filePath;
	// the name the file server stored the file under; empty until uploaded
	private String fileName;
	private long createDate;

	public CacheUpload() {
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

}
