package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.GetAction;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.projects.context.ProjectContext;

/**
 * The &lt;download&gt; action of the task: fetches files from the HTTPS file server, with the attributes of the file
 * transfer get action.
 */
public class DownloadAction extends GetAction
{
	private static final long serialVersionUID = 19943965988634660L;

	public static final String TAG_NAME = "download";
	public static final String FRIENDLY_NAME = "Download Files";

	public DownloadAction(ProjectComponentInterface parent)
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
	protected void audit(FTPInterface ftp, long start, RemoteFile source, BaseFile target, JobEventStatus status)
	{
		// Logged as an HTTPS file server download. The protocol is fixed to GHTTPS rather than
		// taken from the session type, and the source is converted with toGHTTPSFile.
		ProjectContext.getInstance().getJobFileAuditor().logGhttpsDownloadEvent(start, getProject(), GHTTPSImpl.toGHTTPSFile(source), target,
			getTask().getHost(), getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.GHTTPS_GET,
			ProtocolAuditInfo.GHTTPS);
	}
}
