/*
 * Row of tbl_contact_item_s for one contact, filled through setters. No field is marked unique, so
 * the table itself does not stop two rows with the same holderId, groupId and userId, and keeping
 * that triple single falls to whoever inserts. Mobile, role and letter have setters but no getters
 * here, so they are written but not read back through this class.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

// one contact of a holder in a group; (holderId, groupId, userId) identifies it
@Table(name = "tbl_contact_item_s")
public class ContactItem {
	private int id;
	private long holderId;
	private long groupId;
	private long userId;
	private String userDisplay;
	private String userLogoURL;
	private String userMobile;
	// 1 a parent, 2 any other user type
	private int userRole;
	private String userLetter;

	public ContactItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserDisplay() {
		return userDisplay;
	}

	public void setUserDisplay(String userDisplay) {
		this.userDisplay = userDisplay;
	}

	public String getUserLogoURL() {
		return userLogoURL;
	}

	public void setUserLogoURL(String userLogoURL) {
		this.userLogoURL = userLogoURL;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public void setUserLetter(String userLetter) {
		this.userLetter = userLetter;
	}

}
