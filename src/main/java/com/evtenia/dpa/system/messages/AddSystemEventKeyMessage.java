package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Tells the servers of the cluster that a node's system event key was added.
 */
public class AddSystemEventKeyMessage extends AbstractSystemMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Names the node whose key was added; null until set.
	 */
	private String systemName = null;

	public String getSystemName()
	{
		return systemName;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}
}
