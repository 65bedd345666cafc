package com.evtenia.dpa.system.messages;

import com.evtenia.ga.ui.admin.services.config.SystemService;
import java.io.Serializable;

/**
 * Asks a server to start or stop one of its services.
 */
public class ChangeServiceStatusMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * The id stays 1, so a change to the fields does not change it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The service and action are null until set; no constructor fills them, so a receiver can meet
	 * a message without them.
	 */
	private SystemService systemService = null;
	private ActionType actionType = null;
	private String user = null;
	private boolean remote = false;

	public SystemService getSystemService()
	{
		return systemService;
	}

	public void setSystemService(SystemService systemService)
	{
		this.systemService = systemService;
	}

	public ActionType getActionType()
	{
		return actionType;
	}

	public void setActionType(ActionType actionType)
	{
		this.actionType = actionType;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public boolean isRemote()
	{
		return remote;
	}

	public void setRemote(boolean remote)
	{
		this.remote = remote;
	}
}
