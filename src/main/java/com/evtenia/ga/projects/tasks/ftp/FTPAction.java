package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

/**
 * One step of an FTP, FTPS or SFTP task (get, put, delete...), run in order within the task's
 * session.
 */
public abstract class FTPAction extends ProjectComponent
{
	private static final long serialVersionUID = 4102263071103015101L;

	public FTPAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public AbstractFTPTask getTask()
	{
		// Actions must be children of an AbstractFTPTask; any other parent makes this cast throw.
		return (AbstractFTPTask) getParent();
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public abstract void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException;

	/**
	 * Expands variables in the value. With canBeEmpty false, an empty result is an error.
	 */
	protected String expand(String attribute, String value, boolean canBeEmpty) throws ExecutionException
	{
		return ProjectUtilities.internalValidateString(this, getTagName(), attribute, value, canBeEmpty);
	}
}
