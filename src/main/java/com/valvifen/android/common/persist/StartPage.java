/*
 * Row of tbl_start_page_s built from a start page's file name, its shown time span and its title.
 * photofile is unique, so two pages with the same image cannot both be stored, and only photofile
 * can be read back here.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

// a splash image; photofile is its name on the file server and in the start-page cache folder
@Table(name = "tbl_start_page_s")
public class StartPage {
	private int id;
	@Unique
	private String photofile;
	private long begintime;
	private long endtime;
	private String title;

	public StartPage() {
	}

	public StartPage(String photofile, long begintime, long endtime, String title) {
		this.photofile = photofile;
		this.begintime = begintime;
		this.endtime = endtime;
		this.title = title;
	}

	public String getPhotofile() {
		return photofile;
	}

}
