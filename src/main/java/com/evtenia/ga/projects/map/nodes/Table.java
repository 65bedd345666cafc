package com.evtenia.ga.projects.map.nodes;

import com.evtenia.ga.projects.map.Direction;

/**
 * A container whose nodes are rows in a list, for example the columns of a row set.
 */
public class Table extends MapContainer
{
	private static final long serialVersionUID = 7536012960208346339L;

	public Table(String label, Direction direction)
	{
		this(null, label, direction);
	}

	public Table(String key, String label, Direction direction)
	{
		super(key, label, Category.TABLE, direction);
	}

	@Override
	protected MapContainer newInstance(String key)
	{
		// Label and direction are passed only because the constructor needs them; copy sets them
		// again afterwards.
		return new Table(key, getLabel(), getDirection());
	}
}
