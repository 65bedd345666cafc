package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Tells the servers that an agent's session details changed.
 */
public class UpdateAgentSessionMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private final int agentId;
	private final String agentName;

	/**
	 * Both values are fixed once the message is built.
	 */
	public UpdateAgentSessionMessage(int agentId, String agentName)
	{
		this.agentId = agentId;
		this.agentName = agentName;
	}

	public int getAgentId()
	{
		return agentId;
	}

	public String getAgentName()
	{
		return agentName;
	}
}
