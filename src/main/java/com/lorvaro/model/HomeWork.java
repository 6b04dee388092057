/*
 * Plain data holder for one homework entry; each getter and setter reads or writes its own field
 * directly, with no checks or conversion.
 */
package com.lorvaro.model;

public class HomeWork {
	/**
	 * String fields without an initializer, such as id and teacherName, are null on a new object.
	 */
	String id;
	String teacherName;// 布置作业的老师
	String createdate;// 作业布置日期
	String homeworktag;// 作业标签
	String msg;
	String groupTime;
	/**
	 * subject and title start as empty strings, so their getters return "" rather than null until
	 * set.
	 */
	String subject = "";
	String title = "";
	/**
	 * Kept as text, not a number, unlike errorNum below.
	 */
	String openCount;
	/**
	 * Numeric fields start at 0 and their setters accept any int, negatives included.
	 */
	int errorNum = 0;// 错误题目数量
	/**
	 * Stored as an int, so the setter takes any value, not just 0 or 1.
	 */
	int havedAnswer = 0;// 是否有答案解析

	int homeWorkType = 0;// 作业类型

	int openAnswer = 0; // 是否能够直接打开答案

	public int getOpenAnswer() {
		return openAnswer;
	}

	public void setOpenAnswer(int openAnswer) {
		this.openAnswer = openAnswer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public int getHavedAnswer() {
		return havedAnswer;
	}

	public void setHavedAnswer(int havedAnswer) {
		this.havedAnswer = havedAnswer;
	}

	public int getHomeWorkType() {
		return homeWorkType;
	}

	public void setHomeWorkType(int homeWorkType) {
		this.homeWorkType = homeWorkType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getHomeworktag() {
		return homeworktag;
	}

	public void setHomeworktag(String homeworktag) {
		this.homeworktag = homeworktag;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getGroupTime() {
		return groupTime;
	}

	public void setGroupTime(String groupTime) {
		this.groupTime = groupTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOpenCount() {
		return openCount;
	}

	public void setOpenCount(String openCount) {
		this.openCount = openCount;
	}
}
