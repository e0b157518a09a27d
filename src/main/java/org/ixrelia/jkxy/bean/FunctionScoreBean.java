/*
 * Carries one course-score record for a student as a serializable holder of thirteen string
 * fields. It is filled either through the all-fields constructor or through the no-argument
 * constructor plus setters. No field is validated, converted or derived: score, hours and credit
 * stay text exactly as supplied, and every accessor returns or stores the value unchanged.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * 课程成绩
 *
 */
public class FunctionScoreBean implements Serializable {

	/**
	 * Fixed version number for Java serialization; keep it unless the stored form must stop
	 * matching records serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String uuid;
	private String sno;                 //学号
	private String sname;               //学生姓名
	private String semester;            //学期
	private String kcName;             	//课程名称
	/**
	 * Kept as text, so a non-numeric mark passes through unchanged and any arithmetic needs
	 * parsing by the caller.
	 */
	private String kcScore;             //课程成绩
	private String scoreFlag;           //成绩标记
	private String kcNature;            //学生课程性质
	private String kcType;             	//学生课程类别
	private String kcHour;             	//课程课时
	private String kcCredit;            //课程学分
	private String examNature;          //考试性质
	private String complement;          //补考
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public FunctionScoreBean() {

	}

	/**
	 * Every parameter is a String, so arguments passed in the wrong order still compile and land
	 * in the wrong fields. The order here is uuid, sno, sname, semester, then the course fields,
	 * ending with examNature and complement.
	 */
	public FunctionScoreBean(String uuid,String sno,String sname, String semester, String kcName, String kcScore,
			String scoreFlag, String kcNature, String kcType,
			String kcHour, String kcCredit, String examNature, String complement) {
		super();
		this.uuid = uuid;
		this.sno = sno;
		this.sname = sname;
		this.semester = semester;
		this.kcName = kcName;
		this.kcScore = kcScore;
		this.scoreFlag = scoreFlag;
		this.kcNature = kcNature;
		this.kcType = kcType;
		this.kcHour = kcHour;
		this.kcCredit = kcCredit;
		this.examNature = examNature;
		this.complement = complement;
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getSno() {
		return sno;
	}
	public void setSno(String sno) {
		this.sno = sno;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getSemester() {
		return semester;
	}
	public void setSemester(String semester) {
		this.semester = semester;
	}
	public String getKcName() {
		return kcName;
	}
	public void setKcName(String kcName) {
		this.kcName = kcName;
	}
	public String getKcScore() {
		return kcScore;
	}
	public void setKcScore(String kcScore) {
		this.kcScore = kcScore;
	}
	public String getScoreFlag() {
		return scoreFlag;
	}
	public void setScoreFlag(String scoreFlag) {
		this.scoreFlag = scoreFlag;
	}
	public String getKcNature() {
		return kcNature;
	}
	public void setKcNature(String kcNature) {
		this.kcNature = kcNature;
	}
	public String getKcType() {
		return kcType;
	}
	public void setKcType(String kcType) {
		this.kcType = kcType;
	}
	public String getKcHour() {
		return kcHour;
	}
	public void setKcHour(String kcHour) {
		this.kcHour = kcHour;
	}
	public String getKcCredit() {
		return kcCredit;
	}
	public void setKcCredit(String kcCredit) {
		this.kcCredit = kcCredit;
	}
	public String getExamNature() {
		return examNature;
	}
	public void setExamNature(String examNature) {
		this.examNature = examNature;
	}
	public String getComplement() {
		return complement;
	}
	public void setComplement(String complement) {
		this.complement = complement;
	}
	
	
	
	
	
}
