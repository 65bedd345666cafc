package com.evtenia.ga.ui.core.datamap;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.Tree;

import org.junit.jupiter.api.Test;

class MapFromJSONUtilitiesTest
{
	/**
	 * A tree link the editor removes names the parent node as its "from", and the child is no
	 * longer under it.
	 */
	@Test
	void removedTreeLinkDetachesTheChild()
	{
		Tree tree = new Tree("Tree", Direction.NEITHER);
		MapNode root = tree.addRootNode("root");
		MapNode child = tree.addChildNode(root, "child");
		DataMap map = new DataMap("Map");
		map.addContainer(tree);

		MapFromJSONUtilities.applyDataMap("{\"links\":{\"removed\":[{\"category\":\"tree\",\"from\":\""
			+ root.getKey() + "\",\"to\":\"" + child.getKey() + "\"}]}}", map, null);

		assertNull(tree.getNodeParent(child.getKey()));
	}
}
