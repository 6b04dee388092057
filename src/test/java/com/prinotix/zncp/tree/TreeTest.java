/*
 * Checks that Tree parses a knowledge-point JSON list into an algebra root and a geometry root
 * chosen by branch id, and that getSelectNode lists the ticked point ids.
 */
package com.prinotix.zncp.tree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TreeTest {

	/**
	 * Builds one branch as JSON: the branch id, a single group with id g plus that id, and points
	 * titled 点 plus their own id.
	 */
	static String branch(String id, String group, String... points) {
		StringBuilder s = new StringBuilder("{\"id\":\"" + id + "\",\"children\":[{\"id\":\"g" + id + "\",\"text\":\"" + group
				+ "\",\"children\":[");
		for (int i = 0; i < points.length; i++)
			s.append(i == 0 ? "" : ",").append("{\"id\":\"").append(points[i]).append("\",\"text\":\"点").append(points[i]).append("\"}");
		return s.append("]}]}").toString();
	}

	@Test
	public void branchesGoToTheirRootsAndTickedPointsAreListed() {
		// The text starts with a byte-order mark, and the 統计 branch gets no root of its own; only
		// the 代数 and 几何 branches are read into roots.
		Tree tree = new Tree("\ufeff[{\"id\":\"1\",\"leaf\":false,\"children\":[" + branch("几何", "三角形", "2101") + ","
				+ branch("代数", "实数", "1101", "1102") + "," + branch("统计", "数据", "3101") + "]}]");
		Node ds = tree.getDsroot(), jh = tree.getJhroot();
		assertEquals("代数", ds.getId());
		assertEquals(1, ds.getChildCount());
		assertEquals("实数", ds.getChildNode(0).getText());
		assertEquals("点1102", ds.getChildNode(0).getChildNode(1).getText());
		assertEquals("三角形", jh.getChildNode(0).getText());
		assertEquals("", tree.getSelectNode());

		// points only, 代数 before 几何; a group's own tick is not a point
		jh.getChildNode(0).getChildNode(0).setSelect(true);
		ds.getChildNode(0).getChildNode(1).setSelect(true);
		ds.getChildNode(0).setSelect(true);
		assertEquals("1102@,2101@", tree.getSelectNode());

		// without "leaf" the tree stays empty
		tree = new Tree("[{\"id\":\"1\",\"children\":[" + branch("代数", "实数", "1101") + "]}]");
		assertEquals(0, tree.getDsroot().getChildCount());
	}
}
