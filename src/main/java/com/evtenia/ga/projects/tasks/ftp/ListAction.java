package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.WildcardFilter;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of a folder of the server (the working directory when none is given),
 * optionally only those matching a wildcard, into a file list variable.
 */
public class ListAction extends FTPAction
{
	private static final long serialVersionUID = 3620591155451519005L;

	public static final String TAG_NAME = "list";
	public static final String ATTR_DIR = "dir";
	public static final String ATTR_FILE_FILTER = "fileFilter";
	public static final String ATTR_FILES_VARIABLE = "filesVariable";

	private String dirAttribute = null;
	private String fileFilterAttribute = null;
	private String filesVariableAttribute = null;

	public ListAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "List Files";
	}

	public String getDirAttribute()
	{
		return this.dirAttribute;
	}

	public void setDirAttribute(String value)
	{
		this.dirAttribute = value;
	}

	public String getFileFilterAttribute()
	{
		return this.fileFilterAttribute;
	}

	public void setFileFilterAttribute(String value)
	{
		this.fileFilterAttribute = value;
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
		// filesVariable is required.
		ProjectUtilities.validateIdentifier(this, getTask(), TAG_NAME, ATTR_FILES_VARIABLE, this.filesVariableAttribute, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		String cwd = ftp.getWorkingDirectory();
		// Without dir, the working directory itself is listed; a relative dir is taken from it.
		RemoteFile dir = this.dirAttribute == null ? new RemoteFile(cwd, true) : new RemoteFile(cwd, expand(ATTR_DIR,
				this.dirAttribute, false), true);
		WildcardFilter filter = this.fileFilterAttribute == null ? null : new WildcardFilter(expand(ATTR_FILE_FILTER,
				this.fileFilterAttribute, false), true);
		FileList<RemoteFile> files = new FileList<RemoteFile>(10);
		// list() covers only the working directory, so the action changes into the folder first.
		// This call stays outside the try, so a failure here skips the restore below.
		ftp.setWorkingDirectory(dir);
		try
		{
			for (RemoteFile f : ftp.list())
			{
				// Only regular files are kept; folders and other entries are dropped.
				if (f.isFile() && (filter == null || filter.accept(f.getName())))
				{
					// Each entry records the listed folder as its base directory.
					f.setBaseDir(dir);
					files.add(f);
				}
			}
		}
		finally
		{
			// Restores the working directory even when list() fails, so later actions of the
			// session resolve relative paths as before.
			ftp.setWorkingDirectory(new RemoteFile(cwd, true));
		}
		// The variable name is expanded first, so the name may itself come from a variable.
		getProject().createOrReplaceVariable(getProject().expandVariables(this.filesVariableAttribute), files);
		if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.listed", String.valueOf(files.size()), dir.getPath()));
	}
}
