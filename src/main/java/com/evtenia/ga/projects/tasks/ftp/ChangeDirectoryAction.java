package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a folder of the server the working directory of the session.
 */
public class ChangeDirectoryAction extends FTPAction
{
	private static final long serialVersionUID = 1846637008359063813L;

	public static final String TAG_NAME = "changeDir";
	public static final String FRIENDLY_NAME = "Change Directory";
	public static final String ATTR_DIR = "dir";

	private String dirAttribute = null;

	public ChangeDirectoryAction(ProjectComponentInterface parent)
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
		// dir is required and must not be empty.
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_DIR, this.dirAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute(FTPInterface ftp) throws ExecutionException, FTPInterfaceException
	{
		// Expanded at run time. An empty value after expansion fails the action.
		String dir = expand(ATTR_DIR, this.dirAttribute, false);
		ftp.setWorkingDirectory(new RemoteFile(dir, true));
		if (getTask().getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(getTask(), FTPTaskMessages.format("info.changedDir", ftp.getWorkingDirectory()));
	}
}
