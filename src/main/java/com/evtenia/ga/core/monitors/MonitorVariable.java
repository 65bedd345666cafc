/*
 * Supplies a named variable whose value is read from a MonitorRunnable's attributes each time it
 * is asked for, so nothing is cached. The object form returns the attribute as is; the string form
 * maps null to an empty string and other values through String.valueOf. Any Throwable from the
 * lookup is wrapped in VariableNotFoundException.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;

/**
 * A PopupVariable whose value is read from a monitor attribute.
 */
public class MonitorVariable implements PopupVariable
{
	private String name = null;
	private String description = null;
	
	/**
	 * Leaves name and description null, so later lookups ask the invoker for a null name.
	 */
	public MonitorVariable()
	{
	}
	
	/**
	 * Creates a monitor variable.
	 * 
	 * @param name the variable name
	 * @param description the variable description
	 */
	public MonitorVariable(String name,String description)
	{
		this.name = name;
		this.description = description;
	}
	
	private Object expandJobObjectVariable(MonitorRunnable invoker) throws VariableNotFoundException
	{
		try
		{
			return(invoker.getAttributeValue(name));
		}
		catch(Throwable e)
		{
			throw(new VariableNotFoundException(e));
		}
	}

	private String expandJobStringVariable(MonitorRunnable invoker) throws VariableNotFoundException
	{
		try
		{
			Object obj = invoker.getAttributeValue(name);
			// An attribute holding Integer 5 yields "5"; a null attribute yields "" rather than
			// "null".
			return(obj == null ? "" : String.valueOf(obj));
		}
		catch(Throwable e)
		{
			throw(new VariableNotFoundException(e));
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.core.PopupVariable#getName()
	 */
	@Override
	public String getName()
	{
		return(name);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.core.PopupVariable#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return(description);
	}

	public Object getObjectValue(MonitorRunnable invoker)
	{
		return(expandJobObjectVariable(invoker));
	}

	public String getStringValue(MonitorRunnable invoker)
	{
		return(expandJobStringVariable(invoker));
	}
}
