package com.evtenia.ga.projects.map.nodes;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.projects.map.Direction;

import org.junit.jupiter.api.Test;

class TreeTest
{
	/**
	 * A node cannot be linked under its own child, so removing it still removes the whole branch.
	 */
	@Test
	void linkUnderOwnChildIsRefused()
	{
		Tree tree = new Tree("Tree", Direction.SOURCE);
		MapNode root = tree.addRootNode("root");
		MapNode child = tree.addChildNode(root, "child");

		tree.setNodeRelationship(child.getKey(), root.getKey());

		assertNull(tree.getNodeParent(root.getKey()));
		tree.removeNode(root.getKey());
		assertTrue(tree.getNodes().isEmpty());
	}
}
