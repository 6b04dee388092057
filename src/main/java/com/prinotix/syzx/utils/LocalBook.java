/*
 * Serializable holder for a locally stored book: its name, image, heading title, tree text and two
 * category strings, each with a plain getter and setter.
 */
package com.prinotix.syzx.utils;

import java.io.Serializable;

public class LocalBook implements Serializable {
	/**
	 * A fixed version id keeps saved files readable while the fields stay compatible; changing it
	 * makes older files fail to load, which BookUtil turns into null.
	 */
	private static final long serialVersionUID = 1L;

	private String bookName;
	private String bookimg;
	private String headtitle;
	/**
	 * These two fields are package-private, so classes in this package can reach them without the
	 * accessors.
	 */
	String kemu;
	String nianji;
	public String getKemu() {
		return kemu;
	}

	public void setKemu(String kemu) {
		this.kemu = kemu;
	}

	public String getNianji() {
		return nianji;
	}

	public void setNianji(String nianji) {
		this.nianji = nianji;
	}


	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getHeadtitle() {
		return headtitle;
	}

	public void setHeadtitle(String headtitle) {
		this.headtitle = headtitle;
	}

	public String getTreeCotext() {
		return treeCotext;
	}

	public void setTreeCotext(String treeCotext) {
		this.treeCotext = treeCotext;
	}

	/**
	 * Declared after its accessors, but it is serialized like the other non-transient fields.
	 */
	private String treeCotext;

	public String getBookimg() {
		return bookimg;
	}

	public void setBookimg(String bookimg) {
		this.bookimg = bookimg;
	}

}
