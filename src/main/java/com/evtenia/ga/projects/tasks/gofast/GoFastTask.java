package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.resources.GoFastResource;
import com.evtenia.ga.projects.tasks.ftp.AbstractFTPTask;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfers files with a Go Fast server: download, upload, list, create, rename and delete, in the
 * order of the actions. The connection comes from a Go Fast resource (resourceId) or the task's
 * own attributes.
 */
public class GoFastTask extends AbstractFTPTask
{
	private static final long serialVersionUID = -1792516340217761493L;

	public static final String TAG_NAME = "gofast";
	public static final String FRIENDLY_NAME = "Go Fast Transfer";
	public static final String ATTR_READ_TIMEOUT = "readTimeout";

	private String readTimeoutAttribute = null;

	public GoFastTask(TaskContainer parent)
	{
		super(parent);
		this.label = getFriendlyName();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getResourceType()
	{
		return GoFastResource.TYPE;
	}

	protected int getDefaultPort()
	{
		// The same 8002 that the connection settings start with.
		return 8002;
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.GOFAST_TASK;
	}

	public String getReadTimeoutAttribute()
	{
		return readTimeoutAttribute;
	}

	public void setReadTimeoutAttribute(String value)
	{
		this.readTimeoutAttribute = value;
	}

	public DownloadAction createDownloadElement()
	{
		return new DownloadAction(this);
	}

	public UploadAction createUploadElement()
	{
		return new UploadAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.ChangeDirectoryAction createChangeDirElement()
	{
		return new ChangeDirectoryAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.MakeDirectoryAction createCreateDirElement()
	{
		return new MakeDirectoryAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.RenameAction createRenameElement()
	{
		return new RenameAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.DeleteAction createDeleteElement()
	{
		return new DeleteAction(this);
	}

	/**
	 * Gathers the base class messages and this class's own into one exception, so every bad
	 * attribute is reported at once. readTimeout is optional and may not be below 0.
	 */
	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, false, 0, messages);
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	/**
	 * Without readTimeout the session keeps 0, meaning no read timeout. The value is in seconds
	 * and is checked again here at run time.
	 */
	protected FTPInterface createSession() throws ExecutionException
	{
		GoFastConnectionInfo info = new GoFastConnectionInfo();
		fill(info);
		if (readTimeoutAttribute != null)
		{
			info.setReadTimeout(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, 0));
		}
		return new GoFastImpl(info);
	}
}
