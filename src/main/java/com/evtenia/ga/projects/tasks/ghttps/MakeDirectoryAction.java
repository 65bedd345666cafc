package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.projects.context.ProjectContext;

/**
 * The &lt;createDir&gt; action of the task: creates a folder on the HTTPS file server, as the file transfer action of
 * the same name does.
 */
public class MakeDirectoryAction extends com.evtenia.ga.projects.tasks.ftp.MakeDirectoryAction
{
	private static final long serialVersionUID = 18679759855428805L;

	public static final String TAG_NAME = "createDir";
	public static final String FRIENDLY_NAME = "Create Directory";

	public MakeDirectoryAction(ProjectComponentInterface parent)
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
	 * Records the folder creation in the job file audit, with the task's host and resource name,
	 * the session's user and the outcome. start is passed on as the action gives it.
	 */
	@Override
	protected void audit(FTPInterface ftp, long start, RemoteFile dir, JobEventStatus status)
	{
		ProjectContext.getInstance().getJobFileAuditor().logRemoteGhttpsMkDirEvent(start, getProject(), GHTTPSImpl.toGHTTPSFile(dir),
			getTask().getHost(), getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.GHTTPS_MKDIR,
			ProtocolAuditInfo.GHTTPS);
	}
}
