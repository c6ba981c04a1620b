/*
 * Row of tbl_school_s for one school, filled field by field through setters, with no getters here.
 * Besides name and contact details it records three group ids (whole, parent and teacher) and
 * three show flags. schoolId is unique on its own, not paired with holderId, so the table cannot
 * hold the same schoolId twice, even for two holders.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_school_s")
public class School {
	private int id;
	private long holderId;
	@Unique
	private long schoolId;
	private String schoolName;
	private String schoolAddr;
	private String schoolSite;
	private String schoolPhone;
	private long wholeGroupId;
	private long parentGroupId;
	private long teacherGroupId;
	/**
	 * The three show flags stay false until their setters are called, as Java booleans default to
	 * false.
	 */
	private boolean showParentContact;
	private boolean showTeachPlan;
	private boolean showCocComment;

	public School() {
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSchoolAddr(String schoolAddr) {
		this.schoolAddr = schoolAddr;
	}

	public void setSchoolSite(String schoolSite) {
		this.schoolSite = schoolSite;
	}

	public void setSchoolPhone(String schoolPhone) {
		this.schoolPhone = schoolPhone;
	}

	public void setWholeGroupId(long wholeGroupId) {
		this.wholeGroupId = wholeGroupId;
	}

	public void setParentGroupId(long parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public void setTeacherGroupId(long teacherGroupId) {
		this.teacherGroupId = teacherGroupId;
	}

	public void setShowParentContact(boolean showParentContact) {
		this.showParentContact = showParentContact;
	}

	public void setShowTeachPlan(boolean showTeachPlan) {
		this.showTeachPlan = showTeachPlan;
	}

	public void setShowCocComment(boolean showCocComment) {
		this.showCocComment = showCocComment;
	}

}
