package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.sharedfile.RemoveShareRequest;
import java.io.Serializable;
import java.util.List;

/**
 * Tells the servers that shared files were added or removed, so that they update their share
 * caches.
 */
public class UpdateShareCacheMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * What happened to the shares.
	 */
	public static enum Action
	{
		ADD, REMOVE;
	}

	/**
	 * Each field keeps its default until set: null for the action, path and list, and 0 for the
	 * ids.
	 */
	private Action action = null;
	private int userId = 0;
	private int sfId = 0;
	private String path = null;
	private List<RemoveShareRequest> removeRequests = null;

	public Action getAction()
	{
		return action;
	}

	public void setAction(Action action)
	{
		this.action = action;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getSfId()
	{
		return sfId;
	}

	public void setSfId(int sfId)
	{
		this.sfId = sfId;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public List<RemoveShareRequest> getRemoveRequests()
	{
		return removeRequests;
	}

	/**
	 * Stored as passed and not copied, so later changes to the list show in the message.
	 */
	public void setRemoveRequests(List<RemoveShareRequest> removeRequests)
	{
		this.removeRequests = removeRequests;
	}
}
