package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.projects.context.ProjectContext;

/**
 * The &lt;rename&gt; action of the task: renames a file or folder on the HTTPS file server, as the file transfer action of
 * the same name does.
 */
public class RenameAction extends com.evtenia.ga.projects.tasks.ftp.RenameAction
{
	private static final long serialVersionUID = 93643476245017569L;

	public static final String TAG_NAME = "rename";
	public static final String FRIENDLY_NAME = "Rename Files";

	public RenameAction(ProjectComponentInterface parent)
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

	/**
	 * Audits the old and the new path together as one rename event, with the task's host and
	 * resource name, the session's user and the outcome.
	 */
	@Override
	protected void audit(FTPInterface ftp, long start, RemoteFile from, RemoteFile to, JobEventStatus status)
	{
		ProjectContext.getInstance().getJobFileAuditor().logRemoteGhttpsRenameEvent(start, getProject(), GHTTPSImpl.toGHTTPSFile(from),
			GHTTPSImpl.toGHTTPSFile(to), getTask().getHost(), getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status,
			TaskAuditInfo.GHTTPS_RENAME);
	}
}
