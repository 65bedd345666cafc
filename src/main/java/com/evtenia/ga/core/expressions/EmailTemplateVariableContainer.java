/*
 * Stores named values for email templates in a HashMap, where adding an existing name replaces its
 * value and getVariables exposes the live map.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.dpa.VariableNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class EmailTemplateVariableContainer
{
	private Map<String, Object> variables = null;
	
	public EmailTemplateVariableContainer()
	{
		this.variables = new HashMap<String, Object>();
	}
	
	public void addVariable(String name, Object value)
	{
		this.variables.put(name, value);
	}
	
	/**
	 * The check uses containsKey rather than the value, so a name added with null returns null,
	 * while an unknown name throws VariableNotFoundException.
	 */
	public Object getVariableByName(String name) throws VariableNotFoundException
	{
		if(!this.variables.containsKey(name))
		{
			throw new VariableNotFoundException("Variable '" + name + "' not found");
		}
		
		return this.variables.get(name);
	}
	
	public Map<String, Object> getVariables()
	{
		return this.variables;
	}
}
