package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches files from the server: sourceFile (a path whose name may hold * and ? wildcards) or
 * the remote files of a file list variable, into the local folder destDir or, for one file, as
 * destFile. The local files are kept in destFilesVariable.
 */
public class GetAction extends FTPAction
{
	private static final long serialVersionUID = 2339316960219390019L;

	public static final String TAG_NAME = "get";
	public static final String ATTR_SOURCE_FILE = "sourceFile";
	public static final String ATTR_SOURCE_FILES_VARIABLE = "sourceFilesVariable";
	public static final String ATTR_DEST_FILE = "destFile";
	public static final String ATTR_DEST_DIR = "destDir";
	public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";
	public static final String ATTR_DEST_FILES_VARIABLE = "destFilesVariable";

	private String sourceFileAttribute = null;
	private String sourceFilesVariableAttribute = null;
	private String destFileAttribute = null;
	private String destDirAttribute = null;
	private String whenFileExistsAttribute = null;
	private String destFilesVariableAttribute = null;

	public GetAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Get Files";
	}

	public String getSourceFileAttribute()
	{
		return this.sourceFileAttribute;
	}

	public void setSourceFileAttribute(String value)
	{
		this.sourceFileAttribute = value;
	}

	public String getSourceFilesVariableAttribute()
	{
		return this.sourceFilesVariableAttribute;
	}

	public void setSourceFilesVariableAttribute(String value)
	{
		this.sourceFilesVariableAttribute = value;
	}

	public String getDestFileAttribute()
	{
		return this.destFileAttribute;
	}

	public void setDestFileAttribute(String value)
	{
		this.destFileAttribute = value;
	}

	public String getDestDirAttribute()
	{
		return this.destDirAttribute;
	}

	public void setDestDirAttribute(String value)
	{
		this.destDirAttribute = value;
	}

	public String getWhenFileExistsAttribute()
	{
		return this.whenFileExistsAttribute;
	}

	public void setWhenFileExistsAttribute(String value)
	{
		this.whenFileExistsAttribute = value;
	}

	public String getDestFilesVariableAttribute()
	{
		return this.destFilesVariableAttribute;
	}

	public void setDestFilesVariableAttribute(String value)
	{
		this.destFilesVariableAttribute = value;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Exactly one of sourceFile and sourceFilesVariable: the == of the two null tests is true
		// when both or neither are set.
		if ((this.sourceFileAttribute == null) == (this.sourceFilesVariableAttribute == null))
			messages.add(ProjectMessages.getXorAttributesRequiredError(getTask().getLabel(), TAG_NAME, ATTR_SOURCE_FILE,
					ATTR_SOURCE_FILES_VARIABLE));
		// Likewise exactly one of destFile and destDir, so destDir is set whenever destFile is
		// null.
		if ((this.destFileAttribute == null) == (this.destDirAttribute == null))
			messages.add(ProjectMessages.getXorAttributesRequiredError(getTask().getLabel(), TAG_NAME, ATTR_DEST_FILE, ATTR_DEST_DIR));
		ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, false, WhenFileExists.class,
				messages);
		ProjectUtilities.validateIdentifier(this, getTask(), TAG_NAME, ATTR_DEST_FILES_VARIABLE, this.destFilesVariableAttribute,
				false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		// Without whenFileExists, an existing local file is overwritten.
		WhenFileExists wfe = this.whenFileExistsAttribute == null ? WhenFileExists.OVERWRITE : ProjectUtilities.internalValidateEnum(this,
				TAG_NAME, ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, WhenFileExists.class);
		BaseFile destFile = this.destFileAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME,
				ATTR_DEST_FILE, this.destFileAttribute);
		BaseFile destDir = this.destDirAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME,
				ATTR_DEST_DIR, this.destDirAttribute);
		List<RemoteFile> sources;
		if (this.sourceFilesVariableAttribute != null)
			sources = ProjectUtilities.internalValidateRemoteFileList(getTask(), TAG_NAME, ATTR_SOURCE_FILES_VARIABLE,
					this.sourceFilesVariableAttribute, ftp.getWorkingDirectory());
		else
		{
			// The name may hold * and ? wildcards; match expands it to the existing remote files,
			// possibly none.
			RemoteFile source = new RemoteFile(ftp.getWorkingDirectory(), expand(ATTR_SOURCE_FILE, this.sourceFileAttribute, false), false);
			try
			{
				sources = RemoteFiles.match(ftp, source.getPath());
			}
			catch (FTPInterfaceException e)
			{
				// No single file is known yet, so the audit entry uses the pattern and whichever
				// destination is set.
				audit(ftp, System.currentTimeMillis(), source, destFile != null ? destFile : destDir, JobEventStatus.FAILED);
				throw e;
			}
		}
		// Checked after matching, so a wildcard that matches exactly one file is allowed with
		// destFile. Zero or two matches fail before any transfer.
		if (destFile != null && sources.size() != 1)
			throw new ExecutionException(FTPTaskMessages.format("error.destFileNeedsOneSource", getTask().getLabel(), ATTR_DEST_FILE));

		FileList<BaseFile> received = new FileList<BaseFile>(sources.size());
		try
		{
			// Missing destination folders are created before the first file is fetched.
			if (destDir != null && !destDir.exists())
				destDir.mkdirs();
			for (RemoteFile source : sources)
			{
				// Checked once per file, so a cancel stops between transfers. Files already
				// received stay on disk but are not put in destFilesVariable.
				getTask().checkForHoldAndCancel();
				// destDir is never null here when destFile is null, by the validation rule.
				BaseFile target = destFile != null ? destFile : destDir.resolve(source.getName());
				long start = System.currentTimeMillis();
				try
				{
					// A skipped file is neither added to the list nor audited.
					if (get(ftp, source, target, wfe))
					{
						received.add(target);
						audit(ftp, start, source, target, JobEventStatus.SUCCESS);
					}
				}
				catch (ExecutionException | FTPInterfaceException | FileSystemException e)
				{
					// Every failed file gets a FAILED audit entry before the error goes on, and
					// the loop stops at the first failure.
					audit(ftp, start, source, target, JobEventStatus.FAILED);
					throw e;
				}
			}
		}
		catch (FileSystemException e)
		{
			// Converts file system errors from get() and folder creation to the task's error type.
			throw ProjectUtilities.getExecutionException(getTask(), e);
		}
		// Reached only when every file was received or skipped.
		if (this.destFilesVariableAttribute != null)
			getProject().createOrReplaceVariable(this.destFilesVariableAttribute, received);
		// The summary shows at NORMAL and above; per-file lines need VERBOSE.
		if (getTask().getLogLevel().compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.filesReceived", String.valueOf(received.size()), getTask().getHost()));
	}

	/**
	 * Records the file's get in the job file audit log.
	 */
	protected void audit(FTPInterface ftp, long start, RemoteFile source, BaseFile target, JobEventStatus status)
	{
		ProtocolAuditInfo protocol = ProtocolAuditInfo.parse(ftp.getType());
		// protocol + "_GET" must name a TaskAuditInfo constant, or valueOf throws
		// IllegalArgumentException.
		ProjectContext.getInstance().getJobFileAuditor().logGetTransferEvent(start, getProject(), source, target, getTask().getHost(),
				getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.valueOf(protocol + "_GET"), protocol);
	}

	private boolean get(FTPInterface ftp, RemoteFile source, BaseFile target, WhenFileExists wfe) throws ExecutionException,
			FTPInterfaceException, FileSystemException
	{
		boolean append = false;
		// The whenFileExists rule applies only when the local target already exists.
		if (target.exists())
		{
			switch (wfe)
			{
				case SKIP:
					if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
						fireInfo(getTask(), FTPTaskMessages.format("info.skipped", target.getPath()));
					return false;
				case ERROR:
					throw new ExecutionException(FTPTaskMessages.format("error.fileExists", getTask().getLabel(), target.getPath()));
				case APPEND:
					append = true;
					break;
				// OVERWRITE opens the stream without append, replacing the old contents.
				default:
					break;
			}
		}
		// try-with-resources closes the local stream even when the download fails.
		try (OutputStream out = getProject().getOutputStream(target, append))
		{
			ftp.download(source.getPath(), out);
		}
		catch (IOException e)
		{
			throw ProjectUtilities.getExecutionException(getTask(), e);
		}
		if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.fileReceived", source.getPath(), target.getPath()));
		return true;
	}
}
