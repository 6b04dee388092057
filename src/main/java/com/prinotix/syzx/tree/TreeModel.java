/*
 * A navigation contract over an untyped tree: root, indexed children, child counts, child
 * positions and leaf tests.
 */
package com.prinotix.syzx.tree;

public interface TreeModel {

	 public Object getRoot();
	 
	 public Object getChild(Object parent, int index);
	 
	 public int getChildCount(Object parent);
	 
	 public int getIndexOfChild(Object parent, Object child);
	 
	 public boolean isLeaf(Object node);
	
}
