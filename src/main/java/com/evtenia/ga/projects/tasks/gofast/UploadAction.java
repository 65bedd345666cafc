package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.PutAction;

/**
 * The &lt;upload&gt; action of the task: sends files to the Go Fast server, with the attributes of the file
 * transfer put action.
 */
public class UploadAction extends PutAction
{
	private static final long serialVersionUID = 46750582412145748L;

	/**
	 * The element name in project definitions. GoFastTask builds this action through
	 * createUploadElement.
	 */
	public static final String TAG_NAME = "upload";
	public static final String FRIENDLY_NAME = "Upload Files";

	public UploadAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}
}
