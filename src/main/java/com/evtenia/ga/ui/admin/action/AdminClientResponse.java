package com.evtenia.ga.ui.admin.action;

/**
 * What an admin action hands back; an action marks it successful once its work is done.
 */
public class AdminClientResponse
{
	/**
	 * This stays false unless the action reaches the end of its work and sets it.
	 */
	private boolean successful = false;

	public boolean isSuccessful()
	{
		return successful;
	}

	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}
}
