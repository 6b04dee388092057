/*
 * Holds one notice's title and text; the text is kept in the field named context and read through
 * getContext.
 */
package com.lorvaro.model;

/**
 * A system notice shown after login.
 */
public class SysMsg {
	String title;
	String context;// the notice text

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
