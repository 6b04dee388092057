/*
 * Serializable holder for one book's subject, grade, id, name, header title, tree text and image
 * string, which BookUtil reads back from a file.
 */
package com.prinotix.jcztc.model;

import java.io.Serializable;

public class LocalBook implements Serializable {

	/**
	 * Fixed at 1, so stored books still deserialize after field changes that keep the serialized
	 * form compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * kemu and nianji are package-private, unlike the other fields, but they serialize the same
	 * way.
	 */
	String kemu;
	String nianji;
	private String id;
	public String getKemu() {
		return kemu;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	private String bookName;
	
	private String headtitle;

	private String treeCotext;

	private String bookimg;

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

	public String getBookimg() {
		return bookimg;
	}

	public void setBookimg(String bookimg) {
		this.bookimg = bookimg;
	}
	

	
}
