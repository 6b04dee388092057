/*
 * A plain holder for a person's id, names, message, vip and rank strings, with a tick flag that
 * list screens toggle.
 */
package com.lorvaro.model;

/**
 * A teacher or a student as the class and teacher lists show them.
 */
public class Pepole {
	String id;
	String realname;
	String username;
	String msg;
	String vip;
	String rank;
	String signname;
	boolean check = false;// ticked in the list

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * vip is kept as the raw string, not as a boolean.
	 */
	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

	/**
	 * false until setCheck is called, so new people start unticked.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
