package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Tells the servers to reload the virtual folders of the given web users.
 */
public class RefreshVirtualFolderCacheMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private int[] userIds = null;

	public int[] getUserIds()
	{
		return userIds;
	}

	/**
	 * Stored as passed and not copied, so later changes to the array show in the message.
	 */
	public void setUserIds(int[] userIds)
	{
		this.userIds = userIds;
	}
}
