/*
 * Holds the details of one agent. The name and manager emails are fixed at construction.
 * Registration time and remote address stay null until their setters are called.
 */
package com.evtenia.dpa.email.mailers;

public class AgentVariable
{
	private String name = null;
	private String registeredOn = null;
	private String agentManagerEmails = null;
	private String remoteAddress = null;

	public AgentVariable(String name,String agentManagerEmails)
	{
		this.name = name;
		this.agentManagerEmails = agentManagerEmails;
	}

	public String getRegisteredOn()
	{
		return registeredOn;
	}

	public void setRegisteredOn(String registeredOn)
	{
		this.registeredOn = registeredOn;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public String getName()
	{
		return name;
	}

	public String getAgentManagerEmails()
	{
		return agentManagerEmails;
	}
}
