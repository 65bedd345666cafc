package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a folder on the server, with any missing parent folders.
 */
public class MakeDirectoryAction extends FTPAction
{
	private static final long serialVersionUID = -4985611430829883213L;

	public static final String TAG_NAME = "createDir";
	public static final String FRIENDLY_NAME = "Create Directory";
	public static final String ATTR_DIR = "dir";

	private String dirAttribute = null;

	public MakeDirectoryAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getDirAttribute()
	{
		return this.dirAttribute;
	}

	public void setDirAttribute(String dirAttribute)
	{
		this.dirAttribute = dirAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// dir is required.
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_DIR, this.dirAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		String dir = expand(ATTR_DIR, this.dirAttribute, false);
		// An absolute path is used as is; a relative one is rebuilt against the working directory.
		RemoteFile d = new RemoteFile(dir, true);
		if (!d.isAbsolute())
			d = new RemoteFile(ftp.getWorkingDirectory(), dir, true);
		long start = System.currentTimeMillis();
		try
		{
			ftp.createDirectoryStructure(d);
		}
		catch (FTPInterfaceException e)
		{
			// A failure is audited as FAILED before it goes on; success is audited only after the
			// call returns.
			audit(ftp, start, d, JobEventStatus.FAILED);
			throw e;
		}
		audit(ftp, start, d, JobEventStatus.SUCCESS);
		if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.createdDir", d.getPath()));
	}

	/**
	 * Records the folder's creation in the job file audit log.
	 */
	protected void audit(FTPInterface ftp, long start, RemoteFile dir, JobEventStatus status)
	{
		ProtocolAuditInfo protocol = ProtocolAuditInfo.parse(ftp.getType());
		// protocol + "_MKDIR" must name a TaskAuditInfo constant, or valueOf throws
		// IllegalArgumentException.
		ProjectContext.getInstance().getJobFileAuditor().logRemoteMkDirEvent(start, getProject(), dir, getTask().getHost(),
				getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.valueOf(protocol + "_MKDIR"), protocol);
	}
}
