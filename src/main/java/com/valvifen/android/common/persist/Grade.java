package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_grade_s")
public class Grade {
	private int id;
	private long holderId;
	private long schoolId;
	@Unique
	private long gradeId;
	private String gradeName;

	public Grade() {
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

}
