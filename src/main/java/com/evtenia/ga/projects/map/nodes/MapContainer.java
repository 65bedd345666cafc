package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.filters.AbstractMapFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A container of map nodes (a tree or a table) on one side of the map. Nodes are kept by key;
 * the node order lists their keys in display order and follows additions and removals.
 * <p>
 * The orderable and linkable-from flags are tri-state: null leaves the client default.
 */
public abstract class MapContainer extends MapGroup
{
	private static final long serialVersionUID = -2402700342052212451L;

	private String label = null;
	private Direction direction = null;
	private String position = null;
	private boolean expanded = true;
	private Boolean orderable = null;
	private Boolean linkableFrom = null;
	private Set<AbstractMapFilter> dropFilters = null;
	private int minRequired = 0;
	/**
	 * Each key of nodes appears once in nodeOrder; addNode and removeNode keep the two in step.
	 */
	private List<String> nodeOrder = new ArrayList<String>();
	private Map<String, MapNode> nodes = new LinkedHashMap<String, MapNode>();

	protected MapContainer(String key, String label, Category category, Direction direction)
	{
		super(key, category);
		this.label = label;
		this.direction = direction;
	}

	/**
	 * Creates an empty container of the kind the category names: a tree for TREE (or TREENODE), a
	 * table otherwise.
	 */
	public static MapContainer createContainer(String key, String label, Category category, Direction direction)
	{
		MapContainer container;
		// TREENODE also makes a tree; any other category, null included, makes a table.
		if (category == Category.TREE || category == Category.TREENODE)
		{
			container = new Tree(key, label, direction);
		}
		else
		{
			container = new Table(key, label, direction);
		}
		// Null keeps the category the constructor set.
		if (category != null)
		{
			container.setCategory(category);
		}
		return container;
	}

	/**
	 * Creates an empty container of the same kind with the given key (random when null).
	 */
	protected abstract MapContainer newInstance(String key);

	/**
	 * Returns a copy with a new random key; its nodes are copied with new keys too.
	 */
	public MapContainer copy()
	{
		return copy(null);
	}

	@Override
	public MapContainer copy(String key)
	{
		MapContainer copy = newInstance(key);
		copyTo(copy);
		copy.label = label;
		copy.direction = direction;
		copy.position = position;
		copy.expanded = expanded;
		copy.orderable = orderable;
		copy.linkableFrom = linkableFrom;
		copy.dropFilters = dropFilters == null ? null : new LinkedHashSet<AbstractMapFilter>(dropFilters);
		copy.minRequired = minRequired;
		// Maps each original node key to its copy's key, for copyStructure.
		Map<String, String> keys = new LinkedHashMap<String, String>();
		// Walking nodeOrder adds the copies in display order; keys with no node are skipped.
		for (String nodeKey : nodeOrder)
		{
			MapNode node = nodes.get(nodeKey);
			if (node != null)
			{
				// Copies get new random keys, so they cannot clash with the originals in the same
				// map. addNode then points them at the copy.
				MapNode nodeCopy = node.copy(null);
				keys.put(nodeKey, nodeCopy.getKey());
				copy.addNode(nodeCopy);
			}
		}
		// Runs after all nodes are added, so both ends of every relation exist in the copy.
		copyStructure(copy, keys);
		return copy;
	}

	/**
	 * Copies relations between nodes into the copy; keys maps old node keys to the copies' keys.
	 */
	protected void copyStructure(MapContainer copy, Map<String, String> keys)
	{
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Direction getDirection()
	{
		return direction;
	}

	public void setDirection(Direction direction)
	{
		this.direction = direction;
	}

	/**
	 * The location of the container on the canvas as "x y"; null until placed.
	 */
	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public Boolean isOrderable()
	{
		return orderable;
	}

	/**
	 * Takes a primitive, so once set the flag cannot go back to null (client default) through this
	 * setter.
	 */
	public void setOrderable(boolean orderable)
	{
		this.orderable = orderable;
	}

	public Boolean isLinkableFrom()
	{
		return linkableFrom;
	}

	public void setLinkableFrom(boolean linkableFrom)
	{
		this.linkableFrom = linkableFrom;
	}

	/**
	 * The drop filters in the order they were added; null when none were set.
	 */
	public Set<AbstractMapFilter> getDropFilters()
	{
		return dropFilters;
	}

	public void setDropFilters(Set<AbstractMapFilter> dropFilters)
	{
		this.dropFilters = dropFilters;
	}

	/**
	 * Adds the filter as an accepting filter.
	 */
	public void acceptDrop(AbstractMapFilter filter)
	{
		addDropFilter(filter.accept());
	}

	/**
	 * Adds the filter as a denying filter.
	 */
	public void denyDrop(AbstractMapFilter filter)
	{
		addDropFilter(filter.deny());
	}

	private void addDropFilter(AbstractMapFilter filter)
	{
		if (dropFilters == null)
		{
			dropFilters = new LinkedHashSet<AbstractMapFilter>();
		}
		dropFilters.add(filter);
	}

	/**
	 * How many containers made from this template a map must hold at least.
	 */
	public int getMinRequired()
	{
		return minRequired;
	}

	public void setMinRequired(int minRequired)
	{
		this.minRequired = minRequired;
	}

	/**
	 * The node keys in display order; never null.
	 */
	public List<String> getNodeOrder()
	{
		// The live list: changing it bypasses the rules setNodeOrder applies.
		return nodeOrder;
	}

	/**
	 * Sets the display order; keys of nodes the list leaves out keep their relative order after the
	 * listed ones, unknown keys are dropped.
	 */
	public void setNodeOrder(List<String> order)
	{
		// Example: with nodes a, b, c in that order, setNodeOrder([c, x, c]) gives [c, a, b]. x is
		// unknown and dropped; the repeated c is kept once.
		List<String> result = new ArrayList<String>();
		if (order != null)
		{
			for (String key : order)
			{
				if (nodes.containsKey(key) && !result.contains(key))
				{
					result.add(key);
				}
			}
		}
		for (String key : nodeOrder)
		{
			if (!result.contains(key))
			{
				result.add(key);
			}
		}
		// Picks up any node missing from the old order, so every node keeps a place.
		for (String key : nodes.keySet())
		{
			if (!result.contains(key))
			{
				result.add(key);
			}
		}
		this.nodeOrder = result;
	}

	/**
	 * The nodes in display order.
	 */
	public List<MapNode> getNodes()
	{
		// A new list: changing it does not change the container.
		List<MapNode> result = new ArrayList<MapNode>(nodes.size());
		for (String key : nodeOrder)
		{
			MapNode node = nodes.get(key);
			if (node != null)
			{
				result.add(node);
			}
		}
		return result;
	}

	public MapNode getNode(String key)
	{
		return key == null ? null : nodes.get(key);
	}

	/**
	 * Adds the node to this container; a node with the same key is replaced in place.
	 */
	public MapNode addNode(MapNode node)
	{
		// A key already present keeps its place in the order; only a new key is appended.
		nodes.put(node.getKey(), node);
		node.setContainer(this);
		if (!nodeOrder.contains(node.getKey()))
		{
			nodeOrder.add(node.getKey());
		}
		return node;
	}

	/**
	 * Removes the node; returns it, or null when the container does not hold it.
	 */
	public MapNode removeNode(String key)
	{
		MapNode node = nodes.remove(key);
		nodeOrder.remove(key);
		// The back-reference is cleared only when it points here, so a node already moved to
		// another container keeps its new container.
		if (node != null && node.getContainer() == this)
		{
			node.setContainer(null);
		}
		return node;
	}
}
