/*
 * Row of tbl_clazz_s for one class of a school, filled through setters only. It copies the grade's
 * id and name next to its own and links to a groupId. The unique key is classId alone, not paired
 * with holderId or schoolId.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_clazz_s")
public class Clazz {
	private int id;
	private long holderId;
	private long schoolId;
	private long gradeId;
	private String gradeName;
	@Unique
	private long classId;
	private long groupId;
	private String className;

	public Clazz() {
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
