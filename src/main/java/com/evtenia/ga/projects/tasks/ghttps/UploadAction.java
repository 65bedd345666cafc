package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.PutAction;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.projects.context.ProjectContext;

/**
 * The &lt;upload&gt; action of the task: sends files to the HTTPS file server, with the attributes of the file
 * transfer put action.
 */
public class UploadAction extends PutAction
{
	private static final long serialVersionUID = 24773066842940001L;

	public static final String TAG_NAME = "upload";
	public static final String FRIENDLY_NAME = "Upload Files";

	public UploadAction(ProjectComponentInterface parent)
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
	 * Audits each upload with the local source as given and the remote target, plus the task's
	 * host and resource name, the session's user and the outcome.
	 */
	@Override
	protected void audit(FTPInterface ftp, long start, BaseFile source, RemoteFile target, JobEventStatus status)
	{
		ProjectContext.getInstance().getJobFileAuditor().logGhttpsUploadEvent(start, getProject(), source, GHTTPSImpl.toGHTTPSFile(target),
			getTask().getHost(), getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.GHTTPS_PUT,
			ProtocolAuditInfo.GHTTPS);
	}
}
