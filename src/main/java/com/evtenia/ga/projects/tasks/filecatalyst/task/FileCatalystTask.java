package com.evtenia.ga.projects.tasks.filecatalyst.task;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.tasks.ftp.AbstractFTPTask;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.GetAction;
import com.evtenia.ga.projects.tasks.ftp.PutAction;

/**
 * Transfers files with a FileCatalyst server: change, create, delete, download, rename and upload,
 * in the order of the actions. The connection comes from a FileCatalyst resource (resourceId) or
 * the task's own attributes; running transfers are listed through FCResourceManager.
 * <p>
 * The accelerated transfer protocol needs the vendor's client library, which is not part of this
 * build; without it a session cannot be opened and the task fails with an explanation.
 */
public class FileCatalystTask extends AbstractFTPTask
{
	private static final long serialVersionUID = 4403381416640416153L;

	public static final String TAG_NAME = "fileCatalyst";
	public static final String FRIENDLY_NAME = "FileCatalyst Transfer";
	public static final String RESOURCE_TYPE = "filecatalyst";

	public FileCatalystTask(TaskContainer parent)
	{
		super(parent);
		// The label starts as the friendly name and can be replaced by the task's own label.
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
		return RESOURCE_TYPE;
	}

	/**
	 * Used by fill when the task and its resource leave the port unset.
	 */
	protected int getDefaultPort()
	{
		return 21;
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.FILECATALYST_TASK;
	}

	/**
	 * &lt;download&gt;: the get action under the sub-component name of this task.
	 */
	public GetAction createDownloadElement()
	{
		return new GetAction(this)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getTagName()
			{
				return "download";
			}
		};
	}

	/**
	 * &lt;upload&gt;: the put action under the sub-component name of this task.
	 */
	public PutAction createUploadElement()
	{
		return new PutAction(this)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getTagName()
			{
				return "upload";
			}
		};
	}

	/**
	 * This always throws, so execute stops after the license check and before any connection. The
	 * session stays null, so nothing is logged out or disconnected.
	 */
	protected FTPInterface createSession() throws ExecutionException
	{
		throw new ExecutionException(getDisplayString()
			+ ": FileCatalyst transfers need the FileCatalyst client library, which is not installed on this system.");
	}
}
