/*
 * Holds one study record: name, sno, banji, department, reason, registering body, week, lesson,
 * day and remark, all as strings. It carries the same fields as the dorm record plus the lesson
 * slot, each set and read through its own accessor without checking. It is Serializable, so a
 * record can be put into a Bundle whole.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * 学风记录
 *
 */
public class StudyBean implements Serializable {
	/**
	 * Fixed id, so adding a field later still lets previously serialized records deserialize, with
	 * the new field null.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String banji;		// 班级
	private String department;		// 系部
	private String name;		// 姓名
	private String reason;		// 原因
	private String registrationOrg;		// 登记部门
	private String sno;		// 学号
	private String registrationPeriod;		// 周次
	/**
	 * The lesson is free text like the week and day; no numeric range is enforced here.
	 */
	private String registrationLesson;		// 课次
	private String registrationDay;		// 日期
	private String remark;		// 备注

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBanji() {
		return banji;
	}

	public void setBanji(String banji) {
		this.banji = banji;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRegistrationOrg() {
		return registrationOrg;
	}

	public void setRegistrationOrg(String registrationOrg) {
		this.registrationOrg = registrationOrg;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getRegistrationPeriod() {
		return registrationPeriod;
	}

	public void setRegistrationPeriod(String registrationPeriod) {
		this.registrationPeriod = registrationPeriod;
	}

	public String getRegistrationLesson() {
		return registrationLesson;
	}

	public void setRegistrationLesson(String registrationLesson) {
		this.registrationLesson = registrationLesson;
	}

	public String getRegistrationDay() {
		return registrationDay;
	}

	public void setRegistrationDay(String registrationDay) {
		this.registrationDay = registrationDay;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
