/*
 * Checked exception for a failed project upgrade, carrying a message, a cause, or both.
 */
package com.evtenia.ga.ui.admin.projects.designer;

public class ProjectUpgradeException extends Exception
{

	private static final long serialVersionUID = 6310287186473808841L;

	public ProjectUpgradeException(String message)
	{
		super(message);
	}

	public ProjectUpgradeException(Throwable cause)
	{
		super(cause);
	}

	public ProjectUpgradeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
