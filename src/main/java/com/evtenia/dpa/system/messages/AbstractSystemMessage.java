package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Base of the messages that the servers of a cluster send one another (and that a single server
 * hands its own workers): each records the sender node.
 */
public abstract class AbstractSystemMessage implements SystemMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setSender is called; no constructor sets it.
	 */
	private String sender = null;

	@Override
	public String getSender()
	{
		return sender;
	}

	@Override
	public void setSender(String sender)
	{
		this.sender = sender;
	}
}
