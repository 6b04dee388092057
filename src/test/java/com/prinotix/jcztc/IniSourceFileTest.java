/*
 * Checks, without Android, how IniSourceFile turns outline script text into a Node tree: it takes
 * lines for one header, links nodes by id and parent id, and gives folders no link.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.tree.IniSourceFile;

public class IniSourceFileTest {

	/**
	 * Lines "<header>(id,pid,'title'[,'link']);" make the tree below the pid -1 root, whatever
	 * their order: three fields a folder (no link), four a page. Other headers' lines and other
	 * script are left out.
	 */
	@Test
	public void linesOfTheHeaderMakeTheTree() {
		// The page line comes before its parents, a line with another header is mixed in, and
		// script lines that are not add calls surround them. The expected tree shows that order
		// and that noise do not matter.
		String js = "sx7a = new dTree('sx7a');\n"
				+ "sx7a.add(3,2,'1.1 正数和负数','sx7a/unit 1/1-1.doc');\n"
				+ "sx7a.add(1,-1,'七年级数学上册');\n"
				+ "sx7a.add(2,1,'第一章 有理数');\n"
				+ "agent.add(4,2,'别的书','x.htm');\n"
				+ "sx7a.add(5,1,'第二章 整式');\n"
				+ "document.write(sx7a);\n";
		// The header is given with its ".add" suffix, as the screens pass it in the Headtitle
		// extra.
		Node root = new IniSourceFile(js, "sx7a.add").getRoot();
		assertEquals("七年级数学上册", root.getTitle());
		assertNull(root.getParentNode());
		assertEquals(2, root.getChildCount());
		Node chapter = root.getChildByIndex(0);
		assertNull(chapter.getLink());
		assertEquals(1, chapter.getChildCount());
		Node page = chapter.getChildByIndex(0);
		assertEquals("sx7a/unit 1/1-1.doc", page.getLink());
		// The node path joins titles from the root down with "-", the same form the tree screens
		// show as their title.
		assertEquals("七年级数学上册-第一章 有理数-1.1 正数和负数", page.getNodePath());
		assertTrue(page.isLeaf());
		// a chapter without lines below it is a leaf without a link
		assertTrue(root.getChildByIndex(1).isLeaf());
		assertNull(root.getChildByIndex(1).getLink());
	}

	/** No text (a failed download) gives an empty root rather than an error. */
	@Test
	public void noTextGivesAnEmptyRoot() {
		// A null text still yields a root node, with no title and no children.
		Node root = new IniSourceFile(null, "agent.add").getRoot();
		assertEquals(0, root.getChildCount());
		assertNull(root.getTitle());
	}
}
