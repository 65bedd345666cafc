package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Asks a server to store a new database configuration (database.xml).
 */
public class SaveDatabaseXmlMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private String xml = null;
	/**
	 * The user who asked for the change, carried with the XML.
	 */
	private String currentUser = null;

	public String getXml()
	{
		return xml;
	}

	public void setXml(String xml)
	{
		this.xml = xml;
	}

	public String getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}
}
