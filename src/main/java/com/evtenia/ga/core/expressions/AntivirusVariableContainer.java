package com.evtenia.ga.core.expressions;

import com.evtenia.dpa.VariableNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Name-to-value store for antivirus expression variables. getVariableByName throws
 * VariableNotFoundException only for names never added; a name added with null, as
 * getEmptyVariables does, returns null instead.
 */
public class AntivirusVariableContainer 
{
	private Map<String, Object> variables = null;
	
	public AntivirusVariableContainer()
	{
		this.variables = new HashMap<String, Object>();
	}
	
	public void addVariable(String name, Object value)
	{
		this.variables.put(name, value);
	}

	public Object getVariableByName(String name)
	{
		if (!this.variables.containsKey(name)) 
			throw new VariableNotFoundException("Variable '" + name + "' not found");
		return this.variables.get(name);
	}
	
	public Map<String, Object> getVariables() 
	{
		return this.variables;
	}
}
