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
 * Renames (or moves) one file or folder on the server.
 */
public class RenameAction extends FTPAction
{
	private static final long serialVersionUID = 3930296012569366315L;

	public static final String TAG_NAME = "rename";
	public static final String FRIENDLY_NAME = "Rename Files";
	public static final String ATTR_FROM = "from";
	public static final String ATTR_TO = "to";

	private String fromAttribute = null;
	private String toAttribute = null;

	public RenameAction(ProjectComponentInterface parent)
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

	public String getFromAttribute()
	{
		return this.fromAttribute;
	}

	public void setFromAttribute(String fromAttribute)
	{
		this.fromAttribute = fromAttribute;
	}

	public String getToAttribute()
	{
		return this.toAttribute;
	}

	public void setToAttribute(String toAttribute)
	{
		this.toAttribute = toAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Problems are collected so that both missing attributes are reported in one exception.
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_FROM, this.fromAttribute, true, false, messages);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_TO, this.toAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		String cwd = ftp.getWorkingDirectory();
		RemoteFile from = new RemoteFile(cwd, expand(ATTR_FROM, this.fromAttribute, false), false);
		String to = expand(ATTR_TO, this.toAttribute, false);
		// A target holding "/" is resolved against the working directory and may move the entry. A
		// bare name stays in the source's folder, so "b.txt" renames in place while "sub/b.txt"
		// moves.
		RemoteFile target = to.contains(RemoteFile.SEPARATOR) ? new RemoteFile(cwd, to, false) : new RemoteFile(from.getParent(), to,
				false);
		// The start time is taken before the rename so that the audit entry gets it for both
		// outcomes.
		long start = System.currentTimeMillis();
		try
		{
			ftp.rename(from, target);
		}
		catch (FTPInterfaceException e)
		{
			// A failed rename is audited before the exception is rethrown.
			audit(ftp, start, from, target, JobEventStatus.FAILED);
			throw e;
		}
		audit(ftp, start, from, target, JobEventStatus.SUCCESS);
		if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.renamed", from.getPath(), target.getPath()));
	}

	/**
	 * Records the rename in the job file audit log.
	 */
	protected void audit(FTPInterface ftp, long start, RemoteFile from, RemoteFile to, JobEventStatus status)
	{
		ProtocolAuditInfo protocol = ProtocolAuditInfo.parse(ftp.getType());
		// The audit kind is the protocol name plus "_RENAME". TaskAuditInfo must have that
		// constant for every protocol this action runs on, or valueOf throws
		// IllegalArgumentException.
		ProjectContext.getInstance().getJobFileAuditor().logRemoteRenameEvent(start, getProject(), from, to, getTask().getHost(),
				getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.valueOf(protocol + "_RENAME"), protocol);
	}
}
