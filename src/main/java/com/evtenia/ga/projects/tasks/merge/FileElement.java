package com.evtenia.ga.projects.tasks.merge;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;file path="..."/&gt; input of a merge: one existing, readable file.
 */
public class FileElement extends ProjectComponent
{
	private static final long serialVersionUID = 6004466413702380123L;

	public static final String TAG_NAME = "file";
	public static final String ATTR_PATH = "path";

	private String pathAttribute = null;
	/**
	 * Transient and set only by internalValidate, so it is null before that and after
	 * deserialization.
	 */
	private transient BaseFile path = null;

	public FileElement(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "File";
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		return this.pathAttribute;
	}

	public String getPathAttribute()
	{
		return this.pathAttribute;
	}

	public void setPathAttribute(String pathAttribute)
	{
		this.pathAttribute = pathAttribute;
	}

	/**
	 * The file, resolved by internalValidate.
	 */
	public BaseFile getPath()
	{
		return this.path;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// Problems are gathered into one ValidationException rather than thrown one by one.
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateFile(this, TAG_NAME, ATTR_PATH, this.pathAttribute, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void internalValidate() throws ExecutionException
	{
		this.path = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_PATH, this.pathAttribute);
		try
		{
			// isFile rejects directories and missing paths alike, so a readable directory never
			// passes.
			if (!this.path.isFile())
				throw new ExecutionException(ProjectMessages.getFileNotFoundError(getDisplayString(), this.path));
			if (!this.path.canRead())
				throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(getDisplayString(), this.path));
		}
		catch (FileSystemException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
	}
}
