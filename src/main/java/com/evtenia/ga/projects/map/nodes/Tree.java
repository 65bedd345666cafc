package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.Connection;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.Direction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A container whose nodes form a tree. Each node has at most one parent; nodes without one are
 * roots. The parent relations are what the diagram draws as TREE links.
 */
public class Tree extends MapContainer
{
	private static final long serialVersionUID = -3478001049913425931L;

	/** child key -> parent key */
	private Map<String, String> parents = new LinkedHashMap<String, String>();

	public Tree(String label, Direction direction)
	{
		this(null, label, direction);
	}

	public Tree(String key, String label, Direction direction)
	{
		super(key, label, Category.TREE, direction);
	}

	@Override
	protected MapContainer newInstance(String key)
	{
		return new Tree(key, getLabel(), getDirection());
	}

	@Override
	protected void copyStructure(MapContainer copy, Map<String, String> keys)
	{
		Tree tree = (Tree) copy;
		for (Map.Entry<String, String> e : parents.entrySet())
		{
			String child = keys.get(e.getKey());
			String parent = keys.get(e.getValue());
			if (child != null && parent != null)
			{
				tree.parents.put(child, parent);
			}
		}
	}

	/**
	 * Adds a new root node with the label, in the tree's direction.
	 */
	public MapNode addRootNode(String label)
	{
		return addNode(new MapNode(label, Category.TREENODE, getDirection()));
	}

	/**
	 * Adds a new node with the label under the parent, in the tree's direction.
	 */
	public MapNode addChildNode(MapNode parent, String label)
	{
		return addChildNode(parent, new MapNode(label, Category.TREENODE, getDirection()));
	}

	/**
	 * Adds the node under the parent (as a root when the parent is null) and returns it.
	 */
	public MapNode addChildNode(MapNode parent, MapNode child)
	{
		addNode(child);
		if (parent != null)
		{
			parents.put(child.getKey(), parent.getKey());
		}
		return child;
	}

	/**
	 * Returns the parent of the node, or null for a root or unknown node.
	 */
	public MapNode getNodeParent(String key)
	{
		String parentKey = parents.get(key);
		return parentKey == null ? null : getNode(parentKey);
	}

	/**
	 * Returns the children of the node in display order; with a null key, the roots.
	 */
	public List<MapNode> getNodeChildren(String key)
	{
		List<MapNode> result = new ArrayList<MapNode>();
		for (MapNode node : getNodes())
		{
			if (Objects.equals(parents.get(node.getKey()), key))
			{
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * Makes the node "to" a child of the node "from".
	 */
	public void setNodeRelationship(String from, String to)
	{
		if (to != null && from != null && !from.equals(to))
		{
			for (String ancestor = parents.get(from); ancestor != null; ancestor = parents.get(ancestor))
			{
				if (ancestor.equals(to))
				{
					return;
				}
			}
			parents.put(to, from);
		}
	}

	/**
	 * Makes the node "to" a root when its parent is "from".
	 */
	public void removeNodeRelationship(String from, String to)
	{
		if (Objects.equals(parents.get(to), from))
		{
			parents.remove(to);
		}
	}

	/**
	 * Removes the node together with all its descendants.
	 */
	@Override
	public MapNode removeNode(String key)
	{
		if (key == null)
		{
			return null;
		}
		for (MapNode child : getNodeChildren(key))
		{
			if (child.getKey() != null)
			{
				removeNode(child.getKey());
			}
		}
		parents.remove(key);
		return super.removeNode(key);
	}

	/**
	 * The parent relations as TREE connections from parent to child.
	 */
	public List<Connection> getConnections()
	{
		List<Connection> result = new ArrayList<Connection>(parents.size());
		for (Map.Entry<String, String> e : parents.entrySet())
		{
			result.add(new Connection(ConnectionType.TREE, e.getValue(), e.getKey()));
		}
		return result;
	}
}
