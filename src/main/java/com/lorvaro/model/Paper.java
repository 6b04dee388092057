/*
 * A plain data holder for one paper. Every field is a string stored as received, except the int
 * haveTask, and the list screens read it through the getters.
 */
package com.lorvaro.model;

/**
 * A test paper or homework of a teacher, as the paper lists show it.
 */
public class Paper {
	String userId;
	String id;
	String tag;
	String title;
	/**
	 * status and date are stored as given, with no parsing.
	 */
	String status;
	String date;
	String group;
	String content;
	int haveTask = 0;// 1 when a timed send is set
	String taskSendDate;// when the timed send goes out

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 0 by default, so a paper whose setter was never called counts as having no timed send.
	 */
	public int getHaveTask() {
		return haveTask;
	}

	public void setHaveTask(int haveTask) {
		this.haveTask = haveTask;
	}

	/**
	 * Meaningful only when getHaveTask() is 1; it is null until setTaskSendDate is called.
	 */
	public String getTaskSendDate() {
		return taskSendDate;
	}

	public void setTaskSendDate(String taskSendDate) {
		this.taskSendDate = taskSendDate;
	}
}
