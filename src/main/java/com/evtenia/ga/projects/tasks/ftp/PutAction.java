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
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.fileset.LocalFileSet;
import com.evtenia.projects.context.ProjectContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends local files to the server: one sourceFile, the files of a file list variable and of file
 * sets, into destDir (the working directory when not given) or, for a single file, as destFile.
 * The sent files are kept in destFilesVariable.
 */
public class PutAction extends FTPAction
{
	private static final long serialVersionUID = -6062356203287307862L;

	public static final String TAG_NAME = "put";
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
	private List<FileSet> filesets = new ArrayList<FileSet>();

	public PutAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Put Files";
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

	public LocalFileSet createFilesetElement()
	{
		LocalFileSet fs = new LocalFileSet(this, true);
		this.filesets.add(fs);
		return fs;
	}

	public void removeFilesetElement(FileSet fs)
	{
		this.filesets.remove(fs);
	}

	public List<FileSet> getFilesetElements()
	{
		// Returns the live list, so changes to it change the action's file sets.
		return this.filesets;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// At least one source is needed: sourceFile, sourceFilesVariable or a file set.
		if (this.sourceFileAttribute == null && this.sourceFilesVariableAttribute == null && this.filesets.isEmpty())
			messages.add(ProjectMessages.getOneOfTwoAttributesRequiredError(getTask().getLabel(), TAG_NAME, ATTR_SOURCE_FILE,
					ATTR_SOURCE_FILES_VARIABLE));
		// destFile and destDir may not both be set. With neither, files go to the working
		// directory.
		if (this.destFileAttribute != null && this.destDirAttribute != null)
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
		BaseFile single = this.sourceFileAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME,
				ATTR_SOURCE_FILE, this.sourceFileAttribute);
		FileList<BaseFile> list = this.sourceFilesVariableAttribute == null ? null : ProjectUtilities
				.internalValidateLocalOrNetworkFileList(getTask(), TAG_NAME, ATTR_SOURCE_FILES_VARIABLE, this.sourceFilesVariableAttribute);
		// Each file set is validated before the master list is built from it.
		for (FileSet fs : this.filesets)
			fs.internalValidate();
		FileList<BaseFile> files = ProjectUtilities.getMasterFileList(single, list, this.filesets);
		WhenFileExists wfe = this.whenFileExistsAttribute == null ? WhenFileExists.OVERWRITE : ProjectUtilities.internalValidateEnum(this,
				TAG_NAME, ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, WhenFileExists.class);
		String cwd = ftp.getWorkingDirectory();
		// A relative destDir is taken from the working directory.
		String destDir = this.destDirAttribute == null ? cwd : new RemoteFile(cwd, expand(ATTR_DEST_DIR, this.destDirAttribute, false),
				true).getPath();
		String destFile = this.destFileAttribute == null ? null : expand(ATTR_DEST_FILE, this.destFileAttribute, false);
		// destFile needs exactly one source across all three kinds. A file set matching two files
		// fails here, before anything is sent.
		if (destFile != null && files.size() != 1)
			throw new ExecutionException(FTPTaskMessages.format("error.destFileNeedsOneSource", getTask().getLabel(), ATTR_DEST_FILE));

		FileList<RemoteFile> sent = new FileList<RemoteFile>(files.size());
		for (BaseFile source : files)
		{
			// Checked before each file, so a cancel stops between transfers and leaves
			// destFilesVariable unset.
			getTask().checkForHoldAndCancel();
			// destFile is resolved against the working directory. Otherwise the local name is kept
			// under destDir.
			RemoteFile target = destFile != null ? new RemoteFile(cwd, destFile, false) : new RemoteFile(destDir, source.getName(), false);
			long start = System.currentTimeMillis();
			try
			{
				// Skipped files are neither listed nor audited.
				if (put(ftp, source, target, wfe))
				{
					sent.add(target);
					audit(ftp, start, source, target, JobEventStatus.SUCCESS);
				}
			}
			catch (ExecutionException | FTPInterfaceException e)
			{
				// The first failure is audited and stops the loop; files sent before it stay on
				// the server.
				audit(ftp, start, source, target, JobEventStatus.FAILED);
				throw e;
			}
		}
		// Set only when every file was sent or skipped.
		if (this.destFilesVariableAttribute != null)
			getProject().createOrReplaceVariable(this.destFilesVariableAttribute, sent);
		if (getTask().getLogLevel().compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.filesSent", String.valueOf(sent.size()), getTask().getHost()));
	}

	/**
	 * Records the file's put in the job file audit log.
	 */
	protected void audit(FTPInterface ftp, long start, BaseFile source, RemoteFile target, JobEventStatus status)
	{
		ProtocolAuditInfo protocol = ProtocolAuditInfo.parse(ftp.getType());
		// protocol + "_PUT" must name a TaskAuditInfo constant, or valueOf throws
		// IllegalArgumentException.
		ProjectContext.getInstance().getJobFileAuditor().logPutTransferEvent(start, getProject(), source, target, getTask().getHost(),
				getTask().getResourceName(), ftp.getConnectionInfo().getUser(), status, TaskAuditInfo.valueOf(protocol + "_PUT"), protocol);
	}

	private boolean put(FTPInterface ftp, BaseFile source, RemoteFile target, WhenFileExists wfe) throws ExecutionException,
			FTPInterfaceException
	{
		try
		{
			// Folders and missing paths fail here rather than at upload.
			if (!source.isFile())
				throw new ExecutionException(ProjectMessages.getFileNotFoundError(getTask().getLabel(), source));
			boolean append = false;
			// OVERWRITE skips the lookup and uploads straight away, saving a server round trip.
			if (wfe != WhenFileExists.OVERWRITE && exists(ftp, target))
			{
				if (wfe == WhenFileExists.SKIP)
				{
					if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
						fireInfo(getTask(), FTPTaskMessages.format("info.skipped", target.getPath()));
					return false;
				}
				if (wfe == WhenFileExists.ERROR)
					throw new ExecutionException(FTPTaskMessages.format("error.fileExists", getTask().getLabel(), target.getPath()));
				// Only APPEND reaches this point, so the data is added to the existing remote
				// file.
				append = true;
			}
			// The local stream is closed even when the transfer fails.
			try (InputStream in = getProject().getInputStream(source))
			{
				if (append)
					ftp.append(target.getPath(), in);
				else
					ftp.upload(target.getPath(), in);
			}
			// The remote entry takes the local size, so destFilesVariable holds sizes without
			// another server query.
			target.setSize(source.getSize());
			if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
				fireInfo(getTask(), FTPTaskMessages.format("info.fileSent", source.getPath(), target.getPath()));
			return true;
		}
		catch (IOException | FileSystemException e)
		{
			// Local I/O and file system errors become the task's ExecutionException; FTP errors
			// pass through unchanged.
			throw ProjectUtilities.getExecutionException(getTask(), e);
		}
	}

	private static boolean exists(FTPInterface ftp, RemoteFile target)
	{
		try
		{
			// getDetails gives null for a missing entry.
			return ftp.getDetails(target.getPath()) != null;
		}
		catch (FTPInterfaceException e)
		{
			// A failed lookup counts as absent. SKIP and ERROR then go ahead with the transfer,
			// and APPEND uploads instead of appending.
			return false;
		}
	}
}
