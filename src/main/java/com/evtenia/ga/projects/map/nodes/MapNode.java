package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.filters.AbstractMapFilter;
import com.evtenia.ga.projects.map.icons.MapIcon;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node inside a container: a tree node or a table row, with a label, the side of the map it is
 * on, an optional icon and drop filters. The linkable-from flag is tri-state: null leaves the
 * client default.
 */
public class MapNode extends AbstractMapNode
{
	private static final long serialVersionUID = -7335566812567718542L;

	private String label = null;
	private Direction direction = null;
	/**
	 * Nodes start collapsed, while containers start expanded.
	 */
	private boolean expanded = false;
	private boolean draggable = true;
	private MapIcon icon = null;
	private Boolean linkableFrom = null;
	private Set<AbstractMapFilter> dropFilters = null;
	private MapContainer container = null;

	/**
	 * Creates a node with a new random key.
	 */
	public MapNode(String label, Category category, Direction direction)
	{
		this(null, label, category, direction);
	}

	public MapNode(String key, String label, Category category, Direction direction)
	{
		super(key, category);
		this.label = label;
		this.direction = direction;
	}

	/**
	 * Returns a copy that belongs to no container.
	 */
	@Override
	public MapNode copy(String key)
	{
		// A null key gives the copy a random key. Its container stays null until it is added to
		// one.
		MapNode copy = new MapNode(key, label, getCategory(), direction);
		copyTo(copy);
		copy.expanded = expanded;
		copy.draggable = draggable;
		// The icon is shared, not copied, so recolouring it changes both nodes.
		copy.icon = icon;
		copy.linkableFrom = linkableFrom;
		copy.dropFilters = dropFilters == null ? null : new LinkedHashSet<AbstractMapFilter>(dropFilters);
		return copy;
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

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	/**
	 * Sets whether the user may drag the node; the flag reaches the diagram as the "draggable"
	 * data value.
	 */
	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
		// Stored as the unquoted JSON text true or false. The constructor does not call this, so
		// the data value exists only after the first call.
		addAdditionalData("draggable", Boolean.toString(draggable));
	}

	public MapIcon getIcon()
	{
		return icon;
	}

	public void setIcon(MapIcon icon)
	{
		this.icon = icon;
	}

	public Boolean isLinkableFrom()
	{
		return linkableFrom;
	}

	public void setLinkableFrom(boolean linkableFrom)
	{
		this.linkableFrom = linkableFrom;
	}

	public Set<AbstractMapFilter> getDropFilters()
	{
		return dropFilters;
	}

	public void setDropFilters(Set<AbstractMapFilter> dropFilters)
	{
		this.dropFilters = dropFilters;
	}

	public void acceptDrop(AbstractMapFilter filter)
	{
		addDropFilter(filter.accept());
	}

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
	 * The container holding the node; null until added to one.
	 */
	public MapContainer getContainer()
	{
		return container;
	}

	/**
	 * Package-private so that only MapContainer's addNode and removeNode maintain the link.
	 */
	void setContainer(MapContainer container)
	{
		this.container = container;
	}
}
