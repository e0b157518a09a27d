/*
 * Holds one student's profile as strings and builds it from a server JSON object through fromJson.
 * Screens list these beans and hand a chosen one to the next screen as a Serializable extra.
 * Getters and setters copy values in and out without checks.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生信息
 *
 */
public class StudentBean implements Serializable {
	/**
	 * Kept at 1 so beans serialized into extras stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String studentName;		// 姓名
	private String studentNo;		// 学号
	private String dorm;		// 寝室
	private String grade;		// 年级
	private String major;		// 专业
	private String className;		// 班级名称
	private String classNum;		// 班级编号

	/** 服务器返回的学生（班级成员、寝室成员） */
	public static StudentBean fromJson(JSONObject js) throws JSONException {
		// Every key is read with getString, so a response missing any of the eight keys throws
		// JSONException and no bean is produced; numeric values come back in their text form.
		StudentBean bean = new StudentBean();
		bean.setStudentName(js.getString("studentName"));
		bean.setStudentNo(js.getString("studentNo"));
		bean.setDorm(js.getString("dorm"));
		bean.setGrade(js.getString("grade"));
		bean.setMajor(js.getString("major"));
		bean.setClassName(js.getString("className"));
		bean.setClassNum(js.getString("classNum"));
		// The server's "id" field becomes uuid; there is no "uuid" key in the JSON.
		bean.setUuid(js.getString("id"));
		return bean;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	public String getDorm() {
		return dorm;
	}

	public void setDorm(String dorm) {
		this.dorm = dorm;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassNum() {
		return classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}
}
