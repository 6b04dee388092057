/*
 * A tree node with an id, display text and a selection flag, whose children are reached by index
 * through getChildCount and getChildNode.
 */
package com.prinotix.zncp.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge point (or a group of them) that the user can select.
 */
public class Node {

	private String id;
	private String text;
	private boolean select = false;
	/**
	 * Starts empty, so a leaf node reports zero children instead of failing.
	 */
	private List<Node> childList = new ArrayList<Node>();

	public Node() {

	}

	public Node(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getChildCount() {
		return childList.size();
	}

	public Node getChildNode(int index) {
		return childList.get(index);
	}

	/**
	 * The given list itself is stored, so later changes to it show up in this node.
	 */
	public void setChildList(List<Node> childList) {
		this.childList = childList;
	}
}
