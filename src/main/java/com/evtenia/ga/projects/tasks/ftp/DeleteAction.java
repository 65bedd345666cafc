package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes files on the server: the ones a path names (with wildcards in the name) or the remote
 * files of a file list variable.
 */
public class DeleteAction extends FTPAction
{
	private static final long serialVersionUID = -7950096347271818474L;

	public static final String TAG_NAME = "delete";
	public static final String FRIENDLY_NAME = "Delete Files";
	public static final String ATTR_FILE = "file";
	public static final String ATTR_FILES_VARIABLE = "filesVariable";

	private String fileAttribute = null;
	private String filesVariableAttribute = null;

	public DeleteAction(ProjectComponentInterface parent)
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

	public String getFileAttribute()
	{
		return this.fileAttribute;
	}

	public void setFileAttribute(String value)
	{
		this.fileAttribute = value;
	}

	public String getFilesVariableAttribute()
	{
		return this.filesVariableAttribute;
	}

	public void setFilesVariableAttribute(String value)
	{
		this.filesVariableAttribute = value;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Exactly one of file and filesVariable: both or neither is an error.
		if ((this.fileAttribute == null) == (this.filesVariableAttribute == null))
			messages.add(ProjectMessages.getXorAttributesRequiredError(getTask().getLabel(), TAG_NAME, ATTR_FILE, ATTR_FILES_VARIABLE));
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		// Entries of the variable are resolved against the current working directory. A file
		// pattern is matched on the server at run time.
		List<RemoteFile> files = this.filesVariableAttribute != null ? ProjectUtilities.internalValidateRemoteFileList(getTask(),
				TAG_NAME, ATTR_FILES_VARIABLE, this.filesVariableAttribute, ftp.getWorkingDirectory()) : RemoteFiles.match(ftp, expand(
				ATTR_FILE, this.fileAttribute, false));
		for (RemoteFile f : files)
		{
			// Checked before each file. Files deleted before a cancel stay deleted.
			getTask().checkForHoldAndCancel();
			// Taken before the delete so the audit entry covers the whole operation.
			long start = System.currentTimeMillis();
			try
			{
				ftp.deleteFile(f);
			}
			catch (FTPInterfaceException e)
			{
				// A failed delete is audited and rethrown. The remaining files are not deleted and
				// no summary is logged.
				audit(ftp, start, f, JobEventStatus.FAILED);
				throw e;
			}
			audit(ftp, start, f, JobEventStatus.SUCCESS);
			if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
				fireInfo(getTask(), FTPTaskMessages.format("info.deleted", f.getPath()));
		}
		if (getTask().getLogLevel().compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.filesDeleted", String.valueOf(files.size()), getTask().getHost()));
	}

	/**
	 * Records the file's delete in the job file audit log.
	 */
	protected void audit(FTPInterface ftp, long start, RemoteFile file, JobEventStatus status)
	{
		ProtocolAuditInfo protocol = ProtocolAuditInfo.parse(ftp.getType());
		// The audit kind is looked up by the name "<protocol>_DELETE", so every protocol that
		// parse returns needs a matching entry.
		ProjectContext.getInstance().getJobFileAuditor().logRemoteDeleteEvent(start, getProject(), file, getTask().getHost(),
				getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.valueOf(protocol + "_DELETE"), protocol);
	}
}
