/*
 * Base class for menu actions, each holding a type string and a data map that subclasses fill in
 * their constructors. toJSON serializes both through Jackson.
 */
package com.evtenia.ga.ui.admin.react.menu.actions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MenuAction
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MenuAction.class);
	
	private String type = null;
	protected Map<String,Object> data = null;
	
	public MenuAction(String type)
	{
		this.type = type;
		
		// Subclasses add their keys to this map right after super returns.
		data = new HashMap<String,Object>();
	}

	public final String getType()
	{
		return type;
	}

	public final Map<String,Object> getData()
	{
		return data;
	}

	public String toJSON()
	{
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			// Jackson reads the getType and getData getters, so the output has the form
			// {"type":"HREF","data":{"href":...}}.
			String json = mapper.writeValueAsString(this);
			
			return json;
		}
		catch(JsonProcessingException e)
		{
			// On failure the error is logged and null is returned, so callers must handle null.
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
}
