package com.evtenia.ga.projects.map;

import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The model edited in the data mapper: zones that split the canvas, containers (trees and tables)
 * holding nodes, and the MAP connections between nodes of different containers. Zones and
 * containers are identified by key; adding one with a key already present replaces it in place.
 */
public class DataMap implements Serializable
{
	private static final long serialVersionUID = -1520190064950340468L;

	private String name = null;
	private String position = null;
	private int scale = 0;
	private List<MapZone> zones = new ArrayList<MapZone>();
	private List<MapContainer> containers = new ArrayList<MapContainer>();
	private List<Connection> connections = new ArrayList<Connection>();

	public DataMap(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The viewport position of the diagram as "x y", or null when it was never scrolled.
	 */
	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	/**
	 * The zoom of the diagram; 0 when not set.
	 */
	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public List<MapZone> getZones()
	{
		return zones;
	}

	public MapZone getZone(String key)
	{
		for (MapZone zone : zones)
		{
			if (Objects.equals(zone.getKey(), key))
			{
				return zone;
			}
		}
		return null;
	}

	/**
	 * Adds the zone, replacing a zone with the same key.
	 */
	public void addZone(MapZone zone)
	{
		setZone(zone);
	}

	/**
	 * Stores the zone: a zone with the same key is replaced at its position, otherwise it is
	 * appended.
	 */
	public void setZone(MapZone zone)
	{
		if (zone == null)
		{
			return;
		}
		for (int i = 0; i < zones.size(); i++)
		{
			if (Objects.equals(zones.get(i).getKey(), zone.getKey()))
			{
				zones.set(i, zone);
				return;
			}
		}
		zones.add(zone);
	}

	public MapZone removeZone(String key)
	{
		MapZone zone = getZone(key);
		if (zone != null)
		{
			zones.remove(zone);
		}
		return zone;
	}

	public List<MapContainer> getContainers()
	{
		return containers;
	}

	public MapContainer getContainer(String key)
	{
		if (key == null)
		{
			return null;
		}
		for (MapContainer container : containers)
		{
			if (key.equals(container.getKey()))
			{
				return container;
			}
		}
		return null;
	}

	/**
	 * Adds the container, replacing a container with the same key at its position.
	 */
	public void addContainer(MapContainer container)
	{
		if (container == null)
		{
			return;
		}
		for (int i = 0; i < containers.size(); i++)
		{
			if (Objects.equals(containers.get(i).getKey(), container.getKey()))
			{
				containers.set(i, container);
				return;
			}
		}
		containers.add(container);
	}

	/**
	 * Removes the container and every connection that starts or ends at one of its nodes.
	 */
	public MapContainer removeContainer(String key)
	{
		MapContainer container = getContainer(key);
		if (container != null)
		{
			containers.remove(container);
			for (MapNode node : container.getNodes())
			{
				removeConnections(node.getKey());
			}
			removeConnections(key);
		}
		return container;
	}

	/**
	 * Looks the node up in all containers; null when no container holds it.
	 */
	public MapNode getNode(String key)
	{
		for (MapContainer container : containers)
		{
			MapNode node = container.getNode(key);
			if (node != null)
			{
				return node;
			}
		}
		return null;
	}

	/**
	 * The MAP connections of the map; the list is live, so callers may change it.
	 */
	public List<Connection> getConnections()
	{
		return connections;
	}

	/**
	 * Adds the connection unless an equal one is already present.
	 */
	public void addConnection(Connection connection)
	{
		if (connection != null && !connections.contains(connection))
		{
			connections.add(connection);
		}
	}

	public boolean removeConnection(ConnectionType type, String fromNodeKey, String toNodeKey)
	{
		return connections.remove(new Connection(type, fromNodeKey, toNodeKey));
	}

	/**
	 * Removes all connections that start or end at the node.
	 */
	public void removeConnections(String nodeKey)
	{
		Iterator<Connection> it = connections.iterator();
		while (it.hasNext())
		{
			if (it.next().references(nodeKey))
			{
				it.remove();
			}
		}
	}
}
