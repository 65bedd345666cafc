package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The settings of one cloud connector add-on: the add-on's id and the values of its
 * connector-level inputs, kept as one JSON object (connectorData). A value's "&lt;name&gt;IsEncrypted"
 * entry tells whether it is stored encrypted.
 */
public class CloudConnectorResource extends Resource
{
	private static final long serialVersionUID = 4489713264106913342L;

	public static final String TYPE = "cc";

	private String connectorUUID = null;
	/**
	 * Never null: setConnectorData always replaces it with a new map.
	 */
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public String getResourceType()
	{
		return TYPE;
	}

	public String getConnectorUUID()
	{
		return this.connectorUUID;
	}

	public void setConnectorUUID(String connectorUUID)
	{
		this.connectorUUID = connectorUUID;
	}

	public String getConnectorData()
	{
		// An empty map gives "{}".
		return new Gson().toJson(this.values);
	}

	public void setConnectorData(String connectorData)
	{
		// Replaces rather than merges. Earlier values are dropped even when the new data is empty
		// or null.
		this.values = new LinkedHashMap<String, String>();
		if (!StringUtilities.isEmpty(connectorData))
		{
			Map<String, String> m = new Gson().fromJson(connectorData, new TypeToken<LinkedHashMap<String, String>>()
			{
			}.getType());
			// Gson can return null, for example for the JSON literal null; the values then stay
			// empty.
			if (m != null)
				this.values.putAll(m);
		}
	}

	public String getConnectorValue(String name)
	{
		return this.values.get(name);
	}

	public void setConnectorValue(String name, String value)
	{
		// A null value removes the entry, so this method never stores a null.
		if (value == null)
			this.values.remove(name);
		else
			this.values.put(name, value);
	}
}
