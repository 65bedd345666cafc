package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Asks a server to shut down after the database was switched, so that it starts on the new one.
 */
public class SwitchDatabaseShutdownMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The user who asked for the shutdown.
	 */
	private String currentUser = null;

	public String getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}
}
