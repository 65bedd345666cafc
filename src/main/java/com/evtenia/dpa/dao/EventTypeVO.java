package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * An event type that triggers and service level agreements can react to.
 */
public class EventTypeVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * Whether triggers may be defined on this type. It is false unless set.
	 */
	private boolean triggersAllowed = false;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isTriggersAllowed()
	{
		return triggersAllowed;
	}

	public void setTriggersAllowed(boolean triggersAllowed)
	{
		this.triggersAllowed = triggersAllowed;
	}
}
