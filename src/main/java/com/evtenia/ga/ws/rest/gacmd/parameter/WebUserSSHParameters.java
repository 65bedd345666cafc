/*
 * Holds a key vault name and an action for a web user SSH request.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class WebUserSSHParameters
{
	private String keyVault = null;
	private String action = null;
	
	public WebUserSSHParameters()
	{
		// Preset so that an unset action reads "add"; setAction can replace it, even with null.
		action = "add";
	}

	public String getKeyVault()
	{
		return keyVault;
	}

	public void setKeyVault(String keyVault)
	{
		this.keyVault = keyVault;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}
}
