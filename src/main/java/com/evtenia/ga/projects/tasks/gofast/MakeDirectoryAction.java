package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * The &lt;createDir&gt; action of the task: creates a folder on the Go Fast server, as the file transfer action of
 * the same name does.
 */
public class MakeDirectoryAction extends com.evtenia.ga.projects.tasks.ftp.MakeDirectoryAction
{
	private static final long serialVersionUID = 53676929545394794L;

	/**
	 * The element name in project definitions. GoFastTask builds this action through
	 * createCreateDirElement.
	 */
	public static final String TAG_NAME = "createDir";
	public static final String FRIENDLY_NAME = "Create Directory";

	public MakeDirectoryAction(ProjectComponentInterface parent)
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
