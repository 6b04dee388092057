/*
 * Checks that IniSourceFile turns the add lines of a dTree script into a Trees of Node objects,
 * and that Trees.toString writes them back. Nodes inside an if(popedom==1) block are marked TCuse.
 * A node met before its parent is attached once that parent exists. Lines with a reused id, a
 * comma in the title or no closing ");" are expected to be left out, and empty or null input gives
 * a bare root.
 */
package com.prinotix.syzx.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.prinotix.syzx.utils.Node;

public class IniSourceFileTest {

	/**
	 * Only ids 0, 1, 11 and the first 12 are expected in the tree; the second 12, id 13 and id 2
	 * fall out.
	 */
	static final String JS = "wlsy = new dTree('wlsy');\n"
			+ "wlsy.add(0,-1,'物理实验');\n"
			+ "wlsy.add(11,1,'测量物体的密度','wl/midu.swf');\n" // before its parent
			+ "wlsy.add(1,0,'力学实验');\n"
			+ "if(popedom==1)\n{\n"
			+ "  wlsy.add(12,1,'伏安法测电阻','wl/fuanfa.swf');\n"
			+ "}\n"
			+ "wlsy.add(12,1,'重名','x.swf');\n" // a name taken
			+ "wlsy.add(13,1,'甲,乙','y.swf');\n" // a comma in the title
			+ "wlsy.add(2,0,'电学实验')\n" // no ");"
			+ "document.write(wlsy);\n";

	@Test
	public void scriptLinesMakeTheTreeAndTreesWritesThemBack() {
		Trees tree = new IniSourceFile(JS, "wlsy.add").getTree();
		Node root = tree.getRoot();
		assertEquals("物理实验", root.getTitle());
		assertEquals(1, root.getChildCount());
		Node group = root.getChildByIndex(0);
		assertEquals("力学实验", group.getTitle());
		assertEquals(2, group.getChildCount());
		// the node whose parent came later is hung on last
		assertEquals("伏安法测电阻", group.getChildByIndex(0).getTitle());
		assertTrue(group.getChildByIndex(0).isTCuse());
		Node midu = group.getChildByIndex(1);
		assertEquals("wl/midu.swf", midu.getLink());
		assertFalse(midu.isTCuse());
		assertEquals(group, midu.getParentNode());

		String text = tree.toString();
		// Written back, the header and document.write come first, then one node per line ending in
		// a space, with the popedom node inside its block and the late child last; reading that
		// text again must give the same text.
		assertEquals("wlsy = new dTree('wlsy');\ndocument.write(wlsy);\n"
				+ "wlsy.add(0,-1,'物理实验'); \n"
				+ "wlsy.add(1,0,'力学实验'); \n"
				+ "if(popedom==1)\n{\nwlsy.add(12,1,'伏安法测电阻','wl/fuanfa.swf'); \n}\n"
				+ "wlsy.add(11,1,'测量物体的密度','wl/midu.swf'); \n", text);
		assertEquals(text, new IniSourceFile(text, "wlsy.add").getTree().toString());

		// Empty and null input both yield a root titled 根节点 with no children.
		for (String none : new String[] { "", null }) {
			root = new IniSourceFile(none, "wlsy.add").getTree().getRoot();
			assertEquals("根节点", root.getTitle());
			assertEquals(0, root.getChildCount());
		}
	}

	/** A popedom line with its brace marks its block; an orphan whose parent never comes keeps no other orphan out. */
	@Test
	public void braceOnThePopedomLineAndOrphansBehindALostOne() {
		// Orphan 31 waits for parent 9, which never comes; node 11 must still be attached under
		// node 1, after the popedom node 12.
		String js = "wlsy.add(0,-1,'物理实验');\n"
				+ "wlsy.add(31,9,'无主','z.swf');\n" // its parent 9 never comes
				+ "wlsy.add(11,1,'测量物体的密度','wl/midu.swf');\n" // before its parent
				+ "wlsy.add(1,0,'力学实验');\n"
				+ "if(popedom==1){\n"
				+ "wlsy.add(12,1,'伏安法测电阻','wl/fuanfa.swf');\n"
				+ "}\n";
		Node group = new IniSourceFile(js, "wlsy.add").getTree().getRoot().getChildByIndex(0);
		assertEquals(2, group.getChildCount());
		assertTrue(group.getChildByIndex(0).isTCuse());
		assertEquals("测量物体的密度", group.getChildByIndex(1).getTitle());
	}
}
