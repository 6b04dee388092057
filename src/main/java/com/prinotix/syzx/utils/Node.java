/*
 * Tree node that keeps its children twice: in a Hashtable keyed by name and in a Vector of names
 * that holds their order. Lookups by name and by index agree only while child names are unique.
 * Each node holds its parent, and getPath and getNodePath walk up through it recursively.
 * getNodeStr renders the node as one call line built from lineHeader, its name, its parent's name,
 * the title and an optional link, wrapped in a popedom check when isTCuse is set.
 */
package com.prinotix.syzx.utils;

import java.util.Hashtable;
import java.util.Vector;

public class Node {
	
	private String lineHeader;
	private Node parentNode;
	private Vector<String> vName = new Vector<String>();
	private Hashtable<String, Node> children = new Hashtable<String, Node>();
	/**
	 * The name "0" marks a root for getNodeStr, which then writes -1 as the parent id.
	 */
	private String name = "0";
	private String title = "";
	private String link = "";
	private boolean isTCuse=false;
	
	public Node() {

	}

	/**
	 * Copies name, title, link and lineHeader from Child under a new parent; Child's children and
	 * TC flag are not copied.
	 */
	public Node(Node Parent, Node Child) {
		setName(Child.getName());
		setTitle(Child.getTitle());
		setLink(Child.getLink());
		setLineHeader(Child.getLineHeader());
		setParentNode(Parent);
	}

	public Node(Node Parent, String name, String title, String link, String lineHeader) {
		setParentNode(Parent);
		setName(name);
		setTitle(title);
		setLink(link);
		setLineHeader(lineHeader);
	}

	public Node(String name, String title, String link, String lineHeader) {
		setName(name);
		setTitle(title);
		setLink(link);
		setLineHeader(lineHeader);
	}
	public void setTCuse(boolean bool){
		isTCuse=bool;
	}
	public boolean isTCuse(){
		return isTCuse;
	}

	public String toString() {
		return getTitle();
	}

	public String getLineHeader() {
		return lineHeader;
	}

	public void setLineHeader(String lineHeader) {
		this.lineHeader = lineHeader;
	}

	public String getNodeStr() {
		StringBuffer strbuff = new StringBuffer();
		if(isTCuse)
		{
			strbuff.append("if(popedom==1)\n");
			strbuff.append("{\n");
		}
		if (name.equals("0")) {
			strbuff.append(lineHeader + "(" + name + "," + "-1" + ",'" + title
					+ "'); ");
		} else {
			// A node not named "0" reads parentNode.getName(), so it needs a parent. Name 5 under
			// parent 2 with title A and no link gives lineHeader(5,2,'A');
			if (link != null && link.length() != 0) {
				strbuff.append(lineHeader + "(" + name + ","
						+ parentNode.getName() + ",'" + title + "','" + link
						+ "'); ");
			} else {
				strbuff.append(lineHeader + "(" + name + ","
						+ parentNode.getName() + ",'" + title
						+ "'); ");
			}
		}
		if(isTCuse)
		{
			strbuff.append("\n}");
		}
		return strbuff.toString();
	}

	/**
	 * The root adds an empty string, so B under A under the root yields /A/B.
	 */
	public String getPath() {
		return getParentNode() == null ? "" : getParentNode().getPath() + "/"
				+ getTitle();
	}

	public boolean isLeaf() {
		// A leaf here means a node with a non-empty link, not a node without children; a null link
		// throws.
		return (getLink().length() != 0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}

	public Node getParentNode() {
		return parentNode;
	}

	public void appendChildNode(Node child) {
		// A duplicate name replaces the earlier child in the table but adds a second entry to
		// vName, so getChildCount and the index positions then differ.
		vName.add(child.getName());
		children.put(child.getName(), child);
	}
	public void insertChildNode(int index ,Node child) {
		vName.add(index,child.getName());
		children.put(child.getName(), child);
	}

	public void delChildNode(Node child) {
		if (children.containsKey(child.getName())) {
			// Vector.remove(Object) drops only the first matching name.
			vName.remove(child.getName());
			children.remove(child.getName());
		}
	}

	public void delChildNodeByName(String name) {
		if (children.containsKey(name)) {
			vName.remove(name);
			children.remove(name);
		}
	}

	public Node getChildByName(String name) {
		return children.get(name);
	}

	public Node getChildByIndex(int index) {
		return children.get(vName.get(index));
	}

	public int getIndexOfChild(Node n) {
		return vName.indexOf(n.getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasParentNode() {
		return parentNode != null;
	}

	public boolean hasChildNode() {
		// Nodes with a link report no children, even if some were added.
		return isLeaf() ? false : ((getChildCount() == 0) ? false : true);
	}

	public int getChildCount() {
		return children.size();
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public String getNodePath() {
		// Unlike getPath, this includes the root's title and joins with '-'; root R, child A and
		// grandchild B give R-A-B.
		return getParentNode() == null ? getTitle() : getParentNode()
				.getNodePath() + "-" + getTitle();
	}
}
