package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.TaskContainer;

/**
 * Transfers files with an SSH server over SFTP.
 */
public class SFTPTask extends AbstractSSHTask
{
	private static final long serialVersionUID = 3452071962402212096L;

	public static final String TAG_NAME = "sftp";
	public static final String FRIENDLY_NAME = "SFTP";

	public SFTPTask(TaskContainer parent)
	{
		super(parent);
		this.label = FRIENDLY_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	protected FTPInterface createSession() throws ExecutionException
	{
		// Without a domain context, the session gets domain id 0.
		return new SFTPImpl(project.getDomainContext() == null ? 0 : project.getDomainContext().getId(), getSSHConnectionInfo());
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.SECURE_FTP_TASK;
	}
}
