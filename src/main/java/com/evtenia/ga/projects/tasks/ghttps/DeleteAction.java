package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.projects.context.ProjectContext;

/**
 * The &lt;delete&gt; action of the task: deletes files on the HTTPS file server, as the file transfer action of
 * the same name does.
 */
public class DeleteAction extends com.evtenia.ga.projects.tasks.ftp.DeleteAction
{
	private static final long serialVersionUID = 49649607907637705L;

	public static final String TAG_NAME = "delete";
	public static final String FRIENDLY_NAME = "Delete Files";

	public DeleteAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	@Override
	protected void audit(FTPInterface ftp, long start, RemoteFile file, JobEventStatus status)
	{
		// Logged as an HTTPS file server delete. The entry is converted with toGHTTPSFile, which
		// carries its path, folder flag, size and time.
		ProjectContext.getInstance().getJobFileAuditor().logRemoteGhttpsDeleteEvent(start, getProject(), GHTTPSImpl.toGHTTPSFile(file),
			getTask().getHost(), getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.GHTTPS_DELETE);
	}
}
