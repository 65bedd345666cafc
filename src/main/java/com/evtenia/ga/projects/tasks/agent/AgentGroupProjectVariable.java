package com.evtenia.ga.projects.tasks.agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The value of an agent group variable: the group and the variables of its agents.
 */
public class AgentGroupProjectVariable implements Serializable
{
	private static final long serialVersionUID = 5286471126617460921L;

	private int id;
	private String name;
	private String description;
	private List<AgentProjectVariable> agents;

	public AgentGroupProjectVariable(int id, String name, String description, List<AgentProjectVariable> agents)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		// The caller's list is copied, so later changes to it do not reach this variable; null
		// gives an empty list.
		this.agents = agents == null ? new ArrayList<AgentProjectVariable>() : new ArrayList<AgentProjectVariable>(agents);
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public List<AgentProjectVariable> getAgents()
	{
		// A read-only view; adding or removing agents through it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(agents);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
