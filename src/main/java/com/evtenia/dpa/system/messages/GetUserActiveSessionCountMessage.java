package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Asks a server how many sessions the named web user has open there.
 */
public class GetUserActiveSessionCountMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set.
	 */
	private String userName = null;

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
