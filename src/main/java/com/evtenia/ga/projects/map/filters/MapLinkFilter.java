package com.evtenia.ga.projects.map.filters;

import com.evtenia.ga.projects.map.ConnectionType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Matches links being drawn onto a container or node; with a connection type only links of that
 * type match, without one every link does.
 */
public class MapLinkFilter extends AbstractMapFilter
{
	private static final long serialVersionUID = 6880066457566327043L;

	public static final String TYPE = "link";

	private ConnectionType connectionType = null;

	public MapLinkFilter()
	{
	}

	public MapLinkFilter(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	public ConnectionType getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public String getFilterJSON()
	{
		if (connectionType == null)
		{
			return "{}";
		}
		return "{\"category\":" + quote(connectionType.name().toLowerCase()) + "}";
	}

	@Override
	public void parseFilterJSON(JsonElement element)
	{
		connectionType = null;
		if (element != null && element.isJsonObject())
		{
			JsonObject obj = element.getAsJsonObject();
			JsonElement category = obj.get("category");
			if (category != null && category.isJsonPrimitive())
			{
				connectionType = ConnectionType.parse(category.getAsString());
			}
		}
	}
}
