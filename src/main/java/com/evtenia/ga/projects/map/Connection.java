package com.evtenia.ga.projects.map;

import java.io.Serializable;
import java.util.Objects;

/**
 * A link between two nodes of a data map, identified by its type and the keys of the nodes at both
 * ends. Two connections are equal when type and both keys are equal.
 */
public class Connection implements Serializable
{
	private static final long serialVersionUID = -5019207416378212519L;

	private ConnectionType type = null;
	private String fromNodeKey = null;
	private String toNodeKey = null;

	public Connection(ConnectionType type, String fromNodeKey, String toNodeKey)
	{
		this.type = type;
		this.fromNodeKey = fromNodeKey;
		this.toNodeKey = toNodeKey;
	}

	public ConnectionType getType()
	{
		return type;
	}

	public String getFromNodeKey()
	{
		return fromNodeKey;
	}

	public String getToNodeKey()
	{
		return toNodeKey;
	}

	public boolean references(String nodeKey)
	{
		return Objects.equals(fromNodeKey, nodeKey) || Objects.equals(toNodeKey, nodeKey);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof Connection))
		{
			return false;
		}
		Connection other = (Connection) obj;
		return type == other.type && Objects.equals(fromNodeKey, other.fromNodeKey) && Objects.equals(toNodeKey, other.toNodeKey);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, fromNodeKey, toNodeKey);
	}

	@Override
	public String toString()
	{
		return type + ":" + fromNodeKey + "->" + toNodeKey;
	}
}
