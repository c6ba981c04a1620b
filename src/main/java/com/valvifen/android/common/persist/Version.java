/*
 * Holds the latest app version and serves both as the tbl_version_s row and as AppUpdateLatest's
 * data. Unlike the other tables it declares no id field.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// the latest app version, as AppUpdateLatest's data (Gson fills the fields)
@Table(name = "tbl_version_s")
public class Version {
	private int appvercode;
	private String appvername;
	private String description;
	private String appurl;

	public Version() {
	}

	public int getAppvercode() {
		return appvercode;
	}

	public String getAppvername() {
		return appvername;
	}

	public String getDescription() {
		return description;
	}

	public String getAppurl() {
		return appurl;
	}

}
