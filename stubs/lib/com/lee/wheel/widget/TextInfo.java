/*
 * Stand-in for the wheel library's TextInfo: the text of one wheel row.
 */
package com.lee.wheel.widget;

public class TextInfo {
	public String mText;

	/**
	 * The row's index and selected flag are not needed by this wheel: the position in the list
	 * is the index, and the wheel itself keeps the selection.
	 */
	public TextInfo(int index, String text, boolean isSelected) {
		mText = text;
	}
}
